/*
 * Converts between date strings and times for display. string2Time parses with the date_format2
 * pattern and yields 0 on null or unparsable input. shortDateTime then falls back to the original
 * string. Otherwise date2String gives a minutes or hours phrase within a day of now, and a
 * date_format date beyond that. The remaining methods format the current time, a given time, a
 * BmobDate, or a duration in the largest fitting unit.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.format.DateFormat;

import cn.bmob.v3.datatype.BmobDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.cybelia.star.R;

public class DateTimeUtils {

    public static String shortDateTime(Context context, String str) {
        long time = string2Time(context, str);
        // 0 doubles as the failure value, so a string that parses to exactly the epoch is returned
        // unchanged.
        if (time > 0) {
            return date2String(context, time);
        }
        return str;
    }

    public static long string2Time(Context context, String str) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(
                R.string.date_format2), Locale.CHINESE);
        long time = 0;

        try {
            if (str != null) {
                time = dateFormat.parse(str).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String date2String(Context context, long time) {

        StringBuilder sb = new StringBuilder();
        long currTime = System.currentTimeMillis();   //获取此刻时间
        long span = currTime - time;
        boolean isBefore = false;
        if (span > 0) {
            isBefore = true;
        } else {
            span = Math.abs(span);
        }
        String milliSecond = DateFormat.format(context.getString(R.string.date_format), time).toString();

        // Both past and future spans count, and isBefore picks the phrase resource. A span of
        // exactly 0 falls through to the date branch.
        if (span < 3600000 && span > 0) {  //间隔不足一小时，按分钟显示
            sb.append(context.getString(isBefore ? R.string.minutes_ago : R.string.after_minutes));
            // Integer division truncates toward zero: span 30,000 gives (−30,000/60,000)+1 = 1
            // minute, and 150,000 gives 1+1 = 2. The hours branch works the same way, so 5,400,000
            // gives 1 hour.
            sb.insert(0, (span - 60000) / 60000 + 1);
        } else if (span >= 3600000 && span < 86400000) {  //间隔不足一天，按小时显示
            sb.append(context.getString(isBefore ? R.string.hours_ago : R.string.after_hours));
            sb.insert(0, (span - 3600000) / 3600000 + 1);
        } else {
            milliSecond = DateFormat.format(context.getString(R.string.date_format), time).toString();   //格式化日期获取年月日
            return milliSecond;
        }
        return sb.toString();
    }

    public static String getNowTime(Context context) {
        return DateFormat.format(context.getString(R.string.date_format2), System.currentTimeMillis()).toString();
    }

    public static String getDateTime(Context context, long time) {
        return DateFormat.format(context.getString(R.string.date_format), time).toString();
    }

    public static String getDateString(Context context, BmobDate date) {
        long time = System.currentTimeMillis();
        if (date != null) {
            // A null date means the current time.
            time = UserUtils.getTimeMillis(date);
        }
        return getDateTime(context, time);
    }

    /**
     * Truncates to the largest unit below the next threshold: 90,000 ms gives 1 minute and
     * 172,800,000 gives 2 days. Negative input reads as 0 seconds.
     */
    public static String getChineseIntervalTime(Context context, long intervalTime) {
        if (intervalTime < 0) {
            return "0" + context.getString(R.string.chinese_second);
        } else if (intervalTime < 60 * 1000) {
            return String.valueOf(intervalTime / 1000) + context.getString(R
                    .string.chinese_second);
        } else if (intervalTime < 60 * 60 * 1000) {
            return String.valueOf(intervalTime / 60000) + context.getString(R
                    .string.chinese_minute);
        } else if (intervalTime < 60 * 60 * 24 * 1000) {
            return String.valueOf(intervalTime / 3600000) + context.getString(R
                    .string.chinese_hour);
        } else {
            return String.valueOf(intervalTime / 86400000) + context.getString(R
                    .string.chinese_day);
        }
    }
}
