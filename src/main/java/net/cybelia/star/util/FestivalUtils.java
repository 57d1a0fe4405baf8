/*
 * Converts between Gregorian and Chinese lunar dates. It places a noon instant in one calendar and
 * reads its fields from the other, both in the device's default time zone. The Lunar and Solar
 * holders are plain mutable results, and no state is kept between calls.
 */
package net.cybelia.star.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Gregorian (solar) to Chinese lunar date conversion and back, done by ICU's ChineseCalendar
 * (android.icu, API 24+). Months are 1-based in both directions.
 */
public class FestivalUtils {

    /**
     * ChineseCalendar's EXTENDED_YEAR counts from 2637 BC: extended year 4661 is lunar year 2024.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public static class Lunar {
        public int lunarYear;
        public int lunarMonth;
        public int lunarDay;
    }

    public static class Solar {
        public int solarYear;
        public int solarMonth;
        public int solarDay;
    }

    /**
     * @param month 1..12
     * @return the lunar date of that day; never null
     */
    public static Lunar solarToLunar(int year, int month, int day) {
        GregorianCalendar solar = new GregorianCalendar();
        // clear() drops the current time, so only the given date and noon are set; noon keeps the
        // instant away from midnight, where a shift between zones could change the day.
        solar.clear();
        solar.set(year, month - 1, day, 12, 0, 0);

        ChineseCalendar chinese = new ChineseCalendar();
        // The ICU calendar gets the same zone ID as the Gregorian one, so both read the instant as
        // the same local day.
        chinese.setTimeZone(android.icu.util.TimeZone.getTimeZone(solar.getTimeZone().getID()));
        chinese.setTimeInMillis(solar.getTimeInMillis());

        Lunar lunar = new Lunar();
        // Example: 10 February 2024 gives extended year 4661, month 0 and day 1, returned as 2024,
        // 1, 1. IS_LEAP_MONTH is not read, so a day in a leap month gets the same number as the
        // ordinary month it repeats.
        lunar.lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        lunar.lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        return lunar;
    }

    /**
     * The month is taken as a non-leap month. A day past the end of that lunar month (e.g. 30 in
     * a 29-day month) is clamped to its last day.
     *
     * @param lunarMonth 1..12
     * @return the Gregorian date; never null
     */
    public static Solar lunarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.setTimeZone(android.icu.util.TimeZone.getTimeZone(java.util.TimeZone.getDefault().getID()));
        // clear() removes the current date and time, so only the fields set below decide the
        // instant.
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        // Months outside 1..12 are clamped: 0 becomes the first month, and 13 becomes the twelfth.
        chinese.set(ChineseCalendar.MONTH, Math.max(0, Math.min(11, lunarMonth - 1)));
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        // Day 1 is set first, so getActualMaximum measures the requested month and not one that a
        // too-large day might roll into.
        chinese.set(ChineseCalendar.DAY_OF_MONTH, 1);
        chinese.set(ChineseCalendar.HOUR_OF_DAY, 12);
        int max = chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
        // Days below 1 become 1.
        chinese.set(ChineseCalendar.DAY_OF_MONTH, Math.max(1, Math.min(max, lunarDay)));

        GregorianCalendar solarCalendar = new GregorianCalendar();
        // The result is read in the default time zone, the same zone the lunar calendar used, so
        // the noon instant falls on the intended day.
        solarCalendar.setTimeInMillis(chinese.getTimeInMillis());

        Solar solar = new Solar();
        solar.solarYear = solarCalendar.get(Calendar.YEAR);
        solar.solarMonth = solarCalendar.get(Calendar.MONTH) + 1;
        solar.solarDay = solarCalendar.get(Calendar.DAY_OF_MONTH);
        return solar;
    }
}
