/*
 * Puts the app's own native ad into a container. loadAD picks the container and asks a new
 * NativeAdsManager to build the ad view, which comes back later through onNativeAdLoaded. The
 * container is kept in a field because the view only arrives in that callback.
 */
package net.cybelia.star.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import net.cybelia.star.R;

/**
 * The app's own native ad (自有的原生模板广告): one randomly chosen own or third-party app, built
 * by {@link NativeAdsManager} and put into a container.
 */
public class MyNativeAdManager implements NativeAdsManager.NativeAdListener {

    private Activity mActivity;

    private FrameLayout mAdsContainer;

    public MyNativeAdManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A null container falls back to R.id.adsContainer in the activity. If neither exists, nothing
     * is loaded. The container is shown when an ad view arrives and hidden when there is none.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            mAdsContainer = adsContainer;
        } else if (mActivity != null) {
            mAdsContainer = mActivity.findViewById(R.id.adsContainer);
        }
        if (mAdsContainer != null) {
            new NativeAdsManager(mActivity, this).loadAd();
        }
    }

    @Override
    public void onNativeAdLoaded(View nativeAdView) {
        // The callback can arrive after the activity has started finishing or with no container
        // chosen; the view is then dropped.
        if (mAdsContainer == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Old views are cleared first, so repeated loads never stack ads in the container.
        mAdsContainer.removeAllViews();
        if (nativeAdView != null) {
            mAdsContainer.addView(nativeAdView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mAdsContainer.setVisibility(View.VISIBLE);
        } else {
            mAdsContainer.setVisibility(View.GONE);
        }
    }
}
