/*
 * Offers two key/value stores with matching get and put methods. The global methods all go through
 * prefs(), which stays null until init has run; each getter then returns its default and each put
 * returns false. The ContentResolver methods address rows by a "KEY = ?" selection, catch runtime
 * errors from the provider and turn them into a default or false.
 */
package net.cybelia.star.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import net.cybelia.star.provider.LuckyColumn;

/**
 * Two key/value stores.
 * <p>
 * The global store (methods without a ContentResolver) is the app's SharedPreferences file
 * "settings". It needs the application context: the Application class calls
 * {@link #init(Context)} in onCreate. Before that, getters return their defaults and puts return
 * false.
 * <p>
 * The ContentResolver forms read and write the "settings" table of provider.LuckyProvider
 * (columns LuckyColumn.Settings.KEY and VALUE, values stored as text).
 */
public class SettingsUtils {

    private static final String PREFERENCES_NAME = "settings";

    /**
     * Set by init; a later init call replaces it.
     */
    private static SharedPreferences mPreferences;

    public static void init(Context context) {
        // Takes the application context, so the stored preferences do not hold on to a passed
        // activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (mPreferences == null) {
            // Only logs, on every call before init; callers handle the null.
            LogUtils.i("SettingsUtils", "SettingsUtils.init(Context) has not been called");
        }
        return mPreferences;
    }

    public static boolean hasKey(String key) {
        SharedPreferences sp = prefs();
        return sp != null && sp.contains(key);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = prefs();
        return sp != null ? sp.getBoolean(key, def) : def;
    }

    public static int getInt(String key, int def) {
        SharedPreferences sp = prefs();
        return sp != null ? sp.getInt(key, def) : def;
    }

    public static long getLong(String key, long def) {
        SharedPreferences sp = prefs();
        return sp != null ? sp.getLong(key, def) : def;
    }

    /**
     * @return the value, or null when the key is absent
     */
    public static String getString(String key) {
        SharedPreferences sp = prefs();
        return sp != null ? sp.getString(key, null) : null;
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        // commit writes synchronously and reports whether the write succeeded, so each put waits
        // for the disk.
        return sp != null && sp.edit().putBoolean(key, value).commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences sp = prefs();
        return sp != null && sp.edit().putInt(key, value).commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences sp = prefs();
        return sp != null && sp.edit().putLong(key, value).commit();
    }

    /**
     * A null value removes the key.
     */
    public static boolean putString(String key, String value) {
        SharedPreferences sp = prefs();
        return sp != null && sp.edit().putString(key, value).commit();
    }

    /**
     * Updates the row of key, or inserts one when there is none.
     *
     * @return true on success
     */
    public static boolean putInt(ContentResolver cr, String key, int value) {
        ContentValues values = new ContentValues();
        values.put(LuckyColumn.Settings.KEY, key);
        values.put(LuckyColumn.Settings.VALUE, String.valueOf(value));
        try {
            // Tries an update first and inserts only when no row matched, so repeated puts keep
            // one row for the key.
            int count = cr.update(LuckyColumn.Settings.CONTENT_URI, values,
                    LuckyColumn.Settings.KEY + " = ?", new String[]{key});
            if (count > 0) {
                return true;
            }
            // The insert counts as successful when it returns a non-null row URI.
            return cr.insert(LuckyColumn.Settings.CONTENT_URI, values) != null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the stored int, or def when the key is missing or its value is not a number
     */
    public static int getInt(ContentResolver cr, String key, int def) {
        Cursor cursor = null;
        try {
            // Asks for the VALUE column only; when several rows match, the first one is read.
            cursor = cr.query(LuckyColumn.Settings.CONTENT_URI,
                    new String[]{LuckyColumn.Settings.VALUE},
                    LuckyColumn.Settings.KEY + " = ?", new String[]{key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                if (value != null) {
                    // Trimmed first, so " 5" gives 5; text such as "abc" throws
                    // NumberFormatException, which is caught and gives def.
                    return Integer.parseInt(value.trim());
                }
            }
        } catch (RuntimeException e) {
            // NumberFormatException, or the provider is unavailable
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return def;
    }

    /**
     * Deletes every row of key.
     *
     * @return true when at least one row was deleted
     */
    public static boolean removeKey(ContentResolver cr, String key) {
        try {
            // A key with no rows gives false.
            return cr.delete(LuckyColumn.Settings.CONTENT_URI,
                    LuckyColumn.Settings.KEY + " = ?", new String[]{key}) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
