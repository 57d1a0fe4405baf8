/*
 * Shows one user's order forms from Bmob in a list that loads twenty rows at a time, most recently
 * updated first. onCreateView reads the user and jump flag from the arguments, builds the list
 * with a progress footer, and loads the first page. When the list stops scrolling with its last
 * row in view, the next page is fetched. Each page passes through ProcessDataTask and then
 * initData, which appends the rows and advances mPage. A long press deletes a form on the server,
 * and mDeleted keeps later skip offsets aligned after the list shifts up.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.OrderDetailsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class OrderFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * mPage counts pages appended since the last reset and mDeleted counts rows removed since
	 * then; together they set the query's skip offset.
	 */
	private int mPage = 0;
	private int mDeleted = 0;
	/**
	 * Together these gate onScrollStateChanged: a fetch starts only while more rows are expected
	 * and none is in flight.
	 */
	private boolean mAlsoHasData = true;
	private boolean mLoading = false;

	private User mUser;
	/**
	 * mJump decides whether tapping a row opens the detail screen; mTranslate is never changed
	 * here, so every fetched form is translated.
	 */
	private boolean mJump = false;
	private boolean mTranslate = true;
	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private DataAdapter mAdapter;
	private ListView mListData;
	private View mFooter;
	private View mProgress;
	private TextView mTextHint;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = this.getActivity().getBaseContext();
		mLayoutInflater = layoutInflater;

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Keys match setArguments(User, boolean); with no arguments, mUser stays null and
			// mJump stays false.
			mUser = (User) bundle.getSerializable("extra_user");
			mJump = bundle.getBoolean("extra_jump", false);
		}

		View rootView = layoutInflater.inflate(R.layout.fragment_order, container, false);

		mTextHint = (TextView) rootView.findViewById(R.id.textHint);
		mListData = (ListView) rootView.findViewById(R.id.listData);
		mProgress = layoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
		// The footer row stays in the list for good; only this inner view is shown or hidden to
		// act as the loading spinner.
		mFooter = mProgress.findViewById(R.id.footer);
		mListData.setOnItemClickListener(this);
		mListData.setOnItemLongClickListener(this);
		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		// The footer is added before setAdapter, which older Android versions require.
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);

		loadData();

		return rootView;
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
	 * Writes the same keys that onCreateView reads, so it must be called before the view is
	 * created.
	 */
	public void setArguments(User user, boolean jump) {
		Bundle args = new Bundle();
		args.putSerializable("extra_user", user);
		args.putBoolean("extra_jump", jump);
		setArguments(args);
	}

	/**
	 * Zeroing the counters makes the next query skip no rows and rebuild the list from the top.
	 */
	public void refreshData() {
		mPage = 0;
		mDeleted = 0;
		mAlsoHasData = true;

		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}

		loadData();
	}

	private void loadData() {
		// When offline, rows already shown stay visible and the no_network hint appears only on an
		// empty list; mLoading is left as it was.
		if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			// Set before the asynchronous query so scroll events cannot start a second request for
			// the same page.
			mLoading = true;

			BmobQuery<OrderForm> query = new BmobQuery<OrderForm>();
			// Only this user's orders are fetched, and include makes each row carry its full vip
			// object rather than just a pointer.
			query.addWhereEqualTo("user", mUser);
			query.include("vip");
			// 按照更新时间降序查询
			query.order("-updatedAt");
			query.setLimit(20);
			// Skip is page times page size less the rows deleted since, so page 2 skips 40 rows and
			// returns rows 41 to 60 when none was deleted. The 20 here must match the size check in
			// initData.
			query.setSkip(20 * mPage - mDeleted);
			query.findObjects(new FindListener<OrderForm>() {
				@Override
				public void done(List<OrderForm> data, BmobException e) {
					// Clearing mLoading without advancing mPage lets a later scroll retry the same
					// page; the failure text replaces the list only when nothing is shown.
					if (e != null) {
						mLoading = false;
						mFooter.setVisibility(View.GONE);
						if (mAdapter == null || mAdapter.getCount() == 0) {
							mTextHint.setText(R.string.load_failed);
							mTextHint.setVisibility(View.VISIBLE);
						}
						return;
					}
					// mLoading stays true here until initData runs after translation.
					processData(data);
				}
			});
		} else {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setVisibility(View.GONE);
			}

			mFooter.setVisibility(View.GONE);
		}
	}

	private void processData(List<OrderForm> data) {
		new ProcessDataTask(data).execute();
	}

	private void initData(List<OrderForm> data) {
		mLoading = false;
		// A null or empty result means no more rows and leaves mPage unchanged.
		boolean refresh = !NormalUtils.isEmpty(data);

		if (refresh) {
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			mPage++;

			// A full page of 20 rows means more may follow; for example, a page of 7 rows ends
			// paging, hides the footer and stops scroll fetches.
			if (data.size() < 20) {
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
		} else {
			mAlsoHasData = false;
		}

		// While more data is expected the footer stays visible as the load-more spinner.
		if ((!mAlsoHasData) && (mListData != null)) {
			mFooter.setVisibility(View.GONE);
		}

		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_data);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// view.getCount includes the footer row, so with 20 orders the count is 21 and a load
		// starts once position 20, the footer, is visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {

			if (mAlsoHasData && !mLoading) {
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping the footer gives a position equal to the adapter's size, so get returns null and
		// the tap is ignored.
		final OrderForm data = mAdapter.get(position);
		if (data != null && mJump) {
			OrderDetailsActivity.open(getActivity(), data);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		final OrderForm data = mAdapter.get(position);
		if (data != null) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setDialogTitle(R.string.friend_hint);
			dialog.setDialogMessage(R.string.confirm_delete);
			dialog.setButton1(R.string.cancel, null);
			dialog.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Only the objectId is sent, through a fresh OrderForm instance.
					new OrderForm().delete(data.getObjectId(), new UpdateListener() {

						@Override
						public void done(BmobException e) {
							if (e == null) {
								// mDeleted grows only when the row was actually in the list; for
								// example, after two pages and one deletion the next skip is 39,
								// so the row that moved up is not missed.
								if (mAdapter.remove(data)) {
									mDeleted++;
									mAdapter.notifyDataSetChanged();
								}

								toast(R.string.delete_success);
							} else {
								toast(R.string.delete_failure);
							}
						}
					});
				}
			});
			dialog.show();
		}

		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	/**
	 * The backing list is created on the first addAll; until then every method treats the adapter
	 * as empty, and out-of-range positions give null.
	 */
	private class DataAdapter extends BaseAdapter {

		private List<OrderForm> mAllData;

		public boolean addAll(List<OrderForm> data) {

			if (mAllData == null) {
				mAllData = new ArrayList<OrderForm>();
			}

			if (data != null) {
				return mAllData.addAll(data);
			}

			return false;
		}

		public boolean remove(OrderForm data) {

			if (mAllData != null && data != null) {
				// List.remove matches by OrderForm.equals and drops only the first match.
				return mAllData.remove(data);
			}

			return false;
		}

		public OrderForm get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		public void clear() {
			if (mAllData != null) {
				mAllData.clear();
			}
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

			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions and shift whenever a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;

			// New rows are inflated once and cache their TextViews in a ViewHolder tag; recycled
			// rows reuse it.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.order_item, parent, false);

				holder = new ViewHolder();
				holder.textName = (TextView) view.findViewById(R.id.textName);
				holder.textBrief = (TextView) view.findViewById(R.id.textBrief);
				holder.textMoney = (TextView) view.findViewById(R.id.textMoney);
				holder.textState = (TextView) view.findViewById(R.id.textState);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final OrderForm data = get(position);
			if (data != null) {
				holder.textName.setText(data.getName());
				holder.textBrief.setText(data.getDescript());
				holder.textMoney.setText(getString(R.string.rmb_format, String.valueOf(data.getMoney())));
				// Paid orders show in green and unpaid ones in pink.
				if (data.getIsPay()) {
					holder.textState.setText(R.string.already_payment);
					holder.textState.setTextColor(getResources().getColor(R.color.green));
				} else {
					holder.textState.setText(R.string.no_payment);
					holder.textState.setTextColor(getResources().getColor(R.color.pink));
				}
			}

			return view;
		}

		private class ViewHolder {
			private TextView textName;
			private TextView textBrief;
			private TextView textMoney;
			private TextView textState;
		}
	}

	/**
	 * Runs translate on each non-null form in doInBackground, then hands the same list to initData
	 * in onPostExecute, where the views are updated.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

		private List<OrderForm> mAllData;

		public ProcessDataTask(List<OrderForm> data) {
			mAllData = data;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!NormalUtils.isEmpty(mAllData)) {
				for (OrderForm form : mAllData) {
					if (form != null && mTranslate) {
						form.translate(mContext);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			initData(mAllData);
		}
	}
}
