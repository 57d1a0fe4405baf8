/*
 * Places a banner ad in an activity's container view and keeps that container's visibility in step
 * with the ad callbacks. loadAD picks the container and replaces any earlier banner view with a
 * new one sized to the screen width. It then requests an ad. onADReceive shows the container,
 * onADClosed empties and hides it, and destroy releases the current banner view.
 */
package net.cybelia.star.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import net.cybelia.star.R;
import net.cybelia.star.util.LogUtils;

public class BannerAdManager implements UnifiedBannerADListener {

    private static final String TAG = "BannerAdManager";

    private Activity mActivity;

    private UnifiedBannerView mUnifiedBannerView;
    private FrameLayout mAdsContainer;

    public BannerAdManager(Activity activity) {
        this.mActivity = activity;
    }

    public void loadAD() {
        loadAD(null);
    }

    /**
     * A null argument falls back to the activity's view with id adsContainer; a non-null one
     * replaces the stored container that later callbacks use.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            mAdsContainer = adsContainer;
        } else {
            if (mActivity != null) {
                mAdsContainer = mActivity.findViewById(R.id.adsContainer);
            }
        }

        // The previous banner is destroyed before the field is overwritten, so repeated loads do
        // not leave old views alive.
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
        }

        mUnifiedBannerView = new UnifiedBannerView(mActivity, "YOUR_BANNER_POS_ID", this);

        // Without a container, the new banner is created but never attached or loaded.
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
            mAdsContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());

            mUnifiedBannerView.loadAD();
        }
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        int width = screenSize.x;
        // Height keeps a 6.4:1 ratio to the full screen width; for example, 1080 px wide gives
        // 1080 / 6.4 = 168.75, rounded to 169 px.
        int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    public void destroy() {
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onADReceive() {
        LogUtils.i(TAG, "onADReceive");

        // The container may start hidden, so it is shown only once an ad has arrived.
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

        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
            mAdsContainer.setVisibility(View.GONE);
        }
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
