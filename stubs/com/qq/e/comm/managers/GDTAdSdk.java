/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.comm.managers;

import android.os.Handler;
import android.os.Looper;

/** SDK set-up. */
public class GDTAdSdk {

    /** Result of {@link #start(OnStartListener)}. */
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    /** Reports, on the main thread, that the SDK cannot start: there is no ad network here. */
    public static void start(final OnStartListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStartFailed(new IllegalStateException(
                        "the GDT SDK is not part of this build"));
            }
        });
    }
}
