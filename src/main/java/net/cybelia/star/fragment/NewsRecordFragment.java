/*
 * Lists the user's read-history records, newest read first, in pages of 20 loaded from LitePal.
 * LoadDataTask reads a page and turns each NewsReadRecord into a News, ProcessDataTask translates
 * the items in the background, and initData appends them to DataAdapter and updates the footer and
 * the hint. Tapping an entry opens it in the reader, and a long press asks for confirmation before
 * its record is deleted. mDeleted counts deletions since the last refresh and pulls later page
 * offsets back, so removing rows does not make the next page skip entries.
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

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class NewsRecordFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private ListView mListData;

    private TextView mTextHint;

    private View mProgress;

    private View mFooter;

    private DataAdapter mAdapter;

    private int mPage = 0;
    /**
     * Rows deleted since the last refresh. For example, after pages 0 and 1 show 40 rows and 2 are
     * deleted, page 2 uses offset 40 - 2 = 38, which is where the 41st original row now sits.
     */
    private int mDeleted = 0;

    /**
     * Cleared when a page returns fewer than 20 records or none; scroll loading then stops and the
     * footer is hidden.
     */
    private boolean mAlsoHasData = true;

    /**
     * ProcessDataTask translates items only while this is set.
     */
    private boolean mTranslate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContext = getActivity().getBaseContext();
        View view = mLayoutInflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnItemClickListener(this);
	mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // Paging state is reset each time the view is created, the same way refreshData resets it.
        mPage = 0;
        mDeleted = 0;
        mAlsoHasData = true;
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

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
     * Restarts from the first page: it clears the counters, empties the adapter and loads again;
     * the adapter check covers a call made before onCreateView.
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
        new LoadDataTask().execute();
    }

    private void processData(List<News> data) {
        new ProcessDataTask(data).execute();
    }

    /**
     * Runs on the UI thread after processing. A full page of 20 keeps scroll loading on, while 7
     * records or none end it and hide the footer; the no_data hint shows only when the whole
     * adapter is empty.
     */
    private void initData(List<News> data) {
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
        if (mAdapter != null && mAdapter.getCount() != 0) {
	    mTextHint.setVisibility(View.GONE);
        } else {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<News>> {
        /**
         * Set when the task is constructed on the UI thread, so the page is fixed before
         * doInBackground runs, even if mPage changes in the meantime.
         */
        private final int mPageToLoad = mPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<News> doInBackground(Void... args) {
            List<NewsReadRecord> records = loadDataFromDatabase(mPageToLoad);
            List<News> newsList = null;
            // A null or empty record list yields null, which ProcessDataTask and initData treat as
            // no data.
            if (!NormalUtils.isEmpty(records)) {
                newsList = new ArrayList<News>();
                for (NewsReadRecord record : records) {
                    if (record != null) {
                        newsList.add(new News(record));
                    }
                }
            }
            return newsList;
        }

        @Override
        protected void onPostExecute(List<News> data) {
            super.onPostExecute(data);
            processData(data);
        }
    }

    /**
     * Translates each loaded item off the UI thread, then hands the list to initData.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<News> mAllData;

        public ProcessDataTask(List<News> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... args) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (News news : mAllData) {
                    if (news != null && mTranslate) {
                        news.translate(mContext);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            super.onPostExecute(data);
            initData(mAllData);
        }
    }

    /**
     * Page 3 skips 60 rows, less those deleted since, and returns at most 20.
     */
    private List<NewsReadRecord> loadDataFromDatabase(int page) {
        return LitePal.order("readedAt desc").limit(20).offset(page * 20 - mDeleted)
                .find(NewsReadRecord.class);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // When scrolling stops with the last row (the footer) in view and more records may
            // exist, the next page is requested.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAlsoHasData) {
                mPage++;
                loadData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight to adapter indexes; the footer position gets null and is ignored.
        if (mAdapter != null) {
            News news = mAdapter.get(position);
            if (news != null) {
                ReadNewsActivity.open(getActivity(), news);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	if (mAdapter != null) {
            News news = mAdapter.get(position);
            if (news != null) {
		delete(news);
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * Holds the loaded entries in order; get and getItem return null for an index out of range.
     */
    private class DataAdapter extends BaseAdapter {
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
		    
        /**
         * Uses List.remove(Object), so it matches by News.equals and reports whether anything was
         * removed.
         */
        public boolean remove(News news) {
            if (mAllData != null && news != null) {
	        return mAllData.remove(news);
	    }
	    return false;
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
            // Rows are reused through the ViewHolder stored as the view's tag.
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
                // Title and brief are rendered as HTML; an empty value shows not_available.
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
                // The thumbnail loads only if it is present and NormalUtils.displayImage allows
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

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }

    /**
     * Asks for confirmation first; only the ok button deletes, and cancel just closes the dialog.
     */
    private void delete(final News news) {
    	new AlertDialog.Builder(getActivity())
		    .setDialogTitle(R.string.friend_hint)
			.setDialogMessage(R.string.confirm_delete)
			.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                     // Deletes every read record with this objectId; a count above zero counts as
                     // success.
                     if (LitePal.deleteAll(NewsReadRecord.class, "objectId = ?", 
			     news.getObjectId()) > 0) {
                         toast(R.string.delete_success);
			 // mDeleted rises only when the entry also left the adapter, so the offset shift
			 // counts the list entries removed after a successful delete.
			 if (mAdapter.remove(news)) {
                             mDeleted++;
                             mAdapter.notifyDataSetChanged();
			 }
                     } else {
                         toast(R.string.delete_failure);
                     }
                }
			}).setButton1(R.string.cancel, null).show();
    }
}
