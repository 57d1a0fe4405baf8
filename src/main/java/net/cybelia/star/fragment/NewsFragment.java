/*
 * Shows a paged list of news. Each 20-item page is read from the local LitePal store first; when
 * that page is empty and the device is online, the page is fetched from Bmob instead and saved
 * locally. A load runs LoadDataTask, then either the Bmob query or TranslateDataTask, and always
 * ends in initData, which appends to DataAdapter on the UI thread and updates the footer, the hint
 * and the flags. mPage, mAlsoHasData and mLoading decide when scrolling to the footer fetches
 * another page. A connectivity receiver restarts loading when the network returns and the list is
 * still empty, and mMapOfStatus, filled from read records and clicks, decides which titles are
 * drawn gray.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class NewsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private ListView mListData;

    private TextView mTextHint;

    private View mProgress;

    private View mFooter;

    private DataAdapter mAdapter;

    /**
     * Zero-based page index; page n covers rows n*20 to n*20+19, so page 2 starts at offset 40.
     */
    private int mPage = 0;

    /**
     * Cleared once a page comes back with fewer than 20 items or none, which hides the footer and
     * stops loading on scroll.
     */
    private boolean mAlsoHasData = true;

    /**
     * Read status keyed by news objectId; only true values are stored, so a missing key means
     * unread. It is created in onCreateView and is null before the view exists.
     */
    private HashMap<String, Boolean> mMapOfStatus = null;

    /**
     * Set by initData when the adapter ends up empty; the connectivity receiver reloads only in
     * that state.
     */
    private boolean mEmpty = false;

    /**
     * True from loadData until initData runs, so a scroll or a reconnect does not start a second
     * load while one is still running.
     */
    private boolean mLoading = false;

    /**
     * Counts the items translated since the last startLoad; only the item seen at count zero, the
     * first of page zero, is reported to mConfig.
     */
    private int mIndex = 0;

    private Configuration mConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = mLayoutInflater.inflate(R.layout.fragment_news, container, false);
        mContext = getActivity().getBaseContext();
        mConfig = Configuration.getInstance(mContext);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        // The progress row becomes a list footer, so ListView.getCount includes it and the scroll
        // check can tell when it is on screen.
        mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnItemClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // Connectivity changes are received through the base context, and the same context
        // unregisters the receiver in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);

        // The map must exist before startLoad, because TranslateDataTask writes to it.
        mMapOfStatus = new HashMap<>();

        startLoad();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restarts from page zero: it resets the counters and flags, empties the adapter and the read
     * map, then loads. The null checks skip the adapter and the map when this is called before
     * onCreateView has created them.
     */
    public void startLoad() {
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

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reload only when the network is up now, the last load left the list empty, and
            // nothing is loading.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isConnected(context) && mEmpty && !mLoading) {
                    startLoad();
                }
            }
        }
    };

    private void loadData() {
        // The flag is raised before the task starts, so the scroll and connectivity checks see it
        // at once.
        mLoading = true;
        new LoadDataTask().execute();
    }

    /**
     * Asks Bmob for one page of visible news (visibility 1), newest update first, 20 per page;
     * page 1 skips 20 and takes the next 20. The listener saves the result locally, then passes it
     * to translation even when it is null or empty, so initData still runs and clears mLoading.
     */
    private void loadDataFromBmob(int page) {
        BmobQuery<News> query = new BmobQuery<News>();
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt");
        query.setLimit(20);
        query.setSkip(page * 20);
        query.findObjects(new FindListener<News>() {

            @Override
            public void done(List<News> data, BmobException e) {
                insertData(data);
                translateData(data);
            }
        });
    }

    private void translateData(List<News> data) {
        new TranslateDataTask(data).execute();
    }

    /**
     * Runs on the UI thread at the end of every load. A full page of 20 keeps mAlsoHasData true,
     * while 13 items or none mark the end and hide the footer. The no_data hint and mEmpty depend
     * on the whole adapter being empty, not just this page.
     */
    private void initData(List<News> data) {
        mLoading = false;
        if (!NormalUtils.isEmpty(data)) {
            mAdapter.addAll(data);
            mAdapter.notifyDataSetChanged();
            if (data.size() < 20) {
                mAlsoHasData = false;
            } else {
                mAlsoHasData = true;
            }
        } else {
            mAlsoHasData = false;
        }
        if (!mAlsoHasData) {
            if (mListData != null) {
                mFooter.setVisibility(View.GONE);
            }
        }
        if (mAdapter != null) {
            if (mAdapter.getCount() != 0) {
                mTextHint.setVisibility(View.GONE);
                mEmpty = false;
            } else {
                mTextHint.setVisibility(View.VISIBLE);
                mTextHint.setText(R.string.no_data);
                mEmpty = true;
            }
        } else {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
            mEmpty = true;
        }
    }

    /**
     * Reads the current page from the local store in the background; the result decides whether
     * Bmob is asked.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<News>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
	    mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<News> doInBackground(Void... args) {
            return loadDataFromDatabase(mPage);
        }

        @Override
        protected void onPostExecute(List<News> data) {
            super.onPostExecute(data);
            // Bmob is queried only for a page missing locally while online; otherwise even a null
            // local result goes to translation, so the load still ends in initData.
            if (NetworkUtils.isConnected(mContext) && NormalUtils.isEmpty(data)) {
                loadDataFromBmob(mPage);
            } else {
                translateData(data);
            }
        }
    }

    /**
     * Translates each item and collects its read flag in the background, before the items reach
     * the adapter.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {
        private List<News> mAllData;

        public TranslateDataTask(List<News> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... args) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (News news : mAllData) {
                    if (news != null) {
                        news.translate(mContext);
                        // Only records that exist are put in the map, so unread items stay absent
                        // rather than being stored as false.
                        boolean exist = LitePal.isExist(NewsReadRecord.class, "objectId = ?",
                                news.getObjectId());
                        if (exist) {
                            mMapOfStatus.put(news.getObjectId(), exist);
                        }
                        // Items arrive newest first, so the first item after startLoad is the
                        // newest, and its objectId is stored through setNewsUpdated.
                        if (mIndex == 0) {
                            String objectId = news.getObjectId();
                            mConfig.setNewsUpdated(objectId);
                        }
                        mIndex++;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            super.onPostExecute(data);
            // onPostExecute runs on the UI thread, where the adapter may be changed.
            initData(mAllData);
        }
    }

    /**
     * Maps one page of local rows, newest update first, to News objects; it returns null rather
     * than an empty list when the page has no rows.
     */
    private List<News> loadDataFromDatabase(int page) {
        List<LocalNews> localNewsList = LitePal.order("updatedAt desc").limit(20)
                .offset(page * 20).find(LocalNews.class);
        List<News> newsList = null;
        if (!NormalUtils.isEmpty(localNewsList)) {
            newsList = new ArrayList<News>();
            for (LocalNews localNews : localNewsList) {
                if (localNews != null) {
                    newsList.add(new News(localNews));
                }
            }
        }
        return newsList;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // When scrolling stops with the last row (the footer) in view, more pages may exist
            // and no load is running, the next page is fetched.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAlsoHasData && !mLoading) {
                mPage++;
                loadData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so position maps straight to the adapter index; a tap on the
        // footer gets null and is ignored.
        News news = mAdapter.get(position);
        if (news != null) {
	    // The tapped title turns gray at once instead of waiting for getView to redraw the row.
	    if (view.getTag() != null) {
                DataAdapter.ViewHolder holder = (DataAdapter.ViewHolder) view.getTag();
                holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
	    }
            // Records the read status so that redrawn or recycled rows for this item keep the gray
            // title.
            mMapOfStatus.put(news.getObjectId(), true);
            ReadNewsActivity.open(getActivity(), news);
        }
    }

    /**
     * Holds the loaded pages in load order; get and getItem return null for an index out of range
     * instead of throwing.
     */
    protected class DataAdapter extends BaseAdapter {
        private List<News> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<News>();
        }

        public void addAll(List<News> list) {
            if (mAllData == null) {
                mAllData = new ArrayList<News>();
            }
            if (list != null) {
                mAllData.addAll(list);
 	    }
        }

        public void add(News news) {
            if (mAllData == null) {
                mAllData = new ArrayList<News>();
            }
            if (news != null) {
                mAllData.add(news);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        public News get(int index) {
            if (mAllData != null && index >= 0 && index < mAllData.size()) {
                return mAllData.get(index);
            }
            return null;
        }

        public News remove(int index) {
            if (mAllData != null && index >= 0 && index < mAllData.size()) {
                return mAllData.remove(index);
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
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new row stores its ViewHolder as its tag, and a recycled row
            // reads it back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            News news = get(position);
            if (news != null) {
                String title = news.getTitle();
                String brief = news.getBrief();;
                String thumbnail = news.getThumbnail();
                // Title and brief are rendered as HTML; an empty value shows the not_available
                // text.
                if (!TextUtils.isEmpty(title)) {
                    holder.textTitle.setText(Html.fromHtml(title));
                } else {
                    holder.textTitle.setText(R.string.not_available);
                }
                if (!TextUtils.isEmpty(brief)) {
                    holder.textDescription.setText(Html.fromHtml(brief));
                } else {
                    holder.textDescription.setText(R.string.not_available);
                }
                // Both colors are set explicitly, because a recycled row may still carry the color
                // of another item.
                Boolean status = mMapOfStatus.get(news.getObjectId());
                if (status != null && status) {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.default_content_text_color));
                }
                // The image loads only when a thumbnail exists and NormalUtils.displayImage allows
                // it; otherwise display is called with null instead of leaving the recycled image
                // view untouched.
                if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, thumbnail);
                } else {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, null);
                }
            }
            return convertView;
        }

        protected class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }

    /**
     * Converts fetched News into LocalNews rows and saves them in one batch, so the next load of
     * that page comes from the local store; null or empty input saves nothing.
     */
    private void insertData(List<News> data) {
        if (!NormalUtils.isEmpty(data)) {
            List<LocalNews> localNewsList = new ArrayList<LocalNews>();
            for (News news : data) {
                if (news != null) {
                    localNewsList.add(new LocalNews(news));
                }
            }
            LitePal.saveAll(localNewsList);
        }
    }
}
