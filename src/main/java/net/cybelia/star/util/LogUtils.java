package net.cybelia.star.util;

import android.util.Log;

/**
 * Info logging that can be switched off as a whole.
 */
public class LogUtils {

    /**
     * Set to false to silence LogUtils.i.
     */
    public static boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG && msg != null) {
            Log.i(tag, msg);
        }
    }
}
