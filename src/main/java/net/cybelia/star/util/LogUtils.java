/*
 * Thin wrapper over Log.i that skips null messages, so callers can pass text that may be null.
 */
package net.cybelia.star.util;

import android.util.Log;

/**
 * Info logging; a null message is skipped.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }
}
