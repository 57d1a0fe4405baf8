/*
 * Builds the keys under which horoscope readings are stored, from a category or a chosen date plus
 * a constellation index. The index is first looked up in the English names array. A Calendar in
 * the default time zone then supplies the period part. Every number is formatted with Locale.US so
 * the digits stay ASCII whatever the display language. Within one period, the same category and
 * constellation always give the same key.
 */
package net.cybelia.star.util;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.fragment.LuckFragment.LuckParam;

/**
 * Keys of the stored horoscope readings (bmob.Luck.key, litepal.LocalLuck.key):
 * <pre>
 *   day_yyyyMMdd_&lt;en&gt;    today, tomorrow (the next day's date), or any chosen day
 *   week_yyyyww_&lt;en&gt;     ISO week-based year and week
 *   month_yyyyMM_&lt;en&gt;
 *   year_yyyy_&lt;en&gt;
 *   love_yyyy_&lt;en&gt;
 * </pre>
 * &lt;en&gt; is the English constellation name from R.array.constellation_en_options, e.g. "aries".
 */
public class LuckUtils {

    /**
     * @param category           a LuckParam category: 0 today, 1 tomorrow, 2 week, 3 month, 4 year,
     *                           5 love
     * @param constellationIndex 0..11
     * @return the key of the current period, or null for an unknown category or constellation
     */
    public static String getKey(Context context, int category, int constellationIndex) {
        String en = getEnName(context, constellationIndex);
        if (en == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        switch (category) {
            case LuckParam.CATEGORY_TODAY:
                return dayKey(c, en);
            case LuckParam.CATEGORY_TOMORROW:
                // Adding one day lets Calendar carry over month and year, so the last day of a
                // month or year yields the first day of the next.
                c.add(Calendar.DAY_OF_MONTH, 1);
                return dayKey(c, en);
            case LuckParam.CATEGORY_WEEK:
                // Monday as the first day and at least four days in the first week are the ISO
                // 8601 week rules. getWeekYear is used instead of YEAR because days near New Year
                // can belong to a week of the neighbouring year. For example, a late-December day
                // that falls in week 1 gets the following year.
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setMinimalDaysInFirstWeek(4);
                return String.format(Locale.US, "week_%04d%02d_%s", c.getWeekYear(),
                        c.get(Calendar.WEEK_OF_YEAR), en);
            case LuckParam.CATEGORY_MONTH:
                // MONTH counts from zero, hence the +1; dayKey does the same.
                return String.format(Locale.US, "month_%04d%02d_%s", c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, en);
            case LuckParam.CATEGORY_YEAR:
                return String.format(Locale.US, "year_%04d_%s", c.get(Calendar.YEAR), en);
            case LuckParam.CATEGORY_LOVE:
                return String.format(Locale.US, "love_%04d_%s", c.get(Calendar.YEAR), en);
            default:
                return null;
        }
    }

    /**
     * The day key of a chosen date; the same as the "today" key on that date.
     *
     * @param month 1..12
     * @return the key, or null for an invalid date or constellation
     */
    public static String getKey(Context context, int year, int month, int day, int constellationIndex) {
        String en = getEnName(context, constellationIndex);
        if (en == null) {
            return null;
        }
        GregorianCalendar c = new GregorianCalendar();
        // A non-lenient calendar rejects impossible fields instead of rolling them into the next
        // month. clear() also zeroes the time fields so that only the date is set.
        c.setLenient(false);
        c.clear();
        c.set(year, month - 1, day);
        try {
            // The returned value is not used. Computing it forces validation, so a date such as
            // day 30 of month 2, or month 13, throws here and gives null.
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return dayKey(c, en);
    }

    private static String dayKey(Calendar c, String en) {
        return String.format(Locale.US, "day_%04d%02d%02d_%s", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), en);
    }

    private static String getEnName(Context context, int index) {
        // The array is read on every call. An index outside it gives null, which both getKey
        // methods pass on.
        String[] names = context.getResources().getStringArray(R.array.constellation_en_options);
        if (index >= 0 && index < names.length) {
            return names[index];
        }
        return null;
    }
}
