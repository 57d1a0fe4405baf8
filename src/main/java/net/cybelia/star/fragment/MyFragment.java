/*
 * Builds the account screen: it inflates a user header plus a menu of tappable rows, decides which
 * rows are visible from a config parameter and static flags on BaseActivity, and sends every tap
 * through one onClick that opens the matching activity. The header shows the current Bmob user's
 * nickname, username and avatar, or login prompts when nobody is logged in. It is redrawn whenever
 * the string "event_update_user_data" is posted on the default EventBus. The subscription is made
 * in init, called from onCreateView, and removed in onDestroyView. Header, comments, order and
 * block-ads taps send a logged-out user to LoginActivity instead.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;

import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.ErrorsActivity;
import net.cybelia.star.activity.FavoritesActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MyAppsActivity;
import net.cybelia.star.activity.MyCommentsActivity;
import net.cybelia.star.activity.OrderActivity;
import net.cybelia.star.activity.ReadRecordActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.activity.VipActivity;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	// 设定是否显示用户界面
	private boolean mDisplayUserModule = true;

	/**
	 * Base context of the host activity, set in onCreateView and used only for loading the avatar
	 * in initUser.
	 */
	private Context mContext;

	private View mGroupUser;

	private CircleImageView mImageUser;

	private TextView mTextNickName;

	private TextView mTextUserName;

	private View mGroupLikeApp;

	private View mGroupFeedback;

	private View mGroupRecommendApps;

	private View mGroupReadRecord;

	private View mGroupFavorites;

	private View mGroupSettings;

	private View mGroupComments;

	private View mGroupOrder;

	private View mGroupReportError;

	private View mGroupBlockAds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_my, viewgroup, false);

		mGroupUser = view.findViewById(R.id.groupUser);
		mImageUser = (CircleImageView) view.findViewById(R.id.imageUser);
		mTextNickName = (TextView) view.findViewById(R.id.textNickName);
		mTextUserName = (TextView) view.findViewById(R.id.textUserName);

		mGroupFeedback = view.findViewById(R.id.groupFeedback);
		mGroupLikeApp = view.findViewById(R.id.groupLikeApp);
		mGroupRecommendApps = view.findViewById(R.id.groupRecommendApps);
		mGroupSettings = view.findViewById(R.id.groupSettings);
		mGroupReadRecord = view.findViewById(R.id.groupReadRecord);
		mGroupFavorites = view.findViewById(R.id.groupFavorites);
		mGroupComments = view.findViewById(R.id.groupComments);
		mGroupOrder = view.findViewById(R.id.groupOrder);
		mGroupReportError = view.findViewById(R.id.groupReportError);
		mGroupBlockAds = view.findViewById(R.id.groupBlockAds);

		// Read before init, because init uses this flag to show or hide the header, comments,
		// order and block-ads rows; true is passed as the fallback value.
		mDisplayUserModule = NormalUtils.getConfigParams("display_user_module", true);

		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		mGroupUser.setOnClickListener(this);
		mGroupFeedback.setOnClickListener(this);
		mGroupLikeApp.setOnClickListener(this);
		mGroupRecommendApps.setOnClickListener(this);
		mGroupSettings.setOnClickListener(this);
		mGroupReadRecord.setOnClickListener(this);
		mGroupFavorites.setOnClickListener(this);
		mGroupComments.setOnClickListener(this);
		mGroupOrder.setOnClickListener(this);
		mGroupReportError.setOnClickListener(this);
		mGroupBlockAds.setOnClickListener(this);

		// The recommend-apps row needs both the online ad switch and the compile-time constant,
		// e.g. ads on but DISPLAY_RECOMMEND_APPS false hides it.
		if (BaseActivity.mOnlineDisplayAds && Constants.DISPLAY_RECOMMEND_APPS) {
			mGroupRecommendApps.setVisibility(View.VISIBLE);
		} else {
			mGroupRecommendApps.setVisibility(View.GONE);
		}

		// All four flags must be true, so hiding the user module also hides this row even when the
		// VIP and ad flags are on; onClick requires a login for this row.
		if (BaseActivity.mDisplayVip && BaseActivity.mOnlineDisplayAds && BaseActivity.mDisplayDelayAds
				&& mDisplayUserModule) {
			mGroupBlockAds.setVisibility(View.VISIBLE);
		} else {
			mGroupBlockAds.setVisibility(View.GONE);
		}

		// The header, comments and order rows share one switch because each of them works with the
		// logged-in account.
		if (mDisplayUserModule) {
			mGroupUser.setVisibility(View.VISIBLE);
			mGroupComments.setVisibility(View.VISIBLE);
			mGroupOrder.setVisibility(View.VISIBLE);
		} else {
			mGroupUser.setVisibility(View.GONE);
			mGroupComments.setVisibility(View.GONE);
			mGroupOrder.setVisibility(View.GONE);
		}

		initUser();

		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus calls this method on the main thread for posted String events because of its method
	 * name; any string other than "event_update_user_data" is ignored.
	 */
	public void onEventMainThread(String str_event) {
		if ("event_update_user_data".equals(str_event)) {
			initUser();
		}
	}

	/**
	 * Fetches the current user on every call instead of caching it, so a refresh event shows fresh
	 * data. icon_url stays null when logged out or when the user has no icon, and is passed on
	 * with ic_user_default as both drawable arguments.
	 */
	private void initUser() {
		User user = User.getCurrentUser(User.class);
		boolean isLogin = UserUtils.isLogin(user);

		String icon_url = null;
		if (isLogin) {
			BmobFile icon = user.getIcon();
			if (icon != null) {
				icon_url = icon.getUrl();
			}

			// Both branches set the color because the same TextView keeps the color from an
			// earlier call, e.g. a VIP user who then logs out.
			if (UserUtils.isVip(user)) {
				mTextNickName.setTextColor(getResources().getColor(R.color.vip_text_color));
			} else {
				mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
			}

			String nickname = user.getNickname();
			String username = user.getUsername();

			mTextNickName.setText(nickname);
			mTextUserName.setText(username);
		} else {
			mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
			mTextNickName.setText(R.string.login_now);
			mTextUserName.setText(R.string.app_target);
		}

		GlideDisplayUtils.display(mContext, mImageUser, icon_url, R.drawable.ic_user_default, R.drawable.ic_user_default);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the stored fields, so each branch handles exactly
		// one of the rows given this listener in init.
		if (v == mGroupFeedback) {
			NormalUtils.openFeedback(getActivity());
		} else if (v == mGroupReadRecord) {
			ReadRecordActivity.open(getActivity());
		} else if (v == mGroupFavorites) {
			FavoritesActivity.open(getActivity());
		} else if (v == mGroupComments) {
			// Login is checked again at tap time, not taken from the header, because the session
			// can change after initUser ran.
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				MyCommentsActivity.open(getActivity());
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupLikeApp) {
			NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.star");
		} else if (v == mGroupRecommendApps) {
			MyAppsActivity.open(getActivity());
		} else if (v == mGroupSettings) {
			SettingsActivity.open(getActivity());
		} else if (v == mGroupUser) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				UserActivity.open(getActivity());
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupOrder) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				// The order screen is the only target that receives the user object itself.
				OrderActivity.open(getActivity(), user);
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupReportError) {
			ErrorsActivity.open(getActivity());
		} else if (v == mGroupBlockAds) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				VipActivity.open(getActivity());
			} else {
				LoginActivity.open(getActivity());
			}
		}
	}
}
