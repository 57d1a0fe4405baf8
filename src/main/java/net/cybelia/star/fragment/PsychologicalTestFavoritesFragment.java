/*
 * Shows the user's saved psychological-test favorites from the local LitePal database, newest
 * first, in pages of 20 with a progress footer under the list. Each load runs two tasks in a
 * chain: LoadDataTask reads one page and turns the rows into PsychologicalTest objects, then
 * ProcessDataTask translates them, and only then does initData append them and decide whether more
 * pages exist. Scrolling to the bottom while idle advances mPage and repeats the chain. A long
 * press deletes a favorite after confirmation and adds the deleted row count to mDeleted, which
 * shifts later page offsets back. refreshData resets all paging state and reloads from page 0.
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
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class PsychologicalTestFavoritesFragment extends BaseFragment
        implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private TextView mTextHint;
    private View mFooter;

    private View mProgress;
    private DataAdapter mAdapter;
    private ListView mListData;

    /**
     * Zero-based page index. The row offset is mPage * 20 less mDeleted, so page 2 skips 40
     * favorites when none were deleted.
     */
    private int mPage = 0;
    /**
     * Favorite rows deleted since page 0 was loaded. Later rows shift up by this many.
     */
    private int mDeleted = 0;
    /**
     * Set to false once a page returns empty or with fewer than 20 tests; while false, scrolling
     * loads nothing more and the footer stays hidden.
     */
    private boolean mAlsoHasData = true;
    /**
     * Gates the translate step in ProcessDataTask; nothing in this class assigns it after
     * initialization, so it stays true.
     */
    private boolean mTranslate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Needs the fragment to be attached, since getActivity() is dereferenced; this context is
        // later used for translation and image loading.
        mContext = getActivity().getBaseContext();

        View root = inflater.inflate(R.layout.fragment_news, container, false);

        mTextHint = (TextView) root.findViewById(R.id.textHint);

        mListData = (ListView) root.findViewById(R.id.listData);
        // Inflated against the list for layout params but not attached; it becomes a footer below,
        // before setAdapter, which older ListView versions require for footers.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);

        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // Starts the load chain for the current mPage each time the view is built.
        loadData();
        return root;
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
     * Counters are reset before the reload so the next offset is 0 and mDeleted no longer applies;
     * the adapter is emptied first so old rows vanish while the reload runs.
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

    private List<PsychologicalTestFavorites> loadDataFromDatabase(int page) {
        // Offset example: on page 1 after 3 deletions it is 20 - 3 = 17, so the three rows that
        // moved up into the first 20 are not skipped.
        List<PsychologicalTestFavorites> result = LitePal.order("favoredAt desc")
                .limit(20)
                .offset(page * 20 - mDeleted)
                .find(PsychologicalTestFavorites.class);

        return result;
    }

    private void processData(List<PsychologicalTest> tests) {
        new ProcessDataTask(tests).execute();
    }

    /**
     * Runs after both tasks finish; a full page of 20 means more may follow, so 20 tests keep
     * paging on while 7 or none end it.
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

        // The footer is shown again only by the next LoadDataTask.onPreExecute.
        if (!mAlsoHasData && mListData != null) {
            mFooter.setVisibility(View.GONE);
        }

        // The hint is judged on the whole adapter, so an empty later page leaves earlier rows
        // visible without showing no_data.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ListView.getCount() includes the footer, so this fires when the progress footer is the
        // last visible row; mAlsoHasData is the only gate here.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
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
            // With no header view, positions match adapter indexes; the footer position is past
            // the data, so get returns null and the tap is ignored.
            PsychologicalTest psychologicalTest = mAdapter.get(position);
            if (psychologicalTest != null) {
                ReadPsychologicalTestActivity.open(getActivity(), psychologicalTest);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            PsychologicalTest psychologicalTest = mAdapter.get(position);
            if (psychologicalTest != null) {
                delete(psychologicalTest);
            }
        }

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void delete(final PsychologicalTest psychologicalTest) {
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confirm_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every favorite row with this objectId; each deleted row moves
                        // later rows up, so the whole count goes into mDeleted.
                        int count = LitePal.deleteAll(PsychologicalTestFavorites.class, "objectId = ?", psychologicalTest.getObjectId());
                        if (count > 0) {
                            mDeleted += count;
                            toast(R.string.delete_success);
                            // Removes the first element that List.remove finds equal; the list is
                            // only redrawn when something was removed.
                            boolean removed = mAdapter.remove(psychologicalTest);
                            if (removed) {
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

    /**
     * Holds the loaded tests in display order; the index accessors return null outside the list
     * instead of throwing.
     */
    private class DataAdapter extends BaseAdapter {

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

        public boolean remove(PsychologicalTest psychologicalTest) {
            boolean result = false;
            if (mAllData != null && psychologicalTest != null) {
                result = mAllData.remove(psychologicalTest);
            }

            return result;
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
            // The id is just the position, so ids shift after a delete.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups
            // only run on first inflation.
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

            PsychologicalTest test = get(i);

            if (test != null) {
                String title = test.getTitle();
                String description = test.getBrief();
                String icon = test.getThumbnail();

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

                // The image URL is passed only when there is a thumbnail and
                // NormalUtils.displayImage allows it; otherwise display still gets null, so the
                // recycled image view is handed to the loader either way.
                if (!TextUtils.isEmpty(icon) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, icon);
                } else {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, null);
                }
            }

            return view;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }

    /**
     * Reads the page that mPage held when the task was made, on a background thread, and converts the favorite
     * records into PsychologicalTest objects. It returns null when the page has no rows.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>> {

        /**
         * Captured when the task is built on the calling thread, so a later mPage++ cannot change
         * which page this task reads.
         */
        private final int mPageToLoad = mPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<PsychologicalTest> doInBackground(Void... voids) {
            List<PsychologicalTest> result = null;
            List<PsychologicalTestFavorites> allData = loadDataFromDatabase(mPageToLoad);
            // An empty page yields null rather than an empty list; initData treats both as the end
            // of the data.
            if (!NormalUtils.isEmpty(allData)) {
                result = new ArrayList<PsychologicalTest>();
                for (PsychologicalTestFavorites psychologicalTestFavorites : allData) {
                    if (psychologicalTestFavorites != null) {
                        PsychologicalTest psychologicalTest = new PsychologicalTest(psychologicalTestFavorites);
                        result.add(psychologicalTest);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<PsychologicalTest> tests) {
            super.onPostExecute(tests);
            // Hands off to ProcessDataTask, so the list changes only after translation has also
            // finished.
            processData(tests);
        }
    }

    /**
     * Translates each loaded test in the background, then passes the same list on to initData.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<PsychologicalTest> mAllData;

        public ProcessDataTask(List<PsychologicalTest> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (PsychologicalTest psychologicalTest : mAllData) {
                    // translate changes the objects in place before the adapter ever sees them.
                    if (psychologicalTest != null && mTranslate) {
                        psychologicalTest.translate(mContext);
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
