/*
 * Loads a GDT unified banner view into a container and reacts to its listener callbacks. loadAD
 * resolves the container, releases any previous view, adds the new view and starts the load. The
 * SDK then calls onNoAD, onADReceive or onADClosed, and these toggle the container's visibility.
 * destroy releases the current view and can be called any number of times; a new load and a close
 * also call it.
 */
package net.cybelia.star.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import net.cybelia.star.R;
import net.cybelia.star.util.LogUtils;

/**
 * GDT template ad shown in a content container (原生模板广告). Built on the SDK's unified
 * template view, the same one BannerAdManager uses, but sized to the container: full container
 * width, height chosen by the ad. Keeps at most one ad view; each loadAD() destroys the previous
 * one. The container is shown only once an ad arrives and hidden again when it is closed or none
 * comes.
 */
public class NativeAdManager implements UnifiedBannerADListener {

    private static final String TAG = "NativeAdManager";

    private Activity mActivity;

    private UnifiedBannerView mAdView;
    private FrameLayout mAdsContainer;

    public NativeAdManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A null container falls back to R.id.adsContainer in the activity. If neither exists, nothing
     * is loaded.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            mAdsContainer = adsContainer;
        } else if (mActivity != null) {
            mAdsContainer = mActivity.findViewById(R.id.adsContainer);
        }

        // This runs before the container check, so a call that finds no container still frees the
        // old view.
        destroy();

        if (mAdsContainer != null) {
            mAdView = new UnifiedBannerView(mActivity, "YOUR_NATIVE_POS_ID", this);
            // The view is added before loading, at full width and wrap-content height, so the ad
            // sizes itself in place.
            mAdsContainer.removeAllViews();
            mAdsContainer.addView(mAdView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mAdView.loadAD();
        }
    }

    public void destroy() {
        // The null check and the reset let destroy run more than once, for example after
        // onADClosed and then again from the host.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    private void hideContainer() {
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
            mAdsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
        hideContainer();
    }

    @Override
    public void onADReceive() {
        LogUtils.i(TAG, "onADReceive");
        // The container becomes visible only here, so a slot with no ad takes no space.
        if (mAdsContainer != null && mAdsContainer.getVisibility() != View.VISIBLE) {
            mAdsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADExposure() {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        LogUtils.i(TAG, "onADClosed");
        hideContainer();
        destroy();
    }

    @Override
    public void onADClicked() {
        LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        LogUtils.i(TAG, "onADLeftApplication");
    }

}
