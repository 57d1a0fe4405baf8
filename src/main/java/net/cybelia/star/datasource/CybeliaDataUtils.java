/*
 * Fetches horoscope readings as JSON files from a fixed base URL and turns them into
 * ConstellationData. Each period getter builds a date label with the matching DataName method.
 * getConstellation then looks up the names for the index, forms the file name from the label, the
 * English name and a period suffix, and parserJson downloads and parses that file. One shared
 * instance is kept in a static field and created lazily by getInstance.
 */
package net.cybelia.star.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.util.HttpUtils;
import net.cybelia.star.util.JsonUtils;

public class CybeliaDataUtils extends AbstractDataUtils {
	public static final String BASE_URL = "http://cdn.star-data.example/";

	private Context mContext;
	private String[] mCnConstellations;
	private String[] mEnConstellations;
	private String mTitleSeparator;

	/**
	 * Created on the first getInstance call and reused afterwards; the Context passed on later
	 * calls is ignored.
	 */
	private static CybeliaDataUtils mDataUtils = null;

	public static CybeliaDataUtils getInstance(Context context) {
		if (mDataUtils == null) {
			mDataUtils = new CybeliaDataUtils(context);
		}

		return mDataUtils;
	}

	/**
	 * Both name arrays are loaded once, and getConstellation reads them at the same index, so
	 * entry i in each must name the same constellation.
	 */
	public CybeliaDataUtils(Context context) {
		mContext = context;

		mCnConstellations = context.getResources().getStringArray(
				R.array.constellation_options);
		mEnConstellations = context.getResources().getStringArray(
				R.array.constellation_en_options);

		mTitleSeparator = context.getString(R.string.title_separator);
	}

	@Override
	public String getDataSourceName() {
		return "cybelia";
	}

	@Override
	public ConstellationData getTodayConstellation(int index) {
		String dateName = getTodayDataName().toString();
		return getConstellation(index, dateName, 1);
	}

	@Override
	public ConstellationData getTomorrowConstellation(int index) {
		String dateName = getTomorrowDataName().toString();
		return getConstellation(index, dateName, 2);
	}

	@Override
	public ConstellationData getWeekConstellation(int index) {
		String dateName = getWeekDataName().toString();
		return getConstellation(index, dateName, 3);
	}

	@Override
	public ConstellationData getMonthConstellation(int index) {
		String dateName = getMonthDataName().toString();
		return getConstellation(index, dateName, 4);
	}

	@Override
	public ConstellationData getYearConstellation(int index) {
		String dateName = getYearDataName().toString();
		return getConstellation(index, dateName, 5);
	}

	@Override
	public ConstellationData getLoveConstellation(int index) {
		String dateName = getLoveDataName().toString();
		return getConstellation(index, dateName, 6);
	}

	/**
	 * Uses data type 1, so a chosen day shares the Day.json suffix with today and tomorrow and
	 * differs only in its date label.
	 */
	@Override
	public ConstellationData getConstellationByDay(int index, int year,
			int month, int day) {
		String dateName = getDayDataName(year, month, day).toString();
		return getConstellation(index, dateName, 1);
	}

	/**
	 * Returns null when the download throws, the body is empty, or the converter returns null;
	 * download errors are printed, not rethrown, and only mDataSource is filled in on the parsed
	 * object.
	 */
	private ConstellationData parserJson(String jsonUrl, String cnName,
			String enName, String separator) {
		ConstellationData data = null;

		String jsonStr = null;
		try {
			jsonStr = HttpUtils.getJson(jsonUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(jsonStr)) {
			data = (ConstellationData) JsonUtils.getInstance().toObject(jsonStr,
					ConstellationData.class);

			if (data != null) {
				data.mDataSource = getDataSourceName();
			}
		}

		return data;
	}

	@Override
	public CharSequence getTodayDataName() {
		// Formats the current local date with the start-day pattern; the resulting string becomes
		// the leading part of the JSON file name.
		long dateInMillis = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateInMillis);

		String format = mContext
				.getString(R.string.start_day_date_format);
		return DateFormat.format(format, c);
	}

	@Override
	public CharSequence getTomorrowDataName() {
		long dateInMillis = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateInMillis);
		c.add(Calendar.DATE, 1);

		String format = mContext
				.getString(R.string.start_day_date_format);
		return DateFormat.format(format, c);
	}

	@Override
	public CharSequence getWeekDataName() {
		String startFormat = mContext
				.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);

		long dateInMillis = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTimeInMillis(dateInMillis);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back by value minus
		// one reaches Sunday; on a Wednesday (4) the calendar moves back 3 days, then forward 6 to
		// Saturday.
		int IntervalDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		c.add(Calendar.DAY_OF_WEEK, -IntervalDayOfWeek);

		CharSequence startMonthDay = DateFormat.format(startFormat, c);

		c.add(Calendar.DAY_OF_WEEK, 6);

		CharSequence endMonthDay = DateFormat.format(endFormat, c);

		CharSequence formatString = mContext.getString(
				R.string.while_date_format, startMonthDay, endMonthDay);

		return formatString;
	}

	@Override
	public CharSequence getMonthDataName() {
		String startFormat = mContext
				.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);

		long dateInMillis = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTimeInMillis(dateInMillis);

		// The month length is read before the day is changed; in a 30-day month d is 30 and the
		// range ends on the 30th.
		int d = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);

		CharSequence startMonthDay = DateFormat.format(startFormat, c);

		c.set(Calendar.DATE, d);

		CharSequence endMonthDay = DateFormat.format(endFormat, c);

		CharSequence formatString = mContext.getString(
				R.string.while_date_format, startMonthDay, endMonthDay);

		return formatString;
	}

	@Override
	public CharSequence getYearDataName() {
		String startFormat = mContext
				.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);

		long dateInMillis = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTimeInMillis(dateInMillis);

		// d is 365 or 366, so the range runs from the first to the last day of the current year.
		int d = c.getActualMaximum(Calendar.DAY_OF_YEAR);
		c.set(Calendar.DAY_OF_YEAR, 1);

		CharSequence startMonthDay = DateFormat.format(startFormat, c);

		c.set(Calendar.DAY_OF_YEAR, d);

		CharSequence endMonthDay = DateFormat.format(endFormat, c);

		CharSequence formatString = mContext.getString(
				R.string.while_date_format, startMonthDay, endMonthDay);

		return formatString;
	}

	@Override
	public CharSequence getLoveDataName() {
		// Love readings reuse the yearly label, so their file name carries the same year range.
		return getYearDataName();
	}

	@Override
	public CharSequence getDayDataName(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// month is taken as 1-based and shifted to the 0-based Calendar value, so month 3 becomes
		// Calendar.MARCH (2).
		c.set(year, month - 1, day);

		String format = mContext
				.getString(R.string.start_day_date_format);
		return DateFormat.format(format, c);
	}
	
	private ConstellationData getConstellation(int index, String dateName,
			int dataType) {
		ConstellationData constellation = null;

		// An index outside either name array yields null instead of an exception.
		if (index < mCnConstellations.length
				&& index < mEnConstellations.length) {
			String cnName = mCnConstellations[index];
			String enName = mEnConstellations[index];
			String jsonName = getJsonName(dateName, enName, dataType);
			String url = BASE_URL + jsonName;

			constellation = parserJson(url, cnName, enName, mTitleSeparator);
		}

		return constellation;
	}

	/**
	 * 拼接服务器上的 JSON 文件名：日期_英文星座名_后缀
	 */
	public static final String getJsonName(String date, String enName,
			int dateType) {
		// With label L, English name N and type 3 the result is L_N_Week.json; the label and name
		// are joined into the URL without encoding.
		return date + "_" + enName + "_" + getSuffix(dateType);
	}

	// 1 今日, 2 明日, 3 本周, 4 本月, 5 年度, 6 爱情
	private static final String getSuffix(int dataType) {
		// Any type outside 1 to 6 falls back to this suffix.
		String suffix = "None.json";

		switch (dataType) {
		case 1:
		case 2:
			suffix = "Day.json";
			break;
		case 3:
			suffix = "Week.json";
			break;
		case 4:
			suffix = "Month.json";
			break;
		case 5:
			suffix = "Year.json";
			break;
		case 6:
			suffix = "Love.json";
			break;
		}

		return suffix;
	}
}
