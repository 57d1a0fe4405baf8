/*
 * Shows one category of articles as a paged list that loads 50-item pages one at a time as the
 * user scrolls to the bottom. Each page is fetched in a background task, which first reads the
 * content-provider cache and falls back to SinaBlogUtils. A freshly fetched page replaces that
 * page's cached rows, and the reported total is saved under a per-category settings key. The
 * fields mPage, mMaxPage, mAlsoHasData and mIsLoading carry the paging state between scroll
 * events, the task and its completion. Tapping a row opens ReadTestActivity with that article.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.fragment.app.Fragment;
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
import net.cybelia.star.activity.ReadTestActivity;
import net.cybelia.star.data.ArticleData;
import net.cybelia.star.data.ArticleList;
import net.cybelia.star.provider.LuckyColumn;
import net.cybelia.star.provider.LuckyColumn.PsychologicalTest;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.SettingsUtils;
import net.cybelia.star.util.SinaBlogUtils;

public class TestFragment extends Fragment implements AbsListView.OnScrollListener {
    public static final int MAX_COUNT_PAGE = 50;
    public static final String CATEGORY_ID = "category_id";
    public static final String HAS_NEW_UPDATE = "has_new_update";

    private TextView mTextHint;
    private ListView mListNews;
    private View mProgress;

    /**
     * Paging state is reset in onCreateView, because a recreated view gets a new adapter and must
     * start again from page 1.
     */
    private int mPage = 1;
    /**
     * Derived in doInBackground from the total count; stays 0 until the first page arrives.
     */
    private int mMaxPage = 0;
    private int mCategoryId = 0;
    private boolean mHasStartLoad = false;
    /**
     * Turns false once a page comes back shorter than MAX_COUNT_PAGE or empty, which stops further
     * loads and removes the footer.
     */
    private boolean mAlsoHasData = true;
    private boolean mHasNewUpdate = false;
    /**
     * Set in loadData and cleared in onPostExecute, so a scroll event never starts a second task
     * while one is running.
     */
    private boolean mIsLoading = false;

    private ArticleListAdapter mArticleAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);

        mTextHint = (TextView)view.findViewById(R.id.textHint);
        
        mListNews = (ListView) view.findViewById(R.id.listNews);
        // The progress footer is the list's last row while more pages may exist.
        mProgress = inflater.inflate(R.layout.custom_progress_black, mListNews, false);
        mArticleAdapter = new ArticleListAdapter(getActivity());
        mPage = 1;
        mMaxPage = 0;
        mAlsoHasData = true;
        mHasStartLoad = false;

        mListNews.setOnScrollListener(this);
        // The footer is added before setAdapter, which older ListView versions require.
        mListNews.addFooterView(mProgress);
        mListNews.setAdapter(mArticleAdapter);
        mListNews.setOnItemClickListener(onItemClickListener);

        Bundle data = getArguments();
        if (data != null) {
            mCategoryId     = data.getInt(CATEGORY_ID, 0);
            mHasNewUpdate   = data.getBoolean(HAS_NEW_UPDATE, false);
        }

        // 判断是否需要先激活数据
        if(mCategoryId == 0) {
            startLoadData();
        }

        return view;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // getCount includes the footer, so the last visible position equals count - 1 only
            // when the footer row is on screen. mPage is checked against mMaxPage before it is
            // incremented.
            if ((view.getLastVisiblePosition() == view.getCount() - 1) && (mPage <= mMaxPage)
                    && mAlsoHasData && !mIsLoading) {
                mPage++;
                loadData();
            }
            break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Runs the first load at most once per created view. Category 0 calls this itself in
     * onCreateView; other categories wait for a caller, which can check isStartLoadData.
     */
    public void startLoadData() {
        if(!mHasStartLoad) {
            loadData();
            mHasStartLoad = true;
        }
    }

    public boolean isStartLoadData() {
        return mHasStartLoad;
    }

    private void loadData() {
        mIsLoading = true;
        new LoadDataAsyncTask().execute();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on the footer row has position equal to the article count, so get returns
            // null and nothing is opened.
            ArticleData article = mArticleAdapter.get(position);
            if(article != null) {
                Intent intent = new Intent(TestFragment.this.getActivity(), ReadTestActivity.class);
                intent.putExtra("data", article);
                startActivity(intent);
            }
        }
    };

    public class ArticleListAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView textTitle;
        }

        /**
         * Rows are only appended, one page after another, so list position equals adapter
         * position.
         */
        private ArrayList<ArticleData> articles;
        private Context mContext;
        private LayoutInflater layoutInflater;

        public ArticleListAdapter(Context context) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);

            articles = new ArrayList<ArticleData>();
        }

        public void add(List<ArticleData> collection) {
            if(articles == null)
            {
                articles = new ArrayList<ArticleData>();
            }

            if (collection != null)
            {
                articles.addAll(collection);
            }
        }

        public void add(ArticleData article) {
            if(articles == null)
            {
                articles = new ArrayList<ArticleData>();
            }

            if (article != null)
            {
                articles.add(article);
            }
        }

        /**
         * Replaces the list rather than emptying it; callers still need notifyDataSetChanged.
         */
        public void clear() {
            articles = new ArrayList<ArticleData>();
        }

        public ArticleData get(int position) {
            if (articles != null && position >= 0 && position < articles.size()) {
                return articles.get(position);
            } else {
                return null;
            }
        }

        public ArticleData delete(int position) {
            if (articles != null && position >= 0 && position < articles.size()) {
                return articles.remove(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return articles != null ? articles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (articles != null && position >= 0 && position < articles.size()) {
                return articles.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift if delete removes an earlier row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.test_item, parent, false);
                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ArticleData article = get(position);

            if (article != null) {
                String title = article.title;
                // Non-empty titles are parsed as HTML markup; a null or empty title is set as-is,
                // because parsing would gain nothing.
                if(!TextUtils.isEmpty(title))
                {
                    holder.textTitle.setText(Html.fromHtml(title));
                }
                else
                {
                    holder.textTitle.setText(title);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches one fetched page. It saves the reported total under the category key, then inserts
     * every non-null article tagged with pageIndex in one batch. Null or empty input, or a
     * detached fragment, writes nothing. Batch failures are only printed.
     */
    private void insertArticles(int categoryId, int pageIndex, ArticleList lists) {
        Activity activity = getActivity();
        if (lists == null || lists.size() <= 0 || activity == null) {
            return;
        }

        String key = getKey(categoryId);
        int total = lists.getCount();
        SettingsUtils.putInt(activity.getContentResolver(), key, total);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<ArticleData> list = lists.getList();
        for(ArticleData article: list) {
            if(article != null) {
                ContentValues values = article.toValues(pageIndex);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(PsychologicalTest.CONTENT_URI)
                        .withValues(values)
                        .build();
                operations.add(operation);
            }
        }

        try {
            activity.getContentResolver().applyBatch(LuckyColumn.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the category's saved total and every cached row for this page and category. Returns
     * the number of rows deleted, or 0 when the fragment is detached.
     */
    private int deleteArticles(int categoryId, int pageIndex) {
        int result = 0;
        Activity activity = getActivity();
        if (activity != null) {
            String key = getKey(categoryId);
            SettingsUtils.removeKey(activity.getContentResolver(), key);

            String where = PsychologicalTest.PAGE + " = ? AND "
                    + PsychologicalTest.CATEGORY_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(pageIndex),
                    String.valueOf(categoryId)
            };

            result = activity.getContentResolver().delete(PsychologicalTest.CONTENT_URI, where, selectionArgs);
        }
        return result;
    }

    /**
     * Reads one cached page ordered by the provider's default sort. The total defaults to -1 when
     * no key was saved. Any exception while querying or reading leaves the rows read so far.
     * Returns null only when the fragment is detached.
     */
    private ArticleList getArticles(int categoryId, int pageIndex) {
        ArticleList result = null;
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ArticleData> list = null;
            String key = getKey(categoryId);
            int total = SettingsUtils.getInt(activity.getContentResolver(), key, -1);

            String selection = PsychologicalTest.PAGE + " = ? AND "
                    + PsychologicalTest.CATEGORY_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(pageIndex),
                    String.valueOf(categoryId)
            };
            Cursor cursor = null;
            try
            {
                list = new ArrayList<ArticleData>();
                cursor = activity.getContentResolver().query(PsychologicalTest.CONTENT_URI,
                        null, selection, selectionArgs, PsychologicalTest.DEFAULT_SORT_ORDER);
                while (cursor.moveToNext()) {
                    ArticleData article = new ArticleData(cursor);
                    list.add(article);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            result = new ArticleList(list, total);
        }
        return result;
    }

    /**
     * Example: categoryId 7 gives "category_id_7".
     */
    private String getKey(int categoryId) {
        return "category_id" + "_" + categoryId;
    }

    public class LoadDataAsyncTask extends AbstractAsyncTask<Void, ArticleList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArticleList doInBackground(Void... params) {
            ArticleList result = null;
            Activity activity = getActivity();
            if(activity != null) {
                boolean needStore = false;
                boolean hasNetwork = NetworkUtils.hasNetwork(activity);
                // The cache is read when offline or when no update is flagged. Otherwise it is
                // skipped, so the page is fetched again.
                if(!hasNetwork || !mHasNewUpdate) {
                    result = getArticles(mCategoryId, mPage);
                }

                if(result == null || result.size() <= 0) {
                    needStore = true;
                    result = SinaBlogUtils.getArticleList(mCategoryId, mPage);
                }

                if(result != null && result.size() > 0) {
                    int total = result.getCount();
                    // Example: a total of 120 gives (119 / 50) + 1 = 3 pages; a total of 50 gives
                    // 1.
                    mMaxPage = (total - 1) / MAX_COUNT_PAGE + 1;

                    if(needStore) {
                        // Deleting first means a refetched page replaces its old rows instead of
                        // adding duplicates.
                        deleteArticles(mCategoryId, mPage);
                        insertArticles(mCategoryId, mPage, result);
                    }

                    // Called after storing, so the cache holds the list as it was before
                    // translate.
                    result.translate(activity);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArticleList result) {
            super.onPostExecute(result);
            mIsLoading = false;

            if (result != null && result.size() > 0) {
                List<ArticleData> list = result.getList();
                mArticleAdapter.add(list);
                mArticleAdapter.notifyDataSetChanged();
                mTextHint.setVisibility(View.GONE);

                // A page shorter than the page size is taken as the last one.
                if(result.size() < MAX_COUNT_PAGE) {
                    mAlsoHasData = false;
                }
            } else {
                // The "no data" hint is shown only if nothing has been loaded yet; a failed later
                // page leaves the existing rows visible.
                if((mArticleAdapter == null || mArticleAdapter.getCount() == 0) && mTextHint != null) {
                    mTextHint.setVisibility(View.VISIBLE);
                    mTextHint.setText(R.string.no_data);
                }

                mAlsoHasData = false;
            }

            if(!mAlsoHasData && mListNews != null) {
                mListNews.removeFooterView(mProgress);
            }
        }
    }
}
