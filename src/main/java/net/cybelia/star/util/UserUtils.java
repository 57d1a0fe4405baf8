/*
 * Derives a user's login and VIP state from the Bmob User object, and checks account fields
 * against fixed regular expressions. VIP state compares the deadline with the device clock, after
 * getTimeMillis has parsed the deadline from its date text. Every isX check returns false for
 * null.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobDate;

import net.cybelia.star.R;
import net.cybelia.star.bmob.User;

/**
 * Login/VIP state of a user and format checks of account fields.
 */
public class UserUtils {

    /**
     * Parsed with Locale.US so the digits read the same in any device language. The pattern has no
     * zone field, so the device's time zone is applied.
     */
    private static final String BMOB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Mainland China mobile: 11 digits starting with 13..19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Letters, digits and printable ASCII symbols; the length is checked by the callers.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
    /**
     * 5 to 11 digits, not starting with 0.
     */
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
    /**
     * A letter followed by 3 to 15 letters, digits or underscores (4 to 16 in all), so a user
     * name never looks like a mobile number.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,15}$");

    /**
     * One generator shared by all calls. In getRandomUser, nextInt(9000) plus 1000 spans 1000 to
     * 9999, so the number always has four digits.
     */
    private static final Random RANDOM = new Random();

    /**
     * @return true for a logged-in user (non-null, with an object id)
     */
    public static boolean isLogin(User user) {
        return user != null && !TextUtils.isEmpty(user.getObjectId());
    }

    /**
     * @return true when user has a VIP deadline in the future; false for null
     */
    public static boolean isVip(User user) {
        if (user == null || user.getVipDeadline() == null) {
            return false;
        }
        // An unreadable or empty deadline yields 0, which is always in the past, so such a user
        // counts as not VIP.
        return getTimeMillis(user.getVipDeadline()) > System.currentTimeMillis();
    }

    /**
     * @return the date as epoch milliseconds (device time zone); 0 for null or an unreadable date
     */
    public static long getTimeMillis(BmobDate date) {
        if (date == null || TextUtils.isEmpty(date.getDate())) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(BMOB_DATE_FORMAT, Locale.US).parse(date.getDate());
            return d != null ? d.getTime() : 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return an anonymous display name with a random four-digit number
     */
    public static String getRandomUser(Context context) {
        String number = String.valueOf(1000 + RANDOM.nextInt(9000));
        return context.getString(R.string.util_random_user_format, number);
    }

    /**
     * @return the file name of a cropped avatar, e.g. "tom_1700000000000.jpg"
     */
    public static String getUserIconName(String username) {
        // Characters other than letters, digits and _@.- are replaced with underscores, so "a b/c"
        // becomes "a_b_c". The millisecond timestamp keeps names from successive crops distinct.
        String name = username != null ? username.replaceAll("[^A-Za-z0-9_@.-]", "_") : "user";
        return name + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isQQ(String text) {
        return text != null && QQ.matcher(text).matches();
    }

    public static boolean isUserName(String text) {
        return text != null && USER_NAME.matcher(text).matches();
    }
}
