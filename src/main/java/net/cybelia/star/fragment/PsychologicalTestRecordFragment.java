/*
 * Shows the stored history of read psychological tests as a paged list, newest first, and lets the
 * user open or delete entries. loadData starts LoadDataTask, which reads one page of 20 LitePal
 * rows in the background and turns each row into a PsychologicalTest. It then hands the list to
 * ProcessDataTask, which runs translate on each item before initData appends the page to
 * DataAdapter. mPage, mDeleted and mAlsoHasData are shared paging state: scrolling to the footer
 * advances mPage, deletes raise mDeleted, and refreshData or onCreateView reset all three.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class PsychologicalTestRecordFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    // 当前页
    private int mPage = 0;
    /**
     * Count of rows deleted since paging last restarted. It is subtracted from the query offset so
     * that rows which moved up after a delete are not skipped. For example, after 20 rows are
     * loaded and one is deleted, page 1 starts at offset 19, where the old row 20 now sits.
     */
    private int mDeleted = 0;
    private ListView mListData;
    private TextView mTextHint;
    private DataAdapter mAdapter;
    // 是否还有数据
    private boolean mAlsoHasData = true;
    /**
     * Gates the translate call in ProcessDataTask; it starts true.
     */
    private boolean mTranslate = true;
    private Context mContext;
    private View mProgress;
    /**
     * The part of the progress footer whose visibility shows that more pages may load; the footer
     * row itself stays attached to the list.
     */
    private View mFooter;

    private LayoutInflater mLayoutInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;
        // Base context kept for translation and for loading images in getView.
        mContext = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // onCreateView can run again on the same instance after its view is destroyed, so the
        // counters are reset here as well; stale values would shift the first query's offset.
        mPage = 0;
        mDeleted = 0;
        mAlsoHasData = true;
        // The footer is added before setAdapter, which older Android releases require for ListView
        // footers.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // 初始化加载数据
        loadData();
        return view;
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
     * Clears the shown rows and restarts paging from page 0 with no deletes counted, so the new
     * query offsets start at zero.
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

    private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>> {

        /**
         * Captured when the task is constructed in loadData, so a later mPage++ from scrolling
         * does not change the page this task queries.
         */
        private final int mPageToLoad = mPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<PsychologicalTest> doInBackground(Void... params) {
            // Stays null when the page has no rows; initData handles that like an empty page and
            // ends paging.
            List<PsychologicalTest> allData = null;
            List<PsychologicalTestReadRecord> records = loadDataFromDatabase(mPageToLoad);
            if (!NormalUtils.isEmpty(records)) {
                allData = new ArrayList<PsychologicalTest>();
                for (PsychologicalTestReadRecord record : records) {
                    if (record != null) {
                        PsychologicalTest article = new PsychologicalTest(record);
                        allData.add(article);
                    }
                }
            }
            return allData;
        }

        @Override
        protected void onPostExecute(List<PsychologicalTest> result) {
            super.onPostExecute(result);
            // Rows reach the adapter only after this second background pass has finished
            // translating them.
            processData(result);
        }
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    private List<PsychologicalTestReadRecord> loadDataFromDatabase(int page) {
        // Newest reads come first, 20 rows per page, and page n skips n * 20 rows less those
        // deleted since. For example, with none deleted, page 2 returns rows 40 to 59.
        return LitePal.order("readedAt desc").limit(20).offset(page * 20 - mDeleted).find(PsychologicalTestReadRecord.class);
    }

    private void processData(List<PsychologicalTest> allData) {
        new ProcessDataTask(allData).execute();
    }

    /**
     * Appends one page and decides whether another can exist: a full page of 20 may have a
     * successor, a shorter one cannot. With 35 stored rows, page 0 yields 20 and keeps paging on,
     * and page 1 yields 15, turns it off and hides the spinner. With exactly 40 rows, page 2 comes
     * back empty and ends paging the same way.
     */
    private void initData(List<PsychologicalTest> allData) {
        if (!NormalUtils.isEmpty(allData)) {
            mAdapter.addAll(allData);
            mAdapter.notifyDataSetChanged();
            if (allData.size() < 20) {
                mAlsoHasData = false;
            } else {
                mAlsoHasData = true;
            }
        } else {
            mAlsoHasData = false;
        }
        if (!mAlsoHasData && mListData != null) {
            mFooter.setVisibility(View.GONE);
        }
        // The no-data hint depends on the adapter's total across all loaded pages, not just this
        // page.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The ListView count includes the footer row, so the last visible position equals count -
        // 1 when the footer is on screen. The next page is requested only once scrolling has
        // stopped there.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (mAlsoHasData) {
                mPage++;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Positions past the adapter's data, such as the footer row, make get return null, so
            // tapping the footer does nothing.
            PsychologicalTest item = mAdapter.get(position);
            if (item != null) {
                ReadPsychologicalTestActivity.open(getActivity(), item);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            PsychologicalTest item = mAdapter.get(position);
            if (item != null) {
                delete(item);
            }
        }
        // Returning true consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    private void delete(final PsychologicalTest item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.confirm_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every stored record with the item's objectId; the list row is
                        // removed only when at least one record was deleted.
                        int rowsAffected = LitePal.deleteAll(PsychologicalTestReadRecord.class, "objectId = ?", item.getObjectId());
                        if (rowsAffected > 0) {
                            toast(R.string.delete_success);
                            // List.remove matches by equals; the item passed here is the instance
                            // taken from this adapter. mDeleted grows only when a row actually
                            // left the list, which keeps the next offset in step with what is
                            // shown.
                            if (mAdapter.remove(item)) {
                                mDeleted++;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                })
                .setButton1(R.string.cancel, null).show();
    }

    private class DataAdapter extends BaseAdapter {
        private List<PsychologicalTest> mAllData = new ArrayList<>();

        public DataAdapter() {
        }

        public void addAll(List<PsychologicalTest> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }
            if (data != null) {
                mAllData.addAll(data);
            }
        }

        public boolean remove(PsychologicalTest object) {
            boolean result = false;
            if (mAllData != null && object != null) {
                result = mAllData.remove(object);
            }
            return result;
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Returns null for any position outside the loaded data, including the footer's position.
         */
        public PsychologicalTest get(int position) {
            PsychologicalTest item = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                item = mAllData.get(position);
            }
            return item;
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                item = mAllData.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; they are not stable across deletes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each newly inflated row looks up its views once and stores them in the tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                viewHolder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PsychologicalTest item = get(position);
            if (item != null) {
                String title = item.getTitle();
                String brief = item.getBrief();
                String thumbnail = item.getThumbnail();

                if (!TextUtils.isEmpty(title)) {
                    // Titles and briefs may carry HTML markup, which is rendered through
                    // Html.fromHtml; an empty value shows not_available instead.
                    viewHolder.textTitle.setText(Html.fromHtml(title));
                } else {
                    viewHolder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(brief)) {
                    viewHolder.textDescription.setText(Html.fromHtml(brief));
                } else {
                    viewHolder.textDescription.setText(R.string.not_available);
                }

                // 使用 Glide 加载网络图片
                if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, thumbnail);
                } else {
                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, null);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }

    /**
     * Calls translate on each item of the list it was given, off the UI thread, and then hands
     * that same list to initData on the UI thread.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<PsychologicalTest> mAllData;

        public ProcessDataTask(List<PsychologicalTest> allData) {
            this.mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mAllData)) {
                // 翻译
                for (PsychologicalTest item : mAllData) {
                    if (item != null && mTranslate) {
                        item.translate(mContext);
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
