/*
 * Shows a splash advertisement inside the spotAd container, with MainActivity set as the screen to
 * open when the splash ends and, through setIsJumpTargetWhenFail(true), when it fails. Clicking
 * the ad awards one point when the shared config allows it, and the config is then told that the
 * award was given. The back key press is consumed so it does not leave the splash. Stop and
 * destroy are forwarded to the SpotManager singleton.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.qe.zaa.normal.spot.SplashView;
import com.qe.zaa.normal.spot.SpotDialogListener;
import com.qe.zaa.normal.spot.SpotManager;
import com.qe.zaa.os.PointsManager;

import net.cybelia.star.R;
import net.cybelia.star.util.LogUtils;

public class AdsActivity extends BaseActivity {
	private LinearLayout mSpotAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_ads);

        mShowAds = true;
		mSpotAd = (LinearLayout) findViewById(R.id.spotAd);
		initSpotAds();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; every other key event goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	// 开屏插屏广告代码

	private void initSpotAds() {
		SplashView splashView = SpotManager.getInstance(this).getSplashView(this);
		//设置是否隐藏关闭按钮
		splashView.hideCloseBtn(false);
		Intent intent = new Intent(this, MainActivity.class);
		//设置开屏结束后跳转的界面
		splashView.setIntent(intent);
		splashView.setIsJumpTargetWhenFail(true);
		// The splash view must be attached to the container before showSplashSpotAds is called
		// with it.
		mSpotAd.addView(splashView.getSplashView());

		SpotManager.getInstance(this).showSplashSpotAds(this, splashView, new SpotDialogListener() {
			@Override
			public void onShowSuccess() {
				LogUtils.i(mTag, "开屏展示成功");
			}

			@Override
			public void onShowFailed() {
				LogUtils.i(mTag, "开屏展示失败");
			}

			@Override
			public void onSpotClosed() {
				LogUtils.i(mTag, "开屏关闭");
			}

			@Override
			public void onSpotClick(boolean isWebPath) {
				LogUtils.i(mTag, "开屏点击");
				// The check comes first and the award is then recorded, so a repeated click awards
				// another point only while canAwardPointsForAds() still allows it.
				if (mConfig.canAwardPointsForAds()) {
					awardPointsForAds();
					mConfig.hasAwardPointsForAds();
				}
			}
		});
	}

	@Override
    protected void onStop() {
        SpotManager.getInstance(this).onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SpotManager.getInstance(this).onDestroy();
        super.onDestroy();
    }

	private void awardPointsForAds() {
        // Awards 1.0 point. The toast appears only when awardPoints reports success, and its text
        // puts the integer 1 into the award_successfully string.
        boolean result = PointsManager.getInstance(getBaseContext()).awardPoints(1.0f);
        if (result) {
            String msg = getString(R.string.award_successfully, (int)1);
            toast(getBaseContext(), msg);
		}
	}
	
	/**
	 * Static entry point that starts this activity from the given context.
	 */
	public static void showAds(Context context) {
		Intent intent = new Intent(context, AdsActivity.class);
		context.startActivity(intent);
	}
}
