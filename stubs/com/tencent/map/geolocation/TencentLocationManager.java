/*
 * Stand-in for the Tencent location SDK's TencentLocationManager. The served SDK (7.2.8) lacks
 * setUserAgreePrivacy, which the app calls, and its location engine is a device service that does
 * not exist here. Every request answers with an error, so the app's other location sources run.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {

    private static TencentLocationManager sInstance;
    private static boolean sUserAgreePrivacy;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        sUserAgreePrivacy = agree;
    }

    /**
     * The request is ignored, and one error comes once, while the real SDK keeps sending updates.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final String reason = sUserAgreePrivacy ? "no location service" : "privacy not agreed";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, reason);
            }
        });
        return 0;
    }

    /**
     * Drops every pending answer, whatever the listener, while the real SDK stops only that
     * listener's updates.
     */
    public void removeUpdates(TencentLocationListener listener) {
        mHandler.removeCallbacksAndMessages(null);
    }
}
