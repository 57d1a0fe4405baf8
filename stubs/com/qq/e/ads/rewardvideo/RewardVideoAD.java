/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** A reward video: loadAD() and showAD() are answered with onError. */
public class RewardVideoAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener mListener;

    /**
     * The context and posId are ignored, while the real SDK loads the video for that placement id.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        postError();
    }

    /** No video was ever shown. */
    public boolean hasShown() {
        return false;
    }

    /** No video is ever loaded, so none is valid. */
    public boolean isValid() {
        return false;
    }

    public void showAD() {
        postError();
    }

    private void postError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(AdError.noAd());
                }
            }
        });
    }
}
