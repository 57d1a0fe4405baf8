/*
 * Supplies horoscope readings by turning a constellation index and a period into a JSON file name,
 * downloading that file from BASE_URL and mapping it to ConstellationData. Each public getter
 * builds a date label from the device clock and string resources, then calls getConstellation with
 * a period type from 1 to 6. getJsonName joins the label, the English name and the suffix chosen
 * by getSuffix. The Chinese and English name arrays, read once in the constructor, must be
 * index-aligned because the same id selects from both. One shared instance is kept in a static
 * field.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;

public class CybeliaDataUtils extends AbstractDataUtils {
	public static final String BASE_URL = "http://star-data.example/";
	private Context mContext;
	private String[] mEnConstellations;
	private String[] mCnConstellations;
	private String mTitleSeparator;
	private static CybeliaDataUtils mDataUtils;

	/**
	 * The first caller's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static CybeliaDataUtils getInstance(Context context) {
		if (mDataUtils == null) {
			mDataUtils = new CybeliaDataUtils(context);
		}
		return mDataUtils;
	}

	public CybeliaDataUtils(Context context) {
		this.mContext = context;
		this.mCnConstellations = context.getResources().getStringArray(
				R.array.constellation_options);
		this.mEnConstellations = context.getResources().getStringArray(
				R.array.constellation_en_options);
		this.mTitleSeparator = context.getString(R.string.title_separator);
	}

	@Override
	public String getName() {
		return "cybelia";
	}

	@Override
	public ConstellationData getTodayConstellation(int id) {
		String dateName = getTodayDataName().toString();
		// Types 1 and 2 both map to Day.json in getSuffix, so today and tomorrow differ only in
		// their date label.
		int type = 1;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getTomorrowConstellation(int id) {
		String dateName = getTomorrowDataName().toString();
		int type = 2;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getWeekConstellation(int id) {
		String dateName = getWeekDataName().toString();
		int type = 3;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getMonthConstellation(int id) {
		String dateName = getMonthDataName().toString();
		int type = 4;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getYearConstellation(int id) {
		String dateName = getYearDataName().toString();
		int type = 5;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getLoveConstellation(int id) {
		String dateName = getLoveDataName().toString();
		int type = 6;
		return getConstellation(id, dateName, type);
	}

	@Override
	public ConstellationData getConstellationByDay(int id, int year, int month,
			int day) {
		String dateName = getDayDataName(year, month, day).toString();
		int type = 1;
		return getConstellation(id, dateName, type);
	}

	/**
	 * Returns null when id is not below the length of both name arrays, or when the download or
	 * parsing yields nothing; if each array holds N names, an id of N or more returns null.
	 */
	private ConstellationData getConstellation(int id, String dateName, int type) {
		int size = mCnConstellations.length;
		ConstellationData data = null;
		if (id < size && id < mEnConstellations.length) {
			String cnName = mCnConstellations[id];
			String enName = mEnConstellations[id];
			String name = getJsonName(dateName, enName, type);
			// The file name is appended directly to BASE_URL, which already ends with a slash.
			String url = BASE_URL + name;
			data = parserJson(url, cnName, enName, mTitleSeparator);
		}
		return data;
	}

	private ConstellationData parserJson(String url, String cnName,
			String enName, String titleSeparator) {
		ConstellationData constellationData = null;
		String json = NormalUtils.getJson(url);
		// A null or empty response skips the JSON conversion, and the method returns null.
		if (!TextUtils.isEmpty(json)) {
			constellationData = (ConstellationData) JsonUtils.getInstance()
					.toObject(json, ConstellationData.class);
		}
		return constellationData;
	}

	@Override
	public CharSequence getTodayDataName() {
		long now = System.currentTimeMillis();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(now);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		return DateFormat.format(inFormat, nowCalendar);
	}

	@Override
	public CharSequence getTomorrowDataName() {
		long now = System.currentTimeMillis();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(now);
		nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		return DateFormat.format(inFormat, nowCalendar);
	}

	@Override
	public CharSequence getWeekDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// Calendar.SUNDAY is 1, so on a Wednesday (DAY_OF_WEEK 4) the interval is 3 and the
		// calendar steps back to Sunday; adding 6 then lands on Saturday, giving a
		// Sunday-to-Saturday label.
		int intervalDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
				- Calendar.SUNDAY;
		calendar.add(Calendar.DAY_OF_WEEK, -intervalDayOfWeek);
		CharSequence startDateName = DateFormat.format(startFormat, calendar);
		calendar.add(Calendar.DAY_OF_WEEK, 6);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		CharSequence weekDataName = mContext.getString(
				R.string.while_date_format, startDateName, endDateName);
		return weekDataName;
	}

	@Override
	public CharSequence getMonthDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// The length of the current month is read first; in April lastDay is 30, so the label runs
		// from day 1 to day 30 of April.
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		CharSequence startDateName = DateFormat.format(startFormat, calendar);
		calendar.set(Calendar.DAY_OF_MONTH, lastDay);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		CharSequence monthDataName = mContext.getString(
				R.string.while_date_format, startDateName, endDateName);
		return monthDataName;
	}

	@Override
	public CharSequence getYearDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// The actual day count of the year is 365 or 366, so the end date is the last day of the
		// current year.
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		CharSequence startDateName = DateFormat.format(startFormat, calendar);
		calendar.set(Calendar.DAY_OF_YEAR, lastDay);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		CharSequence yearDataName = mContext.getString(
				R.string.while_date_format, startDateName, endDateName);
		return yearDataName;
	}

	@Override
	public CharSequence getLoveDataName() {
		// Love readings share the yearly label; only the type 6 suffix, Love.json, tells them
		// apart.
		return getYearDataName();
	}

	@Override
	public CharSequence getDayDataName(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// month is 1-based here and converted to Calendar's 0-based field, so month 3 means March;
		// the time of day stays at the current time, which the day format does not show.
		calendar.set(year, month - 1, day);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		return DateFormat.format(inFormat, calendar);
	}

	/**
	 * Joins the parts with underscores; for example getJsonName("D", "E", 3) returns
	 * "D_E_Week.json".
	 */
	public static final String getJsonName(String dateName, String enName,
			int type) {
		String suffix = getSuffix(type);
		return new StringBuilder(String.valueOf(dateName)).append("_")
				.append(enName).append("_").append(suffix).toString();
	}

	private static final String getSuffix(int id) {
		// Any type outside 1 to 6 falls through to None.json.
		String suffix = "None.json";
		if (id == 1 || id == 2) {
			suffix = "Day.json";
		} else if (id == 3) {
			suffix = "Week.json";
		} else if (id == 4) {
			suffix = "Month.json";
		} else if (id == 5) {
			suffix = "Year.json";
		} else if (id == 6) {
			suffix = "Love.json";
		}
		return suffix;
	}
}
