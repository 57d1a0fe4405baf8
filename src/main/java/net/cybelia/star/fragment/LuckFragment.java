/*
 * Shows one horoscope reading for a category and constellation. It takes the reading from the
 * local LitePal store when a row exists for the computed key, and otherwise from Bmob when online.
 * A Bmob hit is saved locally first, and either source goes through TranslateLuckTask, which
 * converts and translates the record in its background step and passes the result to displayLuck,
 * which renders it through the hosting BaseActivity. noData and displayLuck keep mEmpty in step
 * with what is shown. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, reloads on a constellation switch and retries an empty view when connectivity
 * returns.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class LuckFragment extends BaseFragment {
    public static final String TAG = "LuckFragment";

    /**
     * Fallbacks used as the getBoolean defaults when the arguments omit a display flag.
     */
    private static final boolean DEFAULT_DISPLAY_RATING = true;
    private static final boolean DEFAULT_DISPLAY_HORIZONTAL = true;
    private static final boolean DEFAULT_DISPLAY_VERTICAL = true;
    private static final boolean DEFAULT_DISPLAY_ADS = false;

    private Context mContext;
    private Configuration mConfig;

    private BaseActivity mBaseActivity;

    /**
     * Read from the arguments. A negative category or constellation makes loadData show the empty
     * state without any lookup.
     */
    private int mCategory;
    private int mConstellation;

    private boolean mDisplayRating = DEFAULT_DISPLAY_RATING;
    private boolean mDisplayHorizontal = DEFAULT_DISPLAY_HORIZONTAL;
    private boolean mDisplayVertical = DEFAULT_DISPLAY_VERTICAL;
    private boolean mDisplayAds = DEFAULT_DISPLAY_ADS;

    /**
     * Marks that startLoad has already started a load for this view, not that one is still in
     * flight; onDestroyView resets it.
     */
    private boolean mLoading = false;
    /**
     * True after noData and false after a successful display. The connectivity branch of the
     * receiver reloads only while it is true.
     */
    private boolean mEmpty = false;

    /**
     * Only the instance whose category equals this value (CATEGORY_TODAY) loads from onCreateView;
     * the others wait for startLoad.
     */
    private int mFirstLoadCategory = 0;

    private TextView mTextEmpty;
    private View mProgress;

    private TableLayout mGroupLuck;
    private FrameLayout mAdsContainer;

    /**
     * Every live instance receives these broadcasts, so a constellation switch reloads each one
     * for its own category.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION".equals(action)) {
                // The broadcast carries no id, so the new constellation is read from
                // Configuration.
                mConstellation = mConfig.getConstellationId();
                loadData();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean isConnected = NetworkUtils.isConnected(context);
                if (isConnected && mEmpty) {
                    loadData();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mConfig = Configuration.getInstance(mContext);

        View view = inflater.inflate(R.layout.fragment_luck, container, false);

        mTextEmpty = view.findViewById(R.id.textEmpty);
        mProgress = view.findViewById(R.id.progress);
        mGroupLuck = view.findViewById(R.id.groupLuck);
        mAdsContainer = view.findViewById(R.id.adsContainer);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing ints default to 0, which is the today category and constellation id 0.
            mCategory = bundle.getInt("extra_category_id");
            mConstellation = bundle.getInt("extra_constellation_id");
            mDisplayRating = bundle.getBoolean("extra_display_all_rating", DEFAULT_DISPLAY_RATING);
            mDisplayHorizontal = bundle.getBoolean("extra_display_horizontal", DEFAULT_DISPLAY_HORIZONTAL);
            mDisplayVertical = bundle.getBoolean("extra_display_vertical", DEFAULT_DISPLAY_VERTICAL);
            mDisplayAds = bundle.getBoolean("extra_display_ads", DEFAULT_DISPLAY_ADS);
        }

        // The arguments are read before this check because loadData uses mCategory and
        // mConstellation.
        if (mCategory == mFirstLoadCategory) {
            startLoad();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the base context; onDestroyView, the only place that unregisters, must use
        // this same mContext.
        mContext.registerReceiver(mReceiver, filter);

        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof BaseActivity)) {
            mBaseActivity = (BaseActivity) activity;
        }

        return view;
    }

    /**
     * Loads at most once per view through this path; mLoading is cleared only in onDestroyView. Later reloads
     * come from the receiver, which does not check this flag.
     */
    public void startLoad() {
        if (!mLoading) {
            loadData();
            mLoading = true;
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mContext.unregisterReceiver(mReceiver);

        // Lets startLoad run again if the view is recreated.
        mLoading = false;

        if (mDisplayAds && mBaseActivity != null) {
            mBaseActivity.destroyNativeAD();
        }
    }

    /**
     * Shortcut that turns on rating, horizontal and vertical display.
     */
    public void setArguments(int categoryId, int constellationId, boolean displayAds) {
        setArguments(categoryId, constellationId, true, true, true, displayAds);
    }

    public void setArguments(int categoryId, int constellationId, boolean displayRating, boolean displayHorizontal, boolean displayVertical, boolean displayAds) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category_id", categoryId);
        bundle.putInt("extra_constellation_id", constellationId);
        bundle.putBoolean("extra_display_all_rating", displayRating);
        bundle.putBoolean("extra_display_horizontal", displayHorizontal);
        bundle.putBoolean("extra_display_vertical", displayVertical);
        bundle.putBoolean("extra_display_ads", displayAds);
        setArguments(bundle);
    }

    private void loadData() {
        if (mCategory >= 0 && mConstellation >= 0) {
            loadData(mCategory, mConstellation);
        } else {
            noData();
        }
    }

    private void loadData(int category, int constellation) {
        String key = LuckUtils.getKey(mContext, category, constellation);
        loadData(key);
    }

    private void loadData(String key) {
        new LoadLuckTask(key).execute();
    }

    /**
     * Finds the newest local row for the key by updatedAt and converts it to a Luck. A null key or
     * no match gives null, which sends LoadLuckTask to the network.
     */
    private Luck loadLuckFromDatabase(String key) {
        LocalLuck localLuck = null;
        if (key != null) {
            localLuck = LitePal.where("key = ?", key).order("updatedAt desc").limit(1).findFirst(LocalLuck.class);
        }
        return localLuck != null ? localLuck.toLuck() : null;
    }

    private void loadLuckFromBmob(String key) {
        BmobQuery<Luck> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("key", key);
        // Only the most recently updated record for the key is fetched.
        bmobQuery.order("-updatedAt");
        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<Luck>() {
            @Override
            public void done(List<Luck> list, BmobException e) {
                // A query error and an empty result both end in noData, which sets mEmpty so the
                // connectivity receiver can retry later.
                if (e != null || NormalUtils.isEmpty(list)) {
                    noData();
                } else {
                    Luck data = list.get(0);
                    if (!NormalUtils.isEmpty(data)) {
                        // Saved before translation so the next load of this key finds it in the
                        // local store and skips the network.
                        insertLuck(data);
                        translateLuck(data);
                    } else {
                        noData();
                    }
                }
            }
        });
    }

    private void insertLuck(Luck data) {
        // saveAll is given a one-item list to store the single record.
        List<LocalLuck> list = new ArrayList<>();
        list.add(new LocalLuck(data));
        LitePal.saveAll(list);
    }

    private void translateLuck(Luck data) {
        new TranslateLuckTask(data).execute();
    }

    private void displayLuck(ConstellationData data) {
        // A null or empty conversion result goes to noData instead of being rendered.
        if (data != null && !data.isEmpty()) {
            mProgress.setVisibility(View.GONE);

            FragmentActivity activity = getActivity();
            if (activity != null && (activity instanceof BaseActivity)) {
                BaseActivity baseActivity = (BaseActivity) activity;
                // Rendering is delegated to the activity, which fills mGroupLuck using the current
                // constellation and display flags.
                baseActivity.displayConstellationData(mGroupLuck, data, mConstellation, true, true, mDisplayRating, mDisplayHorizontal, mDisplayVertical);
            }

            mEmpty = false;

            mTextEmpty.setVisibility(View.GONE);
            mGroupLuck.setVisibility(View.VISIBLE);

            // The native ad is requested only after a reading has been shown.
            if (mDisplayAds && mBaseActivity != null) {
                mBaseActivity.loadNativeAD(mAdsContainer);
            }
        } else {
            noData();
        }
    }

    /**
     * Shows the empty text and hides the progress. The table is left as it is, because the load
     * task hides it before each lookup.
     */
    private void noData() {
        mEmpty = true;
        mTextEmpty.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Category ids passed as extra_category_id; CATEGORY_TODAY equals mFirstLoadCategory.
     */
    public static final class LuckParam {
        public static final int CATEGORY_TODAY = 0;
        public static final int CATEGORY_TOMORROW = 1;
        public static final int CATEGORY_WEEK = 2;
        public static final int CATEGORY_MONTH = 3;
        public static final int CATEGORY_YEAR = 4;
        public static final int CATEGORY_LOVE = 5;

        /**
         * Lists all six category ids in ascending order.
         */
        public static final int[] CATEGORIES = {
                CATEGORY_TODAY,
                CATEGORY_TOMORROW,
                CATEGORY_WEEK,
                CATEGORY_MONTH,
                CATEGORY_YEAR,
                CATEGORY_LOVE,
        };
    }

    /**
     * Looks up the cached reading in its background step, then decides in the post-execute step
     * whether to fetch, translate or show the empty state.
     */
    private class LoadLuckTask extends AbstractAsyncTask<Void, Luck> {

        private String mKey;

        public LoadLuckTask(String key) {
            mKey = key;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the rows of an earlier reading so that a reload, for example after a
            // constellation switch, does not add a second table.
            mTextEmpty.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);

            mGroupLuck.removeAllViews();
            mGroupLuck.setVisibility(View.GONE);
        }

        @Override
        protected Luck doInBackground(Void... params) {
            return loadLuckFromDatabase(mKey);
        }

        @Override
        protected void onPostExecute(Luck data) {
            super.onPostExecute(data);

            // nothing cached locally: fall back to the server when online
            boolean isConnected = NetworkUtils.isConnected(mContext);
            if (NormalUtils.isEmpty(data)) {
                if (isConnected) {
                    loadLuckFromBmob(mKey);
                } else {
                    noData();
                }
            } else {
                translateLuck(data);
            }
        }

    }

    private class TranslateLuckTask extends AbstractAsyncTask<Void, ConstellationData> {

        private Luck mData;

        public TranslateLuckTask(Luck data) {
            mData = data;
        }

        @Override
        protected ConstellationData doInBackground(Void... params) {
            // Conversion and translation both happen here, so displayLuck receives only finished
            // data. A null conversion passes straight through to noData.
            ConstellationData luckData = mData.toConstellationData();
            if (luckData != null) {
                luckData.translate(mContext);
            }

            return luckData;
        }

        @Override
        protected void onPostExecute(ConstellationData data) {
            super.onPostExecute(data);

            displayLuck(data);
        }

    }

}
