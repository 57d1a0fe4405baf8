/*
 * Startup screen that handles the privacy notice, starts the third-party SDKs, runs an optional
 * permission round, shows a splash ad and then hands off to MainActivity. onCreate either shows
 * the consent dialog or goes straight to agreePrivacyPolicy, which is also what agreeing runs.
 * From there control reaches loadSplashAD, either directly or through the permission callbacks. It
 * ends in openMain when the ad is dismissed, or after a fixed delay when no ad is shown.
 * Separately, while online, it checks remote content against the local caches and clears or
 * reloads them.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;
import com.tencent.map.geolocation.TencentLocationManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.util.PermissionUtils;
import net.cybelia.star.util.PointsManager;

import org.litepal.LitePal;

public class LoadingActivity extends BaseActivity implements SplashADListener {

	/**
	 * Request code shared by every permission request here; onRequestPermissionsResult ignores
	 * results with any other code.
	 */
	public static final int PERMISSION_REQUEST_CODE = 8;

	/**
	 * The array is empty, so when NormalUtils.isEmpty treats it as empty, agreePrivacyPolicy skips
	 * the permission round and loads the splash ad directly.
	 */
	public static final String[] PERMISSIONS
			= new String[]{
	};

	/**
	 * Delay in milliseconds before opening the main screen when no ad is shown (3000 = 3 seconds).
	 */
	private static final long DELAY_TIME = 3000L;

	private FrameLayout mContainer;
	private SplashAD mSplashAD;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Both flags are overwritten in onCreate from online config params; these initial values match
	 * the defaults passed there.
	 */
	private boolean mForceRequestPermission = false;
	private boolean mDisplayPersonalizedAds = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		mContainer = (FrameLayout) findViewById(R.id.splashContainer);

		mForceRequestPermission = NormalUtils.getConfigParams("force_request_permission", false);
		mDisplayPersonalizedAds = NormalUtils.getConfigParams("display_personalized_ads", true);

		// The dialog appears only when consent is not yet stored and the notice is enabled;
		// otherwise startup goes on as if the user had agreed.
		if (!mConfig.getAgreePrivacyPolicy() && Constants.DISPLAY_USE_INSTRUCTIONS) {
			showUseInstructions();
		} else {
			agreePrivacyPolicy();
		}
	}

	/**
	 * Builds the consent dialog with the two document names shown as pink, tappable links; each
	 * tap passes the matching page to NormalUtils.openWeb.
	 */
	private void showUseInstructions() {
		View view = mLayoutInflater.inflate(R.layout.use_instructions, null, false);

		TextView textUseInstructions = (TextView) view.findViewById(R.id.textUseInstructions);
		String strServicesAgreement = getString(R.string.services_agreement);
		String strPrivacyPolicy = getString(R.string.privacy_policy);
		String strUseInstructions = getString(R.string.use_instructions,
				getString(R.string.app_name), strServicesAgreement, strPrivacyPolicy);

		SpannableStringBuilder builder = new SpannableStringBuilder(strUseInstructions);

		View.OnClickListener servicesAgreementListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalUtils.openWeb(LoadingActivity.this, strServicesAgreement, strServicesAgreement,
						0, null, "http://www.app-legal.example/services_agreement.html?pck=net.cybelia.star", true);
			}
		};

		View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalUtils.openWeb(LoadingActivity.this, strPrivacyPolicy, strPrivacyPolicy,
						0, null, "http://www.app-legal.example/privacy_policy.html?pck=net.cybelia.star", true);
			}
		};

		// The formatted text must contain each name. indexOf finds only the first occurrence, and
		// a missing name gives -1, which setSpan rejects.
		int start = strUseInstructions.indexOf(strServicesAgreement);
		int end = start + strServicesAgreement.length();
		// The color span is inclusive at its end, so text inserted there takes the color; the
		// click span is exclusive at both ends.
		builder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.pink)),
				start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new Clickable(servicesAgreementListener, false),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		start = strUseInstructions.indexOf(strPrivacyPolicy);
		end = start + strPrivacyPolicy.length();
		builder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.pink)),
				start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new Clickable(privacyPolicyListener, false),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textUseInstructions.setText(builder);
		// Without LinkMovementMethod, taps on the TextView are not delivered to the clickable
		// spans.
		textUseInstructions.setMovementMethod(LinkMovementMethod.getInstance());

		// The dialog is not cancelable, so the user must pick a button: disagree finishes the
		// screen, agree stores consent and continues startup.
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.friend_hint)
				.setDialogView(view)
				.setButton1(R.string.disagree, mDisagreeListener)
				.setButton2(R.string.agree, mAgreeListener)
				.setDialogCancelable(false)
				.show();
	}

	/**
	 * Runs once consent is given or not required, and starts all later work: ad SDK setup, the
	 * permission round or splash, the other SDKs, the online config refresh and, when connected,
	 * the cache checks.
	 */
	private void agreePrivacyPolicy() {
		// State 1 is passed only when the constant, the local flag, the online flag and the online
		// param all allow ads and the stored personalized-ads setting is false; any other
		// combination passes 0.
		boolean agree = mConfig.getPersonalizedAds();
		if (Constants.DISPLAY_PERSONALIZED_ADS && mDisplayAds && mOnlineDisplayAds
				&& mDisplayPersonalizedAds && !agree) {
			GlobalSetting.setPersonalizedState(1);
		} else {
			GlobalSetting.setPersonalizedState(0);
		}

		// The start result is only logged; loadSplashAD below does not wait for it.
		GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
			@Override
			public void onStartSuccess() {
				LogUtils.i(mTag, "onStartSuccess!");
			}

			@Override
			public void onStartFailed(Exception e) {
				LogUtils.i(mTag, "onStartFailed!");
			}
		});

		// request permissions
		if (!PermissionUtils.hasRuntimePermissions()
				|| NormalUtils.isEmpty(PERMISSIONS)) {
			// Runs when hasRuntimePermissions() is false or there is nothing to request.
			loadSplashAD();
		} else {
			showRequestPermissions();
		}

		// tell the location SDK that the user agreed to the privacy policy
		TencentLocationManager.setUserAgreePrivacy(true);
		// UMeng sdk
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

		OnlineConfigAgent.getInstance().updateOnlineConfig();
		saveStartAppTime();

		// The three checks run asynchronously and apart from the splash flow; when offline, the
		// local caches are left as they are.
		if (NetworkUtils.isConnected(getBaseContext())) {
			checkUpdatedOfPsychologicalTest();
			checkUpdatedOfNews();
			checkUpdatedOfLuck();
		}
	}

	/**
	 * The request is made only on the first launch that reaches here. The flag is stored right
	 * after the request starts, so later launches go straight to the splash ad whatever the user
	 * answered.
	 */
	private void showRequestPermissions() {
		if (!mConfig.getAgreeRequestPermission()) {
			requestPermissions();
			mConfig.setAgreeRequestPermission(true);
		} else {
			loadSplashAD();
		}
	}

	/**
	 * In forced mode the current grant state is checked first and handled by
	 * mCheckPermissionCheckCallBack. Otherwise the system request is made and its answer arrives
	 * in onRequestPermissionsResult.
	 */
	private void requestPermissions() {
		if (mForceRequestPermission) {
			PermissionUtils.checkMorePermissions(
					this, PERMISSIONS, mCheckPermissionCheckCallBack);
		} else {
			PermissionUtils.requestMorePermissions(
					this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		// Outside forced mode the splash goes ahead whatever was granted; in forced mode the
		// results are checked again and may lead to a dialog instead.
		if (requestCode == LoadingActivity.PERMISSION_REQUEST_CODE) {
			if (mForceRequestPermission) {
				PermissionUtils.onRequestMorePermissionsResult(
						this, PERMISSIONS, mRequestPermissionCheckCallBack);
			} else {
				loadSplashAD();
			}
		}
	}

	/**
	 * Shared permission dialog: button 1 always cancels and finishes, button 2 uses the given
	 * label and action.
	 */
	private void showPermissionsDialog(
			String permissions, int resId, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.request_permission_title)
				.setDialogMessage(permissions)
				.setButton1(R.string.cancel_permission, mCancelListener)
				.setButton2(resId, listener)
				.setDialogCancelable(false)
				.show();
	}

	/**
	 * Only fetches the ad here; it is shown in onADLoaded. When ads are off locally or online, the
	 * main screen opens after DELAY_TIME instead.
	 */
	private void loadSplashAD() {
		if (mDisplayAds && mOnlineDisplayAds) {
			mSplashAD = new SplashAD(
					this, "YOUR_SPLASH_POSITION_ID", this);
			if (mSplashAD != null) {
				mSplashAD.fetchAdOnly();
				LogUtils.i(mTag, mSplashAD.toString());
			}
		} else {
			openMainForDelayed();
		}
	}

	@Override
	public void onADClicked() {
		LogUtils.i(mTag, "onADClicked");
	}

	@Override
	public void onADDismissed() {
		LogUtils.i(mTag, "onADDismissed");
		// Dismissal is the normal exit once an ad has been displayed.
		openMain();
	}

	@Override
	public void onADPresent() {
		LogUtils.i(mTag, "onADPresent");
	}

	@Override
	public void onNoAD(AdError error) {
		LogUtils.i(mTag, "onNoAD\uff0ceCode=" + error.getErrorCode());
		// With no ad, the screen falls back to the same delayed hand-off used when ads are off.
		openMainForDelayed();
	}

	@Override
	public void onADTick(long l) {
		LogUtils.i(mTag, "onADTick:" + l);
	}

	@Override
	public void onADExposure() {
		LogUtils.i(mTag, "onADExposure");
	}

	@Override
	public void onADLoaded(long l) {
		LogUtils.i(mTag, "onADLoaded:" + l);
		// loadSplashAD assigns mSplashAD before calling fetchAdOnly, so the field is set when this
		// callback arrives.
		mSplashAD.showAd(mContainer);
	}

	// back is ignored while the splash screen is shown
	@Override
	public void onBackPressed() {
	}

	private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Consent is stored before continuing, so the next launch skips the dialog.
			mConfig.setAgreePrivacyPolicy(true);
			agreePrivacyPolicy();
		}
	};

	private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Used after the first check in forced mode. A denial that can still be asked shows an allow
	 * dialog; a denial with don't-ask goes straight to a new system request.
	 */
	private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack
			= new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(
					getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(
						message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			PermissionUtils.requestMorePermissions(
					LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	/**
	 * Used after a system request in forced mode. Unlike the check callback, a don't-ask denial
	 * leads to a dialog that sends the user to app settings.
	 */
	private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack
			= new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(
					getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(
						message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			String message = PermissionUtils.getOpenAppPermissionMessage(
					getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(
						message, R.string.open_permission, mOpenListener);
			}
		}
	};

	private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The screen finishes after opening settings, so the app has to be launched again once
			// the permission is granted there.
			PermissionUtils.openAppSetting(LoadingActivity.this);
			finish();
		}
	};

	private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining a permission ends startup.
			finish();
		}
	};

	/**
	 * On the first call (new-user flag unset), 5 points are awarded only if the balance is zero or
	 * less, and the new-user flag is set either way. Later calls award 1 point while the sign-in
	 * award flag reads true. Each successful award shows a toast and calls
	 * setAwardPointsForSignIn.
	 */
	protected void awardPointsForSignIn() {
		if (!mConfig.getAwardPointsForNewUser()) {
			float points = mPointsManager.queryPoints();
			if (points <= 0) {
				if (PointsManager.getInstance().awardPoints(5)) {
					toast(getString(R.string.award_success, String.valueOf(5)));
					mConfig.setAwardPointsForSignIn();
				}
			}
			mConfig.setAwardPointsForNewUser(true);
		} else {
			if (mConfig.getAwardPointsForSignIn()) {
				if (PointsManager.getInstance().awardPoints(1)) {
					toast(getString(R.string.award_success, String.valueOf(1)));
					mConfig.setAwardPointsForSignIn();
				}
			}
		}
	}

	/**
	 * Awards 1 point only while the click-ads flag reads true and the award succeeds, then records
	 * it through setAwardPointsForClickAds.
	 */
	protected void awardPointsForClickAds() {
		if (mConfig.getAwardPointsForClickAds()) {
			if (mPointsManager.awardPoints(1)) {
				toast(getString(R.string.award_success, String.valueOf(1)));
				mConfig.setAwardPointsForClickAds();
			}
		}
	}

	/**
	 * Fetches only the most recently updated visible test (limit 1, newest updatedAt first) and
	 * passes its objectId to mConfig. When mConfig reports a change, the flag is stored and the
	 * local test table is cleared.
	 */
	private void checkUpdatedOfPsychologicalTest() {
		BmobQuery<PsychologicalTest> query = new BmobQuery<>();
		query.addWhereEqualTo("visibility", 1);
		query.order("-updatedAt");
		query.setLimit(1);
		query.findObjects(new FindListener<PsychologicalTest>() {
			@Override
			public void done(List<PsychologicalTest> object, BmobException e) {
				// Errors and empty results leave the local cache untouched.
				if (e != null || object == null || object.size() <= 0) {
					return;
				}
				PsychologicalTest pt = object.get(0);
				if (pt != null) {
					String objectId = pt.getObjectId();
					boolean checked = mConfig.checkPsychologicalTestUpdated(objectId);
					if (checked) {
						mConfig.setUpdatedOfPsychologicalTest(checked);
						deleteAllPsychologicalTest();
					}
				}
			}
		});
	}

	private int deleteAllPsychologicalTest() {
		return LitePal.deleteAll(LocalPsychologicalTest.class);
	}

	/**
	 * Same newest-record check as for psychological tests, applied to news and the local news
	 * table.
	 */
	private void checkUpdatedOfNews() {
		BmobQuery<News> query = new BmobQuery<>();
		query.addWhereEqualTo("visibility", 1);
		query.order("-updatedAt");
		query.setLimit(1);
		query.findObjects(new FindListener<News>() {
			@Override
			public void done(List<News> obj, BmobException e) {
				if (e != null || obj == null || obj.size() <= 0) {
					return;
				}
				News news = obj.get(0);
				if (news != null) {
					String objectId = news.getObjectId();
					boolean checked = mConfig.checkNewsUpdated(objectId);
					if (checked) {
						mConfig.setUpdatedOfNews(checked);
						deleteAllNews();
					}
				}
			}
		});
	}

	private int deleteAllNews() {
		return LitePal.deleteAll(LocalNews.class);
	}

	private void checkUpdatedOfLuck() {
		// A negative id means no constellation is set, so nothing is loaded.
		int id = mConfig.getConstellationId();
		if (id >= 0) {
			boolean full = isFullOfLuck(id);
			String updatedLuck = mConfig.getUpdateLuckVersion();
			String version = NormalUtils.getConfigParams("update_luck_version", null);
			// Reloads when isFullOfLuck is false, when no version was stored, or when the stored
			// version differs from the online one. For example, stored "3" with online "4"
			// reloads, and a missing online version with a stored one also reloads, because
			// equals(null) is false.
			if (!full || updatedLuck == null || !updatedLuck.equals(version)) {
				loadLuckFromBmob(id);
			}
		}
	}

	/**
	 * Builds one key per entry of LuckFragment.LuckParam.CATEGORIES for this constellation and
	 * fetches all matching records in one query.
	 */
	private void loadLuckFromBmob(int id) {
		List<String> list = new ArrayList<>();
		for (int category : LuckFragment.LuckParam.CATEGORIES) {
			list.add(LuckUtils.getKey(getBaseContext(), category, id));
		}

		BmobQuery<Luck> query = new BmobQuery<>();
		query.addWhereContainedIn("key", list);
		query.order("-updatedAt");
		query.findObjects(new FindListener<Luck>() {
			@Override
			public void done(List<Luck> luckList, BmobException e) {
				if (e != null || luckList == null || luckList.size() <= 0) {
					return;
				}
				// Old records are deleted only after a non-empty result, so a failed fetch keeps
				// the previous cache.
				deleteAllLuck();
				insertLuck(luckList);
			}
		});
	}

	/**
	 * Converts each remote record to a local row, saves them all in one batch, then stores the
	 * online version so the version test in checkUpdatedOfLuck matches on the next launch.
	 */
	private void insertLuck(List<Luck> luckList) {
		List<LocalLuck> list = new ArrayList<>();
		for (Luck k : luckList) {
			list.add(new LocalLuck(k));
		}
		LitePal.saveAll(list);
		saveUpdateLuckVersion();
	}

	private int deleteAllLuck() {
		return LitePal.deleteAll(LocalLuck.class);
	}

	private boolean saveUpdateLuckVersion() {
		// Stores whatever the online param holds at save time, which may be null.
		String version = NormalUtils.getConfigParams("update_luck_version", null);
		return mConfig.setUpdateLuckVersion(version);
	}

	/**
	 * Waits DELAY_TIME before opening the main screen, so the splash layout stays visible for that
	 * time.
	 */
	private void openMainForDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openMain();
			}
		}, DELAY_TIME);
	}

	private void openMain() {
		MainActivity.open(LoadingActivity.this);
		// Finishing here removes the splash from the back stack, so pressing back on the main
		// screen does not return to it.
		finish();
	}
}
