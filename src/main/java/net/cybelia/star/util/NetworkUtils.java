/*
 * Asks ConnectivityManager for the active network and answers yes/no questions about it. A null
 * context or a missing service counts as no network.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device's active network.
 */
public class NetworkUtils {

    /**
     * True if there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network may still be connecting, so isConnected must also hold.
        return info != null && info.isConnected();
    }

    /**
     * Same as isConnected: any usable network.
     */
    public static boolean hasNetwork(Context context) {
        return isConnected(context);
    }

    /**
     * True if the active, connected network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Mobile data or any other network type gives false, even when it is connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
