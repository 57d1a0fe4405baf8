/*
 * Shows one user's news comments as a paged list loaded from Bmob. The user comes from the
 * "extra_user" argument set through setArguments(User). loadData asks for 20 comments per page,
 * newest update first. ProcessDataTask turns each comment into a NewsCommentWrap in the
 * background, and initData appends the wraps to DataAdapter and advances mPage. Stopping a scroll
 * with the footer in view asks for the next page, guarded by mLoading and mAlsoHasData;
 * refreshData resets paging and empties the adapter before reloading. A hint TextView stands in
 * for the list when there is no network, a load failed or there are no comments.
 */
package net.cybelia.star.fragment;

import android.content.Context;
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
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.NewsCommentWrap;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 显示某个用户的评论
 * 
 */
public class MyNewsCommentFragment extends BaseFragment implements AbsListView.OnScrollListener {
	/**
	 * The user whose comments are listed; it stays null when the fragment has no arguments bundle.
	 */
	private User mUser;

	/**
	 * Kept from onCreateView so the adapter can inflate rows later.
	 */
	private LayoutInflater mLayoutInflater;

	private Context mContext;

	private ListView mListData;

	private TextView mTextHint;

	/**
	 * Inner view of the footer layout; only its visibility is toggled, while mProgress itself
	 * stays attached to the list.
	 */
	private View mFooter;

	private View mProgress;

	private DataAdapter mAdapter;

	/**
	 * Count of pages already appended; the query skips mPage * 20 rows, e.g. with 2 pages loaded
	 * it skips 40.
	 */
	private int mPage = 0;

	// 是否还有更多数据
	private boolean mAlsoHasData = true;

	// Whether a page request is still in progress.
	private boolean mLoading = false;

	private boolean mTranslate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();

		// Arguments are read here, so setArguments(User) must be called before the view is
		// created.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUser = (User) bundle.getSerializable("extra_user");
		}

		View v_layout = mLayoutInflater.inflate(R.layout.fragment_my_comments, container, false);

		// 无评论
		mTextHint = (TextView) v_layout.findViewById(R.id.textHint);
		// 列表内容
		mListData = (ListView) v_layout.findViewById(R.id.listData);

		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);

		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to appear.
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);

		loadData();
		return v_layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Overload that wraps the user in a Bundle under "extra_user", the key onCreateView reads
	 * back.
	 */
	public void setArguments(User user) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_user", user);
		setArguments(bundle);
	}

	/**
	 * Resets paging so the next query starts at the first row, and clears the adapter first so the
	 * reloaded page does not follow stale rows.
	 */
	public void refreshData() {
		mPage = 0;
		mAlsoHasData = true;

		// 刷新数据相当于重新加载，因此清空原有的DATA
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}

		loadData();
	}

	/**
	 * mLoading is set before the asynchronous query; it is cleared in the failure branch below, or
	 * in initData once the rows are processed.
	 */
	private void loadData() {
		if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			mLoading = true;

			BmobQuery<NewsComment> query = new BmobQuery<NewsComment>();
			query.addWhereEqualTo("user", mUser);
			query.order("-updatedAt");
			query.setLimit(20);
			// e.g. mPage 3 skips 60 rows and fetches rows 61 to 80 in descending updatedAt order.
			query.setSkip(mPage * 20);
			// Fetches the related user fields and news object with the same query, so the wraps
			// and the original-article link need no further requests.
			query.include("user.nickname,user.gender,news");
			query.findObjects(new FindListener<NewsComment>() {
				@Override
				public void done(List<NewsComment> data, BmobException e) {
					if (e != null) {
						mLoading = false;
						mFooter.setVisibility(View.GONE);
						// The failure hint replaces only an empty list; if earlier pages are
						// shown, only the footer hides and the rows stay.
						if (mAdapter == null || mAdapter.getCount() == 0) {
							mTextHint.setText(R.string.load_failed);
							mTextHint.setVisibility(View.VISIBLE);
						}
						return;
					}
					processData(data);
				}
			});
		} else {
			// Offline with rows already shown keeps them and hides the hint; offline with nothing
			// shown displays no_network.
			if (mAdapter != null && mAdapter.getCount() != 0) {
				mTextHint.setVisibility(View.GONE);
			} else {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			}

			mFooter.setVisibility(View.GONE);
		}
	}

	// 处理数据
	private void processData(List<NewsComment> data) {
		// ProcessDataTask builds the wraps in doInBackground and hands them to initData from
		// onPostExecute.
		new ProcessDataTask(data).execute();
	}

	// 初始化数据
	private void initData(List<NewsCommentWrap> data) {
		// A full page of 20 leaves mAlsoHasData true so another request may follow; e.g. 20 rows
		// keeps paging, while 7 rows or an empty result stops it. mPage advances only when rows
		// arrive, so a later request asks for the same page again.
		mLoading = false;
		if (!NormalUtils.isEmpty(data)) {
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			mPage++;

			int length = data.size();
			if (length < 20) {
				// 不足一页没有下一页了
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
		} else {
			mAlsoHasData = false;
		}

		// After a full page the footer stays visible and acts as the loading row for the next
		// request.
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
		// getCount includes the footer, so the last position is the footer row and the test passes
		// when the footer is on screen as scrolling stops.
		if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
			// 在滚动状态停止时，检测ListView当前所显示的最后一项的position，
			// 当此position等于最后一项时，表示已经移动到了数据的最后一项
			if (mAlsoHasData && !mLoading) {
				// mPage is advanced in initData once a page has loaded, so the query skips the rows already shown.
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// 处理数据
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
		private List<NewsComment> mSourceData;

		/**
		 * Stays null when the source list is empty, and is passed to initData as is.
		 */
		private List<NewsCommentWrap> mResult;

		public ProcessDataTask(List<NewsComment> data) {
			mSourceData = data;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (!NormalUtils.isEmpty(mSourceData)) {
				mResult = new ArrayList<NewsCommentWrap>();

				NewsCommentWrap wrap;
				for (NewsComment entity : mSourceData) {
					// Null entries are skipped, so the result can hold fewer wraps than the source
					// list.
					if (entity != null) {
						if (mTranslate) {
							entity.translate(mContext);
						}

						User user = entity.getUser();
						String icon = null;
						// The name stored on the comment is the default; a non-empty nickname on
						// the linked user replaces it below.
						String nickname = entity.getUsername();
						String province = entity.getProvince();
						String city = entity.getCity();
						String updatedAt = entity.getUpdatedAt();
						// A comment without an updatedAt value falls back to its publish time
						// before formatting.
						if (TextUtils.isEmpty(updatedAt)) {
							updatedAt = entity.getPublishAt();
						}

						String updated_at = DateTimeUtils.shortDateTime(mContext, updatedAt);
						String where = NormalUtils.getDisplayCity(province, city);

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

						wrap = new NewsCommentWrap(icon, nickname, updated_at, where, entity);
						mResult.add(wrap);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			initData(mResult);
		}
	}

	private class DataAdapter extends BaseAdapter {
		private List<NewsCommentWrap> mAllData = new ArrayList<NewsCommentWrap>();

		/**
		 * Appends rather than replaces, which is how successive pages build up; a null list adds
		 * nothing.
		 */
		public void addAll(List<NewsCommentWrap> data) {
			if (mAllData == null) {
				mAllData = new ArrayList<NewsCommentWrap>();
			}

			if (data != null) {
				mAllData.addAll(data);
			}
		}

		public void clear() {
			mAllData.clear();
		}

		/**
		 * Bounds-checked lookup that returns null out of range; getView then skips binding the
		 * row.
		 */
		public NewsCommentWrap get(int position) {
			if ((mAllData != null) && (position >= 0 && position < mAllData.size())) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if ((mAllData != null) && (position >= 0 && position < mAllData.size())) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because rows have no stable key of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views stored in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_comment_item, parent, false);

				holder = new ViewHolder();
				holder.imageIcon = (CircleImageView) convertView.findViewById(R.id.imageIcon);
				holder.textUser = (TextView) convertView.findViewById(R.id.textUser);
				holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
				holder.textLocation = (TextView) convertView.findViewById(R.id.textLocation);
				holder.textUpdatedAt = (TextView) convertView.findViewById(R.id.textUpdatedAt);
				holder.textOriginal = (TextView) convertView.findViewById(R.id.textOriginal);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NewsCommentWrap wrap = get(position);
			if (wrap != null) {
				String icon = wrap.getIconUrl();
				String nickname = wrap.getDisplayName();
				String content = wrap.getContent();
				String updatedAt = wrap.getDisplayTime();

				if (!TextUtils.isEmpty(content)) {
					// Comment content is rendered as HTML, with not_available when it is empty.
					holder.textContent.setText(Html.fromHtml(content));
				} else {
					holder.textContent.setText(R.string.not_available);
				}

				String region = wrap.getDisplayCity();
				if (!TextUtils.isEmpty(region)) {
					holder.textLocation.setText(region);
					holder.textLocation.setVisibility(View.VISIBLE);
				} else {
					holder.textLocation.setVisibility(View.GONE);
				}

				holder.textUpdatedAt.setText(updatedAt);
				holder.textUser.setText(nickname);

				// VIP authors get pink names and others blue; both branches set the color because
				// a recycled row keeps the old one.
				if (UserUtils.isVip(wrap.getUser())) {
					holder.textUser.setTextColor(getResources().getColor(R.color.pink));
				} else {
					holder.textUser.setTextColor(getResources().getColor(R.color.blue));
				}

				GlideDisplayUtils.display(mContext, holder.imageIcon, icon, R.drawable.ic_user_default, R.drawable.ic_user_default);

				final News news = wrap.getNews();
				// A fresh click listener is set in both branches, so a recycled row never opens
				// the previous row's news; a missing article shows article_deleted and toasts it
				// on tap.
				if (!NormalUtils.isEmpty(news)) {
					String original = getString(R.string.original_format, news.getTitle());
					holder.textOriginal.setText(original);
					holder.textOriginal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReadNewsActivity.open(getActivity(), news);
						}
					});
				} else {
					holder.textOriginal.setText(R.string.article_deleted);
					holder.textOriginal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toast(R.string.article_deleted);
						}
					});
				}
			}

			return convertView;
		}

		private class ViewHolder {
			private CircleImageView imageIcon;

			private TextView textUser;

			private TextView textContent;

			private TextView textLocation;

			private TextView textUpdatedAt;

			private TextView textOriginal;
		}
	}
}
