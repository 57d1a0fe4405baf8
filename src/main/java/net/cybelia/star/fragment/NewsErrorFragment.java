/*
 * Shows the locally stored news error reports, newest reportedAt first, twenty rows per page, and
 * lets the user open or delete each one. Each load is a chain: loadData starts LoadDataTask, which
 * queries LitePal in its background step, then ProcessDataTask runs translate on each row while
 * mTranslate is set, and initData appends the rows to DataAdapter and updates the footer spinner
 * and the empty hint. Scrolling the footer into view at rest requests the next page. mPage,
 * mDeleted and mAlsoHasData hold the paging state: deletions raise mDeleted so later offsets move
 * back, and refreshData resets all three before reloading.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

/**
 * The fragment is its own scroll, click and long-click listener, and all three are registered on
 * mListData in onCreateView.
 */
public class NewsErrorFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mListData;
    private View mFooter;
    private View mProgress;
    private TextView mTextHint;

    private LayoutInflater mLayoutInflater;

    /**
     * Zero-based index of the newest page requested; multiplied by 20 to get the query offset.
     */
    private int mPage = 0;
    /**
     * Rows removed by long-click since the last refresh. They are subtracted from the offset
     * because each deletion moves every later row one place up in the reportedAt order.
     */
    private int mDeleted = 0;
    /**
     * Becomes false once a page comes back with fewer than 20 rows or none, which stops the scroll
     * listener from asking for more until refreshData.
     */
    private boolean mAlsoHasData = true;
    private DataAdapter mAdapter;
    private Context mContext;

    /** 是否需要翻译 */
    private boolean mTranslate = true;

    ///////////////////////////////////////////////////////////////////////////
    // life cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // Base context of the host activity, handed to each item's translate call in
        // ProcessDataTask.
        mContext = getActivity().getBaseContext();
        View rootView = mLayoutInflater.inflate(R.layout.fragment_news, container, false);

        mTextHint = (TextView) rootView.findViewById(R.id.textHint);
        mListData = (ListView) rootView.findViewById(R.id.listData);
        // The progress footer is inflated against the list so that it gets list-row layout params,
        // but it is not attached here; addFooterView attaches it below.
        mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
        // Only this inner view is hidden or shown later; the footer row itself stays in the list.
        mFooter = mProgress.findViewById(R.id.footer);

        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);

        //listview注册翻页监听器
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // The footer sits after the last data row and there is no header, so click positions index
        // mAdapter directly and the footer's position is one past the data.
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

    ///////////////////////////////////////////////////////////////////////////
    // custom method
    ///////////////////////////////////////////////////////////////////////////
    public void refreshData() {

        // All paging state returns to the first page before the list is emptied and reloaded. If
        // mDeleted were left at, say, 3, the page 0 offset would be 0 - 3 = -3.
        mPage = 0;
        mDeleted = 0;
        mAlsoHasData = true;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }
    ///////////////////////////////////////////////////////////////////////////
    // data operation
    ///////////////////////////////////////////////////////////////////////////

    // 获取纠错数据
    private void loadData() {
        // 从数据库中获取数据
        new LoadDataTask().execute();
    }

    // 从数据库加载数据
    private List<LocalNewsError> loadDataFromDatabase(int page) {
        // Page n skips n * 20 rows less those deleted since. For example, page 2 uses offset 40 when
        // nothing was deleted and returns rows 41 to 60.
        return LitePal.order("reportedAt desc")
                .limit(20)
                .offset(page * 20 - mDeleted)
                .find(LocalNewsError.class);
    }

    // 处理数据
    private void processData(List<LocalNewsError> data) {
        new ProcessDataTask(data).execute();
    }

    // 加载数据
    private void initData(List<LocalNewsError> data) {

        if (!NormalUtils.isEmpty(data)) {

            mAdapter.addAll(data);
            mAdapter.notifyDataSetChanged();
            // A short page marks the end. A full page keeps mAlsoHasData true, so when the last
            // page holds exactly 20 rows, one more load runs, comes back empty and lands in the
            // else branch.
            if (data.size() < 20) {
                mAlsoHasData = false;
            } else {
                mAlsoHasData = true;
            }
        } else {

            mAlsoHasData = false;
        }

        // The spinner inside the footer is hidden, but the footer row is not removed; LoadDataTask
        // shows the spinner again on the next load.
        if (!mAlsoHasData && mListData != null) {
            // listview去掉页脚
            mFooter.setVisibility(View.GONE);
        }

        // This tests the whole adapter, not just this page, so an empty later page leaves the rows
        // already shown and keeps the hint hidden.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // user interaction
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // view.getCount() includes the footer row, so the test passes only when scrolling has
        // stopped and the footer is the last visible row.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1
                && mAlsoHasData) {

            // mPage is raised before loadData() because LoadDataTask takes mPage when it is made.
            mPage++;
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {

            // A tap on the footer gives a position one past the data, which get turns into null,
            // so nothing opens.
            LocalNewsError item = mAdapter.get(position);
            if (item != null) {

                // 打开阅读界面
                News news = new News(item);
                // ReadNewsActivity.open takes a News, so one is built from the error record.
                ReadNewsActivity.open(getActivity(), news);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {

            LocalNewsError item = mAdapter.get(position);
            if (item != null) {

                delete(item);
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // database operation
    ///////////////////////////////////////////////////////////////////////////

    // 删除纠错信息
    private void delete(final LocalNewsError item) {
        // Nothing is deleted until the user confirms; cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confirm_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rows are matched by objectId rather than by row id. The returned count
                        // decides which toast is shown.
                        int delete = LitePal.deleteAll(LocalNewsError.class, "objectId = ?", item.getObjectId());
                        if (delete > 0) {

                            toast(R.string.delete_success);
                            // mDeleted grows only when the row was also in the adapter. For
                            // example, after two deletions on page 0, page 1 is read from offset
                            // 20 - 2 = 18, so the two rows that moved up are not skipped.
                            if (mAdapter.remove(item)) {

                                mDeleted++;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {

                            toast(R.string.delete_failure);
                        }
                    }
                })
                .setButton1(R.string.cancel, null)
                .show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // adapter and asynctask
    ///////////////////////////////////////////////////////////////////////////

    private class DataAdapter extends BaseAdapter {

        /**
         * Rows of every page loaded so far, in load order; list position i maps to index i.
         */
        private List<LocalNewsError> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<>();
        }

        /**
         * Each page is appended after the pages before it; a null page adds nothing.
         */
        public void addAll(List<LocalNewsError> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (data != null) {
                mAllData.addAll(data);
            }
        }

        /**
         * List.remove(Object) matches by equals, so the result depends on how LocalNewsError
         * defines equality; true means a row was removed.
         */
        public boolean remove(LocalNewsError item) {

            if (mAllData != null && item != null) {
                return mAllData.remove(item);
            }

            return false;
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Returns null for any out-of-range position, such as the footer's, instead of throwing.
         */
        public LocalNewsError get(int position) {

            if (mAllData != null
                    && position >= 0
                    && position < mAllData.size()) {

                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null
                    && position >= 0
                    && position < mAllData.size()) {

                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an item's id changes when a row above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its TextViews cached in a ViewHolder
            // tag only when there is no convertView to reuse.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.report_error_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
                viewHolder.textOriginal = (TextView) convertView.findViewById(R.id.textOriginal);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            LocalNewsError item = get(position);
            if (item != null) {

                String original = item.getTitle();
                String errortext = item.getReason();


                // Title and reason go through Html.fromHtml, so markup in them is rendered; a null
                // or empty value shows the not_available string instead.
                if (!TextUtils.isEmpty(original)) {
                    viewHolder.textOriginal.setText(Html.fromHtml(original));
                } else {
                    viewHolder.textOriginal.setText(R.string.not_available);
                }


                if (!TextUtils.isEmpty(errortext)) {
                    viewHolder.textContent.setText(Html.fromHtml(errortext));
                } else {
                    viewHolder.textContent.setText(R.string.not_available);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textOriginal;
            private TextView textContent;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<LocalNewsError>> {

        /**
         * The page number is taken when the task is constructed on the UI thread, so the
         * background query uses that page even if mPage changes meanwhile.
         */
        private final int mPageToLoad = mPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each load begins by hiding the empty hint and showing the spinner, undoing what
            // initData may have set after the previous load.
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<LocalNewsError> doInBackground(Void... params) {
            return loadDataFromDatabase(mPageToLoad);
        }

        @Override
        protected void onPostExecute(List<LocalNewsError> original) {
            super.onPostExecute(original);

            processData(original);
        }
    }

    /**
     * This is the second stage of each load: translate is called on the fetched rows in the
     * background step, then the same list goes to initData.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<LocalNewsError> mAllData;

        public ProcessDataTask(List<LocalNewsError> data) {
            mAllData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!NormalUtils.isEmpty(mAllData)) {
                for (LocalNewsError item : mAllData) {

                    if (item != null) {

                        // Null entries are skipped here but stay in the list that initData
                        // receives.
                        if (mTranslate) {
                            item.translate(mContext);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // initData gets the whole list, and its size decides whether more pages follow.
            initData(mAllData);
        }
    }

}
