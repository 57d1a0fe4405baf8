/*
 * Shows a paged, endlessly scrolling list of jokes fetched from a Bmob table, filtered by whether
 * each joke carries an image. loadData checks the network and starts a query for the page in
 * mPage. A successful batch goes to TranslateDataTask, which translates each joke in its
 * background step and then passes the batch to initData, which appends it and settles the footer
 * and hint. Scrolling to the footer advances mPage and repeats the cycle until a short or empty
 * page clears mAlsoHasData, while mLoading keeps a second request from starting before the first
 * one returns. Tapping a row opens the joke, and a long press offers copy and share.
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

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.activity.ReadJokeActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * onCreateView registers this fragment as the list's click, long-click and scroll listener, so all
 * three callbacks work against the same adapter and paging fields.
 */
public class JokeFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private DataAdapter mAdapter;

    /**
     * Zero-based page index; loadDataFromBmob skips page * 20 rows. After a failed first page it
     * is briefly -1.
     */
    private int mPage = 0;
    /**
     * Cleared when a page returns fewer than 20 jokes or none. While it is false, scrolling to the
     * end starts no further request; refreshData sets it back to true.
     */
    private boolean mAlsoHasData = true;
    /**
     * True from the moment a query is sent until its failure callback or initData runs, which
     * stops the scroll handler from sending an overlapping request for the next page.
     */
    private boolean mLoading = false;

    /**
     * Gates the per-joke translate call inside TranslateDataTask.
     */
    private boolean mTranslate = true;
    /**
     * Taken from the "extra_with_image" argument and sent as the withImage filter, so one instance
     * lists either only jokes with images or only jokes without.
     */
    private boolean mWithImage = false;

    private ListView mListData;

    private TextView mTextHint;
    private View mProgress;
    /**
     * Looked up inside the footer layout and toggled to show or hide the loading indicator; the
     * row actually added to the list is mProgress.
     */
    private View mFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so DataAdapter.getView can inflate rows with the same inflater.
        mLayoutInflater = inflater;
        mContext = getActivity().getBaseContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mWithImage = bundle.getBoolean("extra_with_image", false);
        }

        View view = inflater.inflate(R.layout.fragment_jokes, container, false);

        mTextHint = view.findViewById(R.id.textHint);
        mListData = view.findViewById(R.id.listData);
        // Inflated against the list for its layout parameters but not attached here. addFooterView
        // attaches it below, before setAdapter, as older ListView versions require.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);

        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);

        mAdapter = new DataAdapter();

        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // The first load, for page 0, starts as soon as the view exists.
        loadData();

        return view;
    }

    /**
     * Stores the image filter in the argument bundle that onCreateView reads. Call it before the
     * view is created so the flag applies to the first load.
     */
    public void setArguments(boolean withImage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_with_image", withImage);
        setArguments(bundle);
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
     * Restarts paging from page 0 with an empty list. It depends on onCreateView having run,
     * because loadData uses the hint, footer and context set there.
     */
    public void refreshData() {
        mPage = 0;
        mAlsoHasData = true;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        loadData();
    }

    /**
     * Only the connected branch sets mLoading, so after an offline attempt the scroll handler may
     * try again. When offline, the no-network hint appears only over an empty list; rows already
     * loaded stay in view with the footer hidden.
     */
    private void loadData() {
        boolean isConnected = NetworkUtils.isConnected(mContext);
        if (isConnected) {
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
            mLoading = true;
            loadDataFromBmob(mPage);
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

    private void loadDataFromBmob(final int page) {
        BmobQuery<Joke> bmobQuery = new BmobQuery<>();
        // Asks for visible jokes of the chosen kind, newest update first, 20 per page. For page 2
        // the skip is 40, so rows 41 to 60 come back.
        bmobQuery.addWhereEqualTo("visibility", true);
        bmobQuery.addWhereEqualTo("withImage", mWithImage);
        bmobQuery.order("-updatedAt");
        bmobQuery.setLimit(20);
        bmobQuery.setSkip(page * 20);

        bmobQuery.findObjects(new FindListener<Joke>() {
            @Override
            public void done(List<Joke> list, BmobException e) {
                // On failure the page is stepped back so the next scroll requests it again.
                // A successful list goes through the task, so initData settles the footer and hint.
                if (e != null) {
                    mLoading = false;
                    // A failed page 0 leaves -1 here, and the next increment in
                    // onScrollStateChanged brings it back to 0.
                    mPage = page - 1;
                    mFooter.setVisibility(View.GONE);
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mTextHint.setText(R.string.load_failed);
                        mTextHint.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                translateData(list);
            }
        });
    }

    private void translateData(List<Joke> list) {
        // Translation runs inside the task rather than in the query callback, so initData is
        // reached only from the task's post-execute step.
        new TranslateDataTask(list).execute();
    }

    /**
     * Appends one fetched batch, decides whether paging continues, and updates the footer and
     * hint. mLoading is cleared first so that the next scroll may load again even when the batch
     * is empty.
     */
    private void initData(List<Joke> list) {
        mLoading = false;
        if (!NormalUtils.isEmpty(list)) {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();

            // a page shorter than the limit means there is nothing more to load
            if (list.size() < 20) {
                // For example, 13 jokes end paging, while exactly 20 keep it going even if the
                // next page turns out empty; that empty page is then handled by the else branch.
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

        // The no-data hint shows only when nothing has been added at all, for example when the
        // first page came back empty.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisiblePosition = view.getLastVisiblePosition();
            int count = view.getCount();
            // The progress footer counts as a row in the ListView count, so this fires when the
            // footer is the last visible row. The page is advanced before loadData, which reads
            // mPage, and only when a load can start.
            if ((lastVisiblePosition == count - 1) && mAlsoHasData && !mLoading) {
                if (NetworkUtils.isConnected(mContext)) {
                    mPage++;
                }
                // When offline, mPage is not advanced, so loadData only shows or hides the hint
                // and the same page is requested on a later scroll.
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
            // Positions come straight from the ListView. The footer's position equals the item
            // count, so get returns null for it and a tap on the footer does nothing.
            Joke data = mAdapter.get(position);
            if (data != null) {
                ReadJokeActivity.open(getActivity(), data);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            final Joke data = mAdapter.get(position);
            if (data != null) {
                // Returning true after showing the dialog consumes the long press, so onItemClick
                // does not also open the joke. The footer and out-of-range rows fall through to
                // false.
                new AlertDialog.Builder(getActivity())
                        .setDialogItems(R.array.joke_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes follow the order of the joke_options array: 0 copies and
                                // 1 shares.
                                if (which == 0) {
                                    StringBuffer sb = new StringBuffer(data.getContent());
                                    String image = data.getImage();
                                    // The image URL is appended after a space only for jokes
                                    // flagged as having an image, giving the text followed by one
                                    // URL.
                                    if (data.getWithImage() && !TextUtils.isEmpty(image)) {
                                        sb.append(" ");
                                        sb.append(image);
                                    }
                                    String content = sb.toString();

                                    ClipboardUtils.copy(mContext, content);
                                    toast(R.string.copy_success);
                                } else if (1 == which) {
                                    FragmentActivity activity = getActivity();
                                    // Sharing goes through the hosting activity; any other host
                                    // gets a share-failure toast instead.
                                    if (activity != null && (activity instanceof BaseActivity)) {
                                        BaseActivity baseActivity = (BaseActivity) activity;
                                        baseActivity.shareJoke(data);
                                    } else {
                                        toast(R.string.share_failure);
                                    }

                                }
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }


    /**
     * Holds every loaded joke in load order. Its positions match list rows because the list has no
     * header views.
     */
    private class DataAdapter extends BaseAdapter {
        private List<Joke> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<>();
        }

        public void addAll(List<Joke> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }
            if (data != null) {
                mAllData.addAll(data);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Bounds-checked lookup that returns null instead of throwing; the click handlers rely on
         * this for the footer row.
         */
        public Joke get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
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
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change after refreshData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through a ViewHolder kept in the view tag, so findViewById runs only
            // when a row is first inflated.
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.joke_item, parent, false);
                holder = new ViewHolder();
                holder.imageJoke = view.findViewById(R.id.imageJoke);
                holder.textContent = view.findViewById(R.id.textContent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Joke joke = get(position);
            if (joke != null) {
                final String content = joke.getContent();
                String image = joke.getImage();

                if (!TextUtils.isEmpty(content)) {
                    // Content is parsed as HTML, so markup in stored jokes is rendered rather than
                    // shown as text.
                    holder.textContent.setText(Html.fromHtml(content));
                } else {
                    holder.textContent.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(image)) {
                    // When NormalUtils.displayImage returns false, the URL is replaced by null
                    // before it reaches Glide and the preview, while the image view still becomes
                    // visible.
                    String imageUrl = NormalUtils.displayImage(mContext) ? image : null;
                    // The suffix check ignores case, so a URL ending in .GIF also goes through
                    // displayAsGif.
                    if (!TextUtils.isEmpty(imageUrl) && imageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
                        GlideDisplayUtils.displayAsGif(mContext, holder.imageJoke, imageUrl);
                    } else {
                        GlideDisplayUtils.display(mContext, holder.imageJoke, imageUrl);
                    }

                    holder.imageJoke.setVisibility(View.VISIBLE);

                    final String finalImageUrl = imageUrl;
                    // The listener is replaced on every bind so that a recycled row previews its
                    // current joke's image.
                    holder.imageJoke.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreviewImageActivity.open(getActivity(), finalImageUrl);
                        }
                    });
                } else {
                    holder.imageJoke.setVisibility(View.GONE);
                }
            }

            return view;
        }

        private class ViewHolder {
            private ImageView imageJoke;
            private TextView textContent;
        }
    }

    /**
     * Runs the translation step for one fetched batch, then hands the same list, now changed in
     * place, to initData.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {

        private List<Joke> mAllData;

        public TranslateDataTask(List<Joke> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty batch skips translation but still reaches initData, which then
            // clears mAlsoHasData.
            if (!NormalUtils.isEmpty(mAllData)) {
                for (Joke joke : mAllData) {
                    if (joke != null) {
                        if (mTranslate) {
                            joke.translate(mContext);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            initData(mAllData);
        }
    }
}
