/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** An interstitial ad: loadAD() is answered with onNoAD. */
public class UnifiedInterstitialAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener mListener;

    /**
     * The activity and posId are ignored, while the real SDK requests the ad for that placement
     * id.
     */
    public UnifiedInterstitialAD(Activity activity, String posId,
            UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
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
    public void show() {
    }

    /** Drops any answer not yet delivered. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
