/*
 * Lists psychological tests for one category, where 0 means all, in pages of 20, preferring the
 * local LitePal cache and falling back to a Bmob query when the cached page is empty and the
 * network is connected. LoadDataTask reads the cache; on fallback, loadDataFromBmob fetches the
 * page and caches it through insertData. Both paths meet in TranslateDataTask, which translates
 * each test, marks read ones from PsychologicalTestReadRecord into mMapOfStatus, and stores the
 * first objectId of the all-categories list in Configuration. initData then appends the tests to
 * the adapter. mLoading is set in onPreExecute and cleared at the end of initData, and it blocks
 * both startLoad and scroll paging in between.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class PsychologicalTestFragment extends BaseFragment
        implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private TextView mTextHint;
    private View mFooter;

    private View mProgress;
    private DataAdapter mAdapter;
    private ListView mListData;
    private Configuration mConfig;

    /**
     * Zero-based page; both the cache offset and the Bmob skip are mPage * 20, so page 2 starts at
     * the 41st test.
     */
    private int mPage = 0;
    /**
     * Read from the "extra_category_id" argument; 0 means no category filter on Bmob, while
     * locally it matches cached rows stored under category 0.
     */
    private int mCategoryId = 0;
    /**
     * Public and 0 unless a caller sets it before the view is built; only the fragment whose
     * category equals it loads on its own, and the others wait for startLoad.
     */
    public int mFirstCategoryId = 0;
    private boolean mLoading = false;
    private boolean mAlsoHasData = true;
    /**
     * Maps objectId to read; entries are only ever put as true, from read records and from clicks.
     */
    private HashMap<String, Boolean> mMapOfStatus = null;
    /**
     * Counts tests translated since the last startLoad; only the first one, at index 0, is saved
     * to Configuration, and only for category 0.
     */
    private int mIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;

        View root = inflater.inflate(R.layout.fragment_news, container, false);

        mContext = getActivity().getBaseContext();

        // 初始化配置.
        mConfig = Configuration.getInstance(mContext);

        mTextHint = (TextView) root.findViewById(R.id.textHint);

        mListData = (ListView) root.findViewById(R.id.listData);
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);

        mListData.setOnScrollListener(this);
        mListData.setOnItemClickListener(this);
        mAdapter = new DataAdapter();
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getInt("extra_category_id", 0);
        }

        mMapOfStatus = new HashMap<String, Boolean>();

        // The initial load runs only for the matching category; any other category shows an empty
        // list until startLoad is called.
        if (mCategoryId == mFirstCategoryId) {
            startLoad();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the id under the same key that onCreateView reads; Fragment.setArguments must be
     * called before the fragment is added.
     */
    public void setArguments(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("extra_category_id", categoryId);
        setArguments(args);
    }

    public void startLoad() {
        // Ignored while a load is running; otherwise it resets the page, the index and the read
        // map so page 0's first test is recorded again, then clears the adapter and loads.
        if (!mLoading) {
            mIndex = 0;
            mPage = 0;
            mAlsoHasData = true;
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (mMapOfStatus != null) {
                mMapOfStatus.clear();
            }
            loadData();
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    /**
     * Asks Bmob for visible tests only (visibility 1), filtered by category when it is above 0,
     * newest updatedAt first.
     */
    private void loadDataFromBmob(int categoryId, int page) {
        BmobQuery<PsychologicalTest> query = new BmobQuery<PsychologicalTest>();
        query.addWhereEqualTo("visibility", 1);
        if (categoryId > 0) {
            query.addWhereEqualTo("category", categoryId);
        }
        query.order("-updatedAt");
        query.setLimit(20);
        query.setSkip(page * 20);
        // The callback does not check e; a null or empty list is skipped by insertData and then
        // ends paging in initData.
        query.findObjects(new FindListener<PsychologicalTest>() {
            @Override
            public void done(List<PsychologicalTest> tests, BmobException e) {
                // Caches under mCategoryId, so an all-categories fetch is stored as category 0 and
                // the next local read for category 0 finds it.
                insertData(mCategoryId, tests);
                translateData(tests);
            }
        });
    }

    /**
     * 处理从Bmob或者数据库中取回的数据
     */
    private void translateData(List<PsychologicalTest> tests) {
        new TranslateDataTask(tests).execute();
    }

    /**
     * A full page of 20 keeps paging on, while fewer, or null from an empty cache while offline,
     * ends it.
     */
    private void initData(List<PsychologicalTest> tests) {
        if (!NormalUtils.isEmpty(tests)) {
            mAdapter.addAll(tests);
            mAdapter.notifyDataSetChanged();
            if (tests.size() < 20) {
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

        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        } else {
            mTextHint.setVisibility(View.GONE);
        }

        // Cleared last, so a new load can start only after the adapter and hint are updated.
        mLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PsychologicalTest psychologicalTest = mAdapter.get(position);
        if (psychologicalTest != null) {
            //设置文字颜色为灰色, 表示此文已读.
            if (view.getTag() != null) {
                ((DataAdapter.ViewHolder) view.getTag()).textTitle.setTextColor(getResources().getColor(R.color.gray));
            }
            mMapOfStatus.put(psychologicalTest.getObjectId(), true);
            ReadPsychologicalTestActivity.open(getActivity(), psychologicalTest);
        }
    }

    /**
     * Null entries are skipped and the batch is saved in one saveAll call; an empty or null list
     * writes nothing.
     */
    private void insertData(int categoryId, List<PsychologicalTest> tests) {
        if (!NormalUtils.isEmpty(tests)) {
            List<LocalPsychologicalTest> result = new ArrayList<LocalPsychologicalTest>();
            for (PsychologicalTest psychologicalTest : tests) {
                if (psychologicalTest != null) {
                    result.add(new LocalPsychologicalTest(psychologicalTest, categoryId));
                }
            }
            LitePal.saveAll(result);
        }
    }

    private List<PsychologicalTest> loadDataFromDatabase(int categoryId, int page) {
        // The category is bound as a string argument; the query runs on the background thread of
        // LoadDataTask.
        List<LocalPsychologicalTest> allData = LitePal.where("category = ?", String.valueOf(categoryId))
                .order("updatedAt desc")
                .limit(20)
                .offset(page * 20)
                .find(LocalPsychologicalTest.class);
        List<PsychologicalTest> result = null;

        // Returns null rather than an empty list when no rows match, which is what triggers the
        // Bmob fallback.
        if (!NormalUtils.isEmpty(allData)) {
            result = new ArrayList<PsychologicalTest>();
            for (LocalPsychologicalTest localPsychologicalTest : allData) {
                if (localPsychologicalTest != null) {
                    PsychologicalTest psychologicalTest = new PsychologicalTest(localPsychologicalTest);
                    result.add(psychologicalTest);
                }
            }
        }

        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            // The !mLoading check stops repeated idle events at the footer from starting
            // overlapping loads or skipping pages.
            if (mAlsoHasData && !mLoading) {
                mPage++;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Protected so onItemClick can cast the row tag to its ViewHolder.
     */
    protected class DataAdapter extends BaseAdapter {

        private List<PsychologicalTest> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<PsychologicalTest>();
        }

        public void addAll(List<PsychologicalTest> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalTest>();
            }

            if (data != null) {
                mAllData.addAll(data);
            }
        }

        public void add(PsychologicalTest psychologicalTest) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalTest>();
            }

            if (psychologicalTest != null) {
                mAllData.add(psychologicalTest);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        public PsychologicalTest get(int i) {
            PsychologicalTest result = null;
            if (mAllData != null && i >= 0 && i < mAllData.size()) {
                result = mAllData.get(i);
            }

            return result;
        }

        /**
         * Returns the removed test, or null when the index is out of range.
         */
        public PsychologicalTest remove(int i) {
            PsychologicalTest result = null;
            if (mAllData != null && i >= 0 && i < mAllData.size()) {
                result = mAllData.remove(i);
            }

            return result;
        }

        @Override
        public int getCount() {
            int result = 0;
            if (mAllData != null) {
                result = mAllData.size();
            }

            return result;
        }

        @Override
        public Object getItem(int i) {
            Object result = null;
            if (mAllData != null && i >= 0 && i < mAllData.size()) {
                result = mAllData.get(i);
            }

            return result;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.news_item, viewGroup, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) view.findViewById(R.id.textTitle);
                holder.textDescription = (TextView) view.findViewById(R.id.textDescription);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PsychologicalTest psychologicalTest = get(i);

            if (psychologicalTest != null) {
                String title = psychologicalTest.getTitle();
                String description = psychologicalTest.getBrief();
                String icon = psychologicalTest.getThumbnail();

                if (!TextUtils.isEmpty(title)) {
                    holder.textTitle.setText(Html.fromHtml(title));
                } else {
                    holder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(description)) {
                    holder.textDescription.setText(Html.fromHtml(description));
                } else {
                    holder.textDescription.setText(R.string.not_available);
                }

                //设置文字颜色为灰色, 表示已读的文章.
                Boolean isRead = mMapOfStatus.get(psychologicalTest.getObjectId());
                // The else branch resets the color, because a recycled row may still be grey from
                // an earlier read test.
                if (isRead != null && isRead) {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.default_content_text_color));
                }

                // A null URL is still passed when there is no thumbnail or display is off, so the
                // recycled image view is always handed to the loader.
                if (!TextUtils.isEmpty(icon) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, icon);
                } else {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, null);
                }
            }

            return view;
        }

        protected class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
            mLoading = true;
        }

        @Override
        protected List<PsychologicalTest> doInBackground(Void... voids) {
            // Reads mPage when the background step runs rather than when the task is created.
            return loadDataFromDatabase(mCategoryId, mPage);
        }

        @Override
        protected void onPostExecute(List<PsychologicalTest> tests) {
            super.onPostExecute(tests);
            // Bmob is queried only when the cache page is empty and the network is connected;
            // otherwise even a null result goes through translation to initData, which stops
            // paging.
            if (NetworkUtils.isConnected(mContext) && NormalUtils.isEmpty(tests)) {
                loadDataFromBmob(mCategoryId, mPage);
            } else {
                translateData(tests);
            }
        }
    }

    private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {

        private List<PsychologicalTest> mAllData;

        public TranslateDataTask(List<PsychologicalTest> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (PsychologicalTest psychologicalTest : mAllData) {
                    if (psychologicalTest != null) {
                        psychologicalTest.translate(mContext);
                        // A test counts as read when any read record has its objectId; tests
                        // without a record get no map entry and render in the default color.
                        boolean isRead = LitePal.isExist(PsychologicalTestReadRecord.class, "objectId = ?", psychologicalTest.getObjectId());
                        if (isRead) {
                            mMapOfStatus.put(psychologicalTest.getObjectId(), isRead);
                        }

                        //记录全部分类中第一条的objectId.
                        if (mIndex == 0 && mCategoryId == 0) {
                            String objectId = psychologicalTest.getObjectId();
                            mConfig.setPsychologicalTestUpdated(objectId);
                        }
                        mIndex++;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after translation and read marking, so getView sees the final text and read
            // state.
            initData(mAllData);
        }
    }
}
