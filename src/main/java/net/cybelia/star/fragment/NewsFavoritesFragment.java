/*
 * Shows the user's favorite news, newest favoredAt first, twenty per page, and lets the user open
 * an entry in the reader or delete it. Each load runs in stages: LoadDataTask queries LitePal for
 * a page of NewsFavorites and converts each row to News in its background step, ProcessDataTask
 * then runs translate on the News items while mTranslate is set, and initData appends them to
 * DataAdapter and updates the footer spinner and empty hint. Scrolling the footer into view at
 * rest loads the next page. mPage, mDeleted and mAlsoHasData are the paging state: deletions raise
 * mDeleted so later offsets shift back, and refreshData clears all three.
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
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

/**
 * The fragment handles scrolling, clicks and long clicks itself; onCreateView registers it for all
 * three on mListData.
 */
public class NewsFavoritesFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mListData;
    private View mFooter;
    private View mProgress;
    private TextView mTextHint;

    private LayoutInflater mLayoutInflater;

    /**
     * Zero-based number of the last page asked for; page n reads from offset n * 20 less mDeleted.
     */
    private int mPage = 0;
    /**
     * Favorites deleted since the last refresh, each of which moves the later rows in the
     * favoredAt order up by one.
     */
    private int mDeleted = 0;
    /**
     * Cleared when a page returns fewer than 20 items or none, so the scroll listener stops
     * loading until refreshData.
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
        // Base context of the host activity, used for translation and for image loading.
        mContext = getActivity().getBaseContext();
        View rootView = mLayoutInflater.inflate(R.layout.fragment_news, container, false);

        mTextHint = (TextView) rootView.findViewById(R.id.textHint);
        mListData = (ListView) rootView.findViewById(R.id.listData);
        // Inflated with the list as parent for list-row layout params but left unattached until
        // addFooterView below.
        mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
        // The spinner view that is toggled; the footer row around it is never removed.
        mFooter = mProgress.findViewById(R.id.footer);

        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);

        //listview注册翻页监听器
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // With one footer and no header, click positions index mAdapter directly, and the footer
        // sits one position past the data.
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

        // Paging restarts from page 0 before the list is emptied and reloaded. Keeping an old
        // mDeleted of 2 would give page 0 an offset of -2.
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

    // 获取新闻数据
    private void loadData() {
        // 从数据库中获取数据
        new LoadDataTask().execute();
    }

    // 从数据库加载数据
    private List<NewsFavorites> loadDataFromDatabase(int page) {
        // Pages are blocks of 20 ordered by favoredAt, shifted back by the rows deleted since the
        // last refresh. Page 3 starts at offset 60 when nothing was deleted.
        return LitePal.order("favoredAt desc")
                .limit(20)
                .offset(page * 20 - mDeleted)
                .find(NewsFavorites.class);
    }

    // 处理数据
    private void processData(List<News> data) {
        new ProcessDataTask(data).execute();
    }

    // 加载数据
    private void initData(List<News> data) {

        if (!NormalUtils.isEmpty(data)) {

            mAdapter.addAll(data);
            mAdapter.notifyDataSetChanged();
            // Fewer than 20 items means the table is exhausted. A full page keeps loading enabled,
            // so a last page of exactly 20 triggers one more load that returns nothing and reaches
            // the else branch.
            if (data.size() < 20) {
                mAlsoHasData = false;
            } else {
                mAlsoHasData = true;
            }
        } else {

            mAlsoHasData = false;
        }

        // The spinner is hidden instead of removing the footer, and LoadDataTask shows it again
        // before the next query.
        if (!mAlsoHasData && mListData != null) {
            // listview去掉页脚
            mFooter.setVisibility(View.GONE);
        }

        // The hint depends on the total item count, so an empty follow-up page keeps earlier items
        // on screen and the hint hidden.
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

        // The count from view.getCount() includes the footer, so this fires only when the list has
        // stopped and the footer is the last visible row.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1
                && mAlsoHasData) {

            // The page is advanced before loading, because the task takes mPage when it is
            // created.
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

            // Tapping the footer yields a position past the data, which get answers with null, so
            // nothing opens.
            News item = mAdapter.get(position);
            if (item != null) {

                // 打开阅读界面
                ReadNewsActivity.open(getActivity(), item);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {

            News item = mAdapter.get(position);
            if (item != null) {

                delete(item);
            }
        }
        // True consumes the long press, so no item click is delivered after it.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // database operation
    ///////////////////////////////////////////////////////////////////////////

    // 删除收藏信息
    private void delete(final News news) {
        // Deletion waits for the user to confirm; cancel leaves both the table and the list as
        // they are.
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confirm_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The favorite is found by the objectId carried over to the News item, and
                        // the returned count picks the toast.
                        int delete = LitePal.deleteAll(NewsFavorites.class, "objectId = ?", news.getObjectId());
                        if (delete > 0) {

                            toast(R.string.delete_success);
                            // mDeleted is raised only when the News was also removed from the
                            // adapter. For example, with 3 deletions from earlier pages, page 2 is
                            // read from offset 40 - 3 = 37, so the rows that moved up are not
                            // skipped.
                            if (mAdapter.remove(news)) {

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
         * News built from every page loaded so far, in load order; list position i is index i.
         */
        private List<News> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<>();
        }

        /**
         * Each new page is appended to the pages already loaded; a null page is ignored.
         */
        public void addAll(List<News> data) {

            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (data != null) {
                mAllData.addAll(data);

            }
        }

        /**
         * List.remove(Object) relies on News.equals to find the item; true means an item was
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

        /**
         * Gives null instead of throwing for any position outside the list, such as the footer's.
         */
        public News get(int position) {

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
            // Ids are just positions, so they shift when a row above is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled: only when there is no convertView is a row inflated and its views
            // cached in a ViewHolder tag.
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

            News item = get(position);
            if (item != null) {

                String title = item.getTitle();
                String description = item.getBrief();
                String icon = item.getThumbnail();

                // Title and brief are passed through Html.fromHtml to render markup; null or empty
                // values show the not_available string.
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.textTitle.setText(Html.fromHtml(title));
                } else {
                    viewHolder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(description)) {
                    viewHolder.textDescription.setText(Html.fromHtml(description));
                } else {
                    viewHolder.textDescription.setText(R.string.not_available);
                }

                // display is called in both branches, with null when there is no thumbnail or
                // NormalUtils.displayImage returns false, so a recycled row does not keep the
                // previous item's image.
                if (!TextUtils.isEmpty(icon) && NormalUtils.displayImage(mContext)) {

                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, icon);
                } else {
                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, null);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textTitle;
            private TextView textDescription;
            private ImageView imgIcon;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<News>> {

        /**
         * The page number is read when the task is built on the UI thread, so the background query
         * is not affected by later changes to mPage.
         */
        private final int mPageToLoad = mPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Every load starts by hiding the hint and showing the spinner that initData may have
            // turned off.
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<News> doInBackground(Void... params) {

            // Stays null when the query returns no rows; ProcessDataTask and initData check it
            // with NormalUtils.isEmpty.
            List<News> original = null;
            List<NewsFavorites> temp = loadDataFromDatabase(mPageToLoad);
            if (!NormalUtils.isEmpty(temp)) {
                original = new ArrayList<>();
                for (NewsFavorites item : temp) {

                    if (item != null) {
                        // Each stored favorite becomes a News item, the type the adapter and
                        // ReadNewsActivity use; null rows are dropped.
                        original.add(new News(item));
                    }
                }
            }
            return original;
        }

        @Override
        protected void onPostExecute(List<News> original) {
            super.onPostExecute(original);

            processData(original);
        }
    }

    /**
     * Second stage of each load: translate is called on each News in the background step, then the
     * same list is handed to initData.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<News> mAllData;

        public ProcessDataTask(List<News> data) {
            mAllData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!NormalUtils.isEmpty(mAllData)) {
                for (News item : mAllData) {

                    if (item != null) {

                        // Only non-null items reach translate, and the items go on to initData
                        // after this call.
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

            // initData receives the list as built here, and its size decides whether more pages
            // follow.
            initData(mAllData);
        }
    }

}
