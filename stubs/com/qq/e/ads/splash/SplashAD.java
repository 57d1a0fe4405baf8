/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** A splash ad: fetchAdOnly() is answered with onNoAD. */
public class SplashAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SplashADListener mListener;

    /**
     * The activity and posId are ignored, while the real SDK fetches the splash ad for that
     * placement id.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public void fetchAdOnly() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(AdError.noAd());
                }
            }
        });
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void showAd(ViewGroup container) {
    }
}
