/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/** An empty banner view: loadAD() is answered with onNoAD. */
public class UnifiedBannerView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener mListener;

    /**
     * The posId is ignored and the activity only serves as the view's context; the real SDK
     * requests ads for that placement id.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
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

    /** Drops any answer not yet delivered. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
