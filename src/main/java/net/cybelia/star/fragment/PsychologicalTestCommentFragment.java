/*
 * Shows one psychological test's comments in a paged list backed by Bmob queries. onCreateView
 * reads the arguments, sets up the list with a progress footer, registers the new-comment receiver
 * and calls loadData for the first page. loadData asks for 20 comments at offset mPage*20 and
 * passes the result to ProcessDataTask. That task builds a PsychologicalCommentWrap per comment
 * with a display name, icon URL, time and place, then hands the list to initData, which appends it
 * and decides whether more pages exist. Reaching the footer while scrolling calls loadData again,
 * guarded by mLoading and mAlsoHasData, and mTextHint reports empty, failed or offline states.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 显示某个心理测试的评论
 *
 * In preview mode (embedded under the test) only the first page is shown; otherwise the list
 * pages on by 20 as it is scrolled. A comment just sent (broadcast
 * "net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS" with a PsychologicalCommentWrap under
 * "extra_comment") is put at the top.
 */
public class PsychologicalTestCommentFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * Used both as the receiver's filter and as its action check, so a sender must use exactly
	 * this string.
	 */
	public static final String ACTION_UPDATE_COMMENT = "net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS";

	/**
	 * Null without arguments; loadData then shows the no-comments hint and sends no query.
	 */
	private PsychologicalTest mTest;

	// 是否只显示第一页
	private boolean mPreview = false;

	private LayoutInflater mLayoutInflater;

	/**
	 * Base context of the host activity. The same object must register and unregister the
	 * receiver.
	 */
	private Context mContext;

	private ListView mListData;

	private TextView mTextHint;

	/**
	 * mProgress is the footer row attached to the list, and mFooter is the inner view that is
	 * toggled, so the footer row itself never leaves the list.
	 */
	private View mFooter;

	private View mProgress;

	private DataAdapter mAdapter;

	/**
	 * Pages appended so far, raised only by a non-empty page. After three full pages it is 3, and
	 * the next query skips 60 rows.
	 */
	private int mPage = 0;

	// 是否还有更多数据
	private boolean mAlsoHasData = true;

	// 是否正在加载一页
	private boolean mLoading = false;

	/**
	 * When true, each comment is passed to translate before it is wrapped.
	 */
	private boolean mTranslate = false;

	/**
	 * Inserts a just-sent comment at row 0 and hides the hint, since the list now has a row.
	 * Intents without a PsychologicalCommentWrap extra are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UPDATE_COMMENT.equals(intent.getAction())) {
				Object extra = intent.getSerializableExtra("extra_comment");
				if (extra instanceof PsychologicalCommentWrap && mAdapter != null) {
					mAdapter.addFirst((PsychologicalCommentWrap) extra);
					mAdapter.notifyDataSetChanged();
					mTextHint.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();

		// With no arguments, mTest stays null and mPreview stays false.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTest = (PsychologicalTest) bundle.getSerializable("extra_test");
			mPreview = bundle.getBoolean("extra_preview", false);
		}

		View v_layout = mLayoutInflater.inflate(R.layout.fragment_my_comments, container, false);

		mTextHint = (TextView) v_layout.findViewById(R.id.textHint);
		mListData = (ListView) v_layout.findViewById(R.id.listData);

		// Inflated with the list as parent for layout params but not attached; addFooterView
		// attaches it.
		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);

		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		// The footer goes in before setAdapter, the order older ListView versions require.
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);

		// Only this app sends the action, so the receiver is not exported.
		IntentFilter filter = new IntentFilter(ACTION_UPDATE_COMMENT);
		// Android 13+ uses RECEIVER_NOT_EXPORTED to keep out other apps' broadcasts. Older
		// versions accept only senders holding the given permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter, Constants.PERMISSION_OWN_BROADCAST, null);
		}

		loadData();
		return v_layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so each view lifetime registers the receiver
		// exactly once.
		mContext.unregisterReceiver(mReceiver);
	}

	/**
	 * @param test    the test whose comments are listed
	 * @param preview true to show the first page only (embedded under the test)
	 */
	public void setArguments(PsychologicalTest test, boolean preview) {
		// The keys must match those read in onCreateView. Fragment.setArguments refuses a call
		// after the fragment's state is saved.
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_test", test);
		bundle.putBoolean("extra_preview", preview);
		setArguments(bundle);
	}

	private void loadData() {
		// initData(null) marks the end of the data and shows the no-comments hint.
		if (mTest == null) {
			initData(null);
		} else if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			// The footer spinner is shown while the page loads.
			mFooter.setVisibility(View.VISIBLE);

			BmobQuery<PsychologicalComment> query = new BmobQuery<PsychologicalComment>();
			query.addWhereEqualTo(PsychologicalComment.COLUMN_TEST, mTest);
			query.order(PsychologicalComment.DEFAULT_DESC_ORDER);
			query.setLimit(20);
			// This size of 20 must agree with the size test in initData. Example: with mPage at 2,
			// the query skips 40 rows and asks for rows 41 to 60.
			query.setSkip(mPage * 20);
			query.include(PsychologicalComment.INCLUDE_FIELD_NAME);
			// Set before the async call so a scroll cannot start a second query for the same page.
			mLoading = true;
			query.findObjects(new FindListener<PsychologicalComment>() {
				@Override
				public void done(List<PsychologicalComment> data, BmobException e) {
					// mPage is not advanced, so a later scroll retries the same page. Loaded rows
					// stay visible, and the failure hint appears only over an empty list.
					if (e != null) {
						mLoading = false;
						mFooter.setVisibility(View.GONE);
						if (mAdapter == null || mAdapter.getCount() == 0) {
							mTextHint.setText(R.string.load_failed);
							mTextHint.setVisibility(View.VISIBLE);
						}
						return;
					}
					// mLoading stays true until ProcessDataTask reaches initData, which clears it.
					processData(data);
				}
			});
		} else {
			// Offline: loaded rows stay and only an empty list gets the hint. mAlsoHasData is left
			// as it was, so a later scroll tries again.
			if (mAdapter != null && mAdapter.getCount() != 0) {
				mTextHint.setVisibility(View.GONE);
			} else {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			}
			mFooter.setVisibility(View.GONE);
		}
	}

	private void processData(List<PsychologicalComment> data) {
		new ProcessDataTask(data).execute();
	}

	private void initData(List<PsychologicalCommentWrap> data) {
		// Cleared first, so every path, including null data, permits the next load.
		mLoading = false;
		// Example: a full page of 20 leaves more to load, while 7 wraps, or null, ends paging.
		if (!NormalUtils.isEmpty(data)) {
			mPage++;
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			// A short page is the last one; preview mode never asks for a second page.
			mAlsoHasData = !mPreview && data.size() >= 20;
		} else {
			mAlsoHasData = false;
		}

		// The footer stays visible only while another page may still arrive.
		if (!mAlsoHasData && mListData != null) {
			mFooter.setVisibility(View.GONE);
		}

		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_comments);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row, so it is the footer that must be the last visible row.
		// With 40 comments the count is 41 and the check needs position 40, met only once
		// scrolling has stopped.
		if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
			if (mAlsoHasData && !mLoading) {
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Builds the display wraps in doInBackground. mResult stays null for a null or empty page,
	 * which initData reads as the end.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
		private List<PsychologicalComment> mSourceData;

		private List<PsychologicalCommentWrap> mResult;

		public ProcessDataTask(List<PsychologicalComment> data) {
			mSourceData = data;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (!NormalUtils.isEmpty(mSourceData)) {
				mResult = new ArrayList<PsychologicalCommentWrap>();
				for (PsychologicalComment entity : mSourceData) {
					if (entity != null) {
						if (mTranslate) {
							entity.translate(mContext);
						}

						User user = entity.getUser();
						String icon = null;
						String nickname = entity.getUsername();
						String updatedAt = entity.getUpdatedAt();
						// Uses the publish time when no update time is set.
						if (TextUtils.isEmpty(updatedAt)) {
							updatedAt = entity.getPublishAt();
						}
						String time = DateTimeUtils.shortDateTime(mContext, updatedAt);
						String where = NormalUtils.getDisplayCity(entity.getProvince(), entity.getCity());

						// A non-empty nickname from the user overrides the comment's stored
						// username. Without an icon file, icon stays null and the row shows the
						// default image.
						if (user != null) {
							BmobFile file = user.getIcon();
							if (file != null) {
								icon = file.getUrl();
							}
							String nick = user.getNickname();
							if (!TextUtils.isEmpty(nick)) {
								nickname = nick;
							}
						}

						// Null entries are skipped, so mResult may hold fewer items than the
						// source page.
						mResult.add(new PsychologicalCommentWrap(icon, nickname, time, where, entity));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// initData appends the wraps, clears mLoading and updates the footer and hint.
			initData(mResult);
		}
	}

	private class DataAdapter extends BaseAdapter {
		/**
		 * Every loaded wrap in display order. Comments from the receiver are inserted at index 0,
		 * ahead of the paged ones.
		 */
		private List<PsychologicalCommentWrap> mAllData = new ArrayList<PsychologicalCommentWrap>();

		public void addAll(List<PsychologicalCommentWrap> data) {
			if (data != null) {
				mAllData.addAll(data);
			}
		}

		public void addFirst(PsychologicalCommentWrap wrap) {
			mAllData.add(0, wrap);
		}

		public PsychologicalCommentWrap get(int position) {
			// Out-of-range positions return null, and getView then leaves the row unbound.
			if (position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return mAllData.size();
		}

		@Override
		public Object getItem(int position) {
			return get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so they shift whenever addFirst inserts a row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused row
			// reads that tag back.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_comment_item, parent, false);

				holder = new ViewHolder();
				holder.imageIcon = (CircleImageView) convertView.findViewById(R.id.imageIcon);
				holder.textUser = (TextView) convertView.findViewById(R.id.textUser);
				holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
				holder.textLocation = (TextView) convertView.findViewById(R.id.textLocation);
				holder.textUpdatedAt = (TextView) convertView.findViewById(R.id.textUpdatedAt);
				// The test is the one on screen, so no "original" link is shown.
				convertView.findViewById(R.id.textOriginal).setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PsychologicalCommentWrap wrap = get(position);
			if (wrap != null) {
				String content = wrap.getContent();
				if (!TextUtils.isEmpty(content)) {
					// Content is rendered as HTML; empty content shows the not-available text
					// instead.
					holder.textContent.setText(Html.fromHtml(content));
				} else {
					holder.textContent.setText(R.string.not_available);
				}

				String region = wrap.getDisplayCity();
				// Location is hidden when empty and made visible again on a recycled row that has
				// one.
				if (!TextUtils.isEmpty(region)) {
					holder.textLocation.setText(region);
					holder.textLocation.setVisibility(View.VISIBLE);
				} else {
					holder.textLocation.setVisibility(View.GONE);
				}

				holder.textUpdatedAt.setText(wrap.getDisplayTime());
				holder.textUser.setText(wrap.getDisplayName());

				// Both branches set a color, because a recycled row would otherwise keep the
				// previous row's color.
				if (UserUtils.isVip(wrap.getUser())) {
					holder.textUser.setTextColor(getResources().getColor(R.color.pink));
				} else {
					holder.textUser.setTextColor(getResources().getColor(R.color.blue));
				}

				// The default image serves as both placeholder and error image, which also covers
				// a null icon URL.
				GlideDisplayUtils.display(mContext, holder.imageIcon, wrap.getIconUrl(), R.drawable.ic_user_default, R.drawable.ic_user_default);
			}

			return convertView;
		}

		private class ViewHolder {
			private CircleImageView imageIcon;

			private TextView textUser;

			private TextView textContent;

			private TextView textLocation;

			private TextView textUpdatedAt;
		}
	}
}
