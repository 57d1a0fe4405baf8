/*
 * Keeps a float points balance as text under one SettingsUtils key. Both reads and awards are
 * synchronized on the single instance, so an award's read, add and write happen without another
 * award running in between.
 */
package net.cybelia.star.util;

/**
 * The local points balance, kept in SettingsUtils.
 */
public class PointsManager {

    private static final String KEY_POINTS = "key_points";

    private static PointsManager mInstance;

    private PointsManager() {
    }

    public static synchronized PointsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PointsManager();
        }
        return mInstance;
    }

    /**
     * @return the current balance, 0 when nothing was ever awarded
     */
    public synchronized float queryPoints() {
        String value = SettingsUtils.getString(KEY_POINTS);
        if (value != null) {
            try {
                // Unparseable text is logged and read as 0, and the next award then overwrites it.
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    /**
     * Adds amount to the balance and stores it.
     *
     * @return true when the new balance was stored; false for a non-positive amount
     */
    public synchronized boolean awardPoints(float amount) {
        if (amount <= 0) {
            return false;
        }
        // Example: stored "2.5" plus 1 stores "3.5". The result is also false when SettingsUtils
        // has not been initialised.
        return SettingsUtils.putString(KEY_POINTS, String.valueOf(queryPoints() + amount));
    }
}
