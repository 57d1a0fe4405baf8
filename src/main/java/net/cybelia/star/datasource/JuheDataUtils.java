/*
 * Builds horoscope readings from JuheUtils lookups keyed by a value string for each constellation.
 * Each period getter formats the period label and reads the value, Chinese name and English name
 * at the same index. It then asks JuheUtils for the result object for that period, converts it
 * with toConstellationData, and stamps the label, both names and the source name onto it. Love and
 * single-day readings return null, while the label methods compute the same date ranges as the
 * Cybelia source. One lazily created static instance is shared through getInstance.
 */
package net.cybelia.star.datasource;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.JuheDayConstellation;
import net.cybelia.star.data.JuheMonthConstellation;
import net.cybelia.star.data.JuheWeekConstellation;
import net.cybelia.star.data.JuheYearConstellation;
import net.cybelia.star.util.JuheUtils;

public class JuheDataUtils extends AbstractDataUtils {
	private Context mContext;
	private String[] mCnConstellations;
	private String[] mEnConstellations;
	private String[] mConstellationValues;

	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static JuheDataUtils mDataUtils = null;

	public static JuheDataUtils getInstance(Context context) {
		if (mDataUtils == null) {
			mDataUtils = new JuheDataUtils(context);
		}

		return mDataUtils;
	}

	public JuheDataUtils(Context context) {
		mContext = context;

		mCnConstellations = context.getResources().getStringArray(
				R.array.constellation_options);
		mEnConstellations = context.getResources().getStringArray(
				R.array.constellation_en_options);

		// constellation_values must line up index for index with the two name arrays, since every
		// getter reads all three at the same index.
		mConstellationValues = context.getResources().getStringArray(
				R.array.constellation_values);
	}

	@Override
	public String getDataSourceName() {
		return "juhe";
	}

	@Override
	public ConstellationData getTodayConstellation(int index) {
		ConstellationData constellation = null;

		// index must lie within all three arrays; unlike the Cybelia source there is no bounds
		// check, so an out-of-range index throws ArrayIndexOutOfBoundsException.
		String dateName = getTodayDataName().toString();
		String constellationValue = mConstellationValues[index];
		String cnName = mCnConstellations[index];
		String enName = mEnConstellations[index];

		JuheDayConstellation juheConstellation = JuheUtils
				.getTodayConstellation(constellationValue);

		// A null from JuheUtils passes through as a null result; otherwise the converted object is
		// dereferenced directly and its label, names and source are set here.
		if (juheConstellation != null) {
			constellation = juheConstellation.toConstellationData(mContext);
			// mDataType receives the formatted date label rather than a numeric period type.
			constellation.mDataType = dateName;
			constellation.mCnName = cnName;
			constellation.mEnName = enName;
			constellation.mDataSource = getDataSourceName();
		}

		return constellation;
	}

	@Override
	public ConstellationData getTomorrowConstellation(int index) {
		ConstellationData constellation = null;

		String dateName = getTomorrowDataName().toString();
		String constellationValue = mConstellationValues[index];
		String cnName = mCnConstellations[index];
		String enName = mEnConstellations[index];

		// Tomorrow's reading comes from a separate JuheUtils call but converts through the same
		// day result type as today's.
		JuheDayConstellation juheConstellation = JuheUtils
				.getTomorrowConstellation(constellationValue);

		if (juheConstellation != null) {
			constellation = juheConstellation.toConstellationData(mContext);
			constellation.mDataType = dateName;
			constellation.mCnName = cnName;
			constellation.mEnName = enName;
			constellation.mDataSource = getDataSourceName();
		}

		return constellation;
	}

	@Override
	public ConstellationData getWeekConstellation(int index) {
		ConstellationData constellation = null;

		String dateName = getWeekDataName().toString();
		String constellationValue = mConstellationValues[index];
		String cnName = mCnConstellations[index];
		String enName = mEnConstellations[index];

		// Week, month and year each use their own result type, each with its own
		// toConstellationData conversion.
		JuheWeekConstellation juheConstellation = JuheUtils
				.getWeekConstellation(constellationValue);

		if (juheConstellation != null) {
			constellation = juheConstellation.toConstellationData(mContext);
			constellation.mDataType = dateName;
			constellation.mCnName = cnName;
			constellation.mEnName = enName;
			constellation.mDataSource = getDataSourceName();
		}

		return constellation;
	}

	@Override
	public ConstellationData getMonthConstellation(int index) {
		ConstellationData constellation = null;

		String dateName = getMonthDataName().toString();
		String constellationValue = mConstellationValues[index];
		String cnName = mCnConstellations[index];
		String enName = mEnConstellations[index];

		JuheMonthConstellation juheConstellation = JuheUtils
				.getMonthConstellation(constellationValue);

		if (juheConstellation != null) {
			constellation = juheConstellation.toConstellationData(mContext);
			constellation.mDataType = dateName;
			constellation.mCnName = cnName;
			constellation.mEnName = enName;
			constellation.mDataSource = getDataSourceName();
		}

		return constellation;
	}

	@Override
	public ConstellationData getYearConstellation(int index) {
		ConstellationData constellation = null;

		String dateName = getYearDataName().toString();
		String constellationValue = mConstellationValues[index];
		String cnName = mCnConstellations[index];
		String enName = mEnConstellations[index];

		JuheYearConstellation juheConstellation = JuheUtils
				.getYearConstellation(constellationValue);

		if (juheConstellation != null) {
			constellation = juheConstellation.toConstellationData(mContext);
			constellation.mDataType = dateName;
			constellation.mCnName = cnName;
			constellation.mEnName = enName;
			constellation.mDataSource = getDataSourceName();
		}

		return constellation;
	}

	@Override
	public ConstellationData getLoveConstellation(int index) {
		// Always returns null, so callers must handle a missing love reading from this source.
		return null;
	}

	@Override
	public ConstellationData getConstellationByDay(int index, int year,
			int month, int day) {
		// Always returns null, whatever date is given.
		return null;
	}

	@Override
	public CharSequence getTodayDataName() {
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

		// Gives the same Sunday-to-Saturday range as the Cybelia source: on a Saturday (7) the
		// calendar moves back 6 days to Sunday, and the end is 6 days after that.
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

		// d is read before moving to day 1; for February in a leap year it is 29, so the range
		// ends on the 29th.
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

		// In a leap year d is 366, so setting DAY_OF_YEAR to d lands on the last day of December.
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
		// The love label is the yearly range, even though getLoveConstellation here returns null.
		return getYearDataName();
	}

	@Override
	public CharSequence getDayDataName(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// month is 1-based and converted to the 0-based Calendar month; day is not range-checked,
		// so the lenient default Calendar rolls overflow forward, turning day 32 of month 1 into
		// the first day of month 2.
		c.set(year, month - 1, day);

		String format = mContext
				.getString(R.string.start_day_date_format);
		return DateFormat.format(format, c);
	}

}
