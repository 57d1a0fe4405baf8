/*
 * Requests a full-screen interstitial ad for an activity and shows it as soon as the ad SDK
 * reports it as received. Each loadAD call builds a new ad object for the stored activity and
 * starts its load. Callbacks other than onADReceive only log. destroy releases the most recent ad
 * object.
 */
package net.cybelia.star.ad;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.star.util.LogUtils;

public class InterstitialAdManager implements UnifiedInterstitialADListener {

    private static final String TAG = "InterstitialAdManager";

    private Activity mActivity;

    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    public InterstitialAdManager(Activity activity) {
        this.mActivity = activity;
    }

    public void loadAD() {

        // This manager is passed as the listener, so onADReceive below is what displays the ad.
        mUnifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, "YOUR_INTERSTITIAL_POS_ID", this);

        mUnifiedInterstitialAD.loadAD();
    }

    public void destroy() {
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.destroy();
        }
    }

    @Override
    public void onADReceive() {
        LogUtils.i(TAG, "onADReceive");

        // The ad is shown straight away on receipt, so callers never need to call show themselves.
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.show();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onADOpened() {
        LogUtils.i(TAG, "onADOpened");
    }

    @Override
    public void onADExposure() {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        LogUtils.i(TAG, "onADClosed");
    }

    @Override
    public void onVideoCached() {
        LogUtils.i(TAG, "onVideoCached");
    }

    @Override
    public void onRenderSuccess() {
        LogUtils.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
        LogUtils.i(TAG, "onRenderFail");
    }

}
