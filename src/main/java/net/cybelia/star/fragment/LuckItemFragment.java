/*
 * Shows one tab of horoscope data for the constellation chosen in Configuration, using the fun
 * name and tab index passed in as arguments. onCreateView resolves the data source and opens a
 * DiskLruCache, then loadData starts LoadConstellationTask. The task reads the disk cache under a
 * key hashed from fun, tab, id and data name. On a miss it asks the data source when
 * NetworkUtils.hasNetwork is true and writes the result back, and onPostExecute builds rows
 * through MainActivity's factory methods. An update broadcast repeats the load, and both the cache
 * and the receiver are released in onDestroyView.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import libcore.io.DiskLruCache;

import net.cybelia.star.R;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.AbstractDataUtils;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.XzwDataUtils;

/**
 * Arguments must be set, normally through setArguments(String, int), before the view is created,
 * because onCreateView reads them once before its first load and a null fun leads straight to the
 * empty state.
 */
public class LuckItemFragment extends Fragment {
    public static final String TAG = "LuckItemFragment";
    public static final String EXTRA_FUN = "extra_fun";
    /**
     * Bundle keys written by setArguments(String, int) and read back in onCreateView.
     */
    public static final String EXTRA_TAB_INDEX = "extra_tab_index";

    private TextView mTextEmpty;
    private View mProgress;
    private LinearLayout mGroupLuck;
    private Configuration mConfig;
    /**
     * Re-read from Configuration on every loadData call, so a broadcast-triggered reload picks up
     * a newly chosen constellation.
     */
    private int mConstellationId;
    private String mFun;
    /**
     * Stays 0 when there are no arguments, and Bundle.getInt also returns 0 for a missing key, so
     * tab 0 is the default.
     */
    private int mTabIndex;
    /**
     * Opened anew for each view in onCreateView and closed in onDestroyView; the disk helpers
     * check isClosed, so a task finishing after the close skips the cache.
     */
    private DiskLruCache mDiskLruCache;
    /**
     * Taken from the hosting MainActivity, or the XzwDataUtils singleton on the application
     * context when the activity has none.
     */
    private AbstractDataUtils mDataUtils;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_luck_item, container, false);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mProgress = view.findViewById(R.id.progress);
        mGroupLuck = (LinearLayout) view.findViewById(R.id.groupLuck);
        mConfig = Configuration.getInstance(this.getActivity());
        // Built before loadData runs so that the first task can already read and write the cache.
        mDiskLruCache = DiskLruCacheFactory.newInstance(this.getActivity(),
                "constellation", 1);
        Activity activity = this.getActivity();
        // The data source is resolved only when the host is a MainActivity; any other host leaves
        // mDataUtils unset.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mDataUtils = mainActivity.getDataSource();
            if (mDataUtils == null) {
                Context context = activity.getApplicationContext();
                mDataUtils = XzwDataUtils.getInstance(context);
            }
        }
        // Arguments must be read before loadData, which returns the empty state when mFun is null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mFun = bundle.getString(EXTRA_FUN);
            mTabIndex = bundle.getInt(EXTRA_TAB_INDEX);
        }
        // Runs after the views are found, because the task's onPreExecute touches mProgress and
        // mGroupLuck at once.
        loadData();

        // Register the receiver
        IntentFilter filter = new IntentFilter("net.cybelia.star.action.ACTION_UPDATE_DATA");
        // The permission argument limits delivery to senders holding it; registration is tied to
        // the activity and paired with the unregister call in onDestroyView.
        LuckItemFragment.this.getActivity().registerReceiver(
                mReceiver, filter,
                "net.cybelia.star.permission.PERMISSION_UPDATE_DATA", null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closing here makes later disk reads and writes from a still-running task fall through,
        // because both helpers test isClosed first.
        super.onDestroyView();
        try {
            if (mDiskLruCache != null) {
                mDiskLruCache.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Un register the receiver.
        LuckItemFragment.this.getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Wraps the two values in a Bundle under EXTRA_FUN and EXTRA_TAB_INDEX and stores it as the
     * fragment's arguments.
     */
    public void setArguments(String fun, int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FUN, fun);
        bundle.putInt(EXTRA_TAB_INDEX, tabIndex);
        this.setArguments(bundle);
    }

    /**
     * Only ever reveals the empty message; the visibility check skips a redundant set when it is
     * already shown.
     */
    private void noData() {
        if (mTextEmpty.getVisibility() != View.VISIBLE) {
            mTextEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any negative tab index or constellation id, or a null fun, gives the empty state; for
     * example fun "week", tab 2 and id 5 start a task with exactly those values.
     */
    private void loadData() {
        mConstellationId = mConfig.getConstellationId();
        if (mFun != null && mTabIndex >= 0 && mConstellationId >= 0) {
            loadData(mFun, mTabIndex, mConstellationId);
        } else {
            noData();
        }
    }

    private void loadData(String fun, int index, int id) {
        ConstellationParam param = new ConstellationParam(fun, index,
                id);
        loadData(param);
    }

    private void loadData(ConstellationParam param) {
        new LoadConstellationTask().execute(param);
    }
    /**
     * Returns null when the cache is closed, the key is missing, or any exception is thrown; the
     * entry is decoded from value index 0 by ConstellationData.loadData.
     */
    private ConstellationData loadConstellationFromDisk(int id, int tabIndex,
            String fun, String dataName) {
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                ConstellationData constellationData = null;
                // The key comes from MD5Utils.hashKey over the concatenated path rather than from
                // the raw path.
                String path = getConstellationPath(id, tabIndex, fun, dataName);
                String key = MD5Utils.hashKey(path);
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    if (is != null) {
                        DataInputStream in = new DataInputStream(is);
                        constellationData = new ConstellationData();
                        constellationData.loadData(in);
                        in.close();
                    }
                    // The snapshot is closed even when getInputStream returns null, which releases
                    // the entry's streams.
                    snapshot.close();
                }
                return constellationData;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Picks the data-source call by matching fun against the FUN_ constants; an unmatched fun
     * returns null, which the task turns into the empty state.
     */
    private ConstellationData loadConstellationFromNetwork(
            int id, String fun) {
        ConstellationData constellationData = null;
        if (ConstellationParam.FUN_TODAY.equals(fun)) {
            constellationData = mDataUtils.getTodayConstellation(id);
        } else if (ConstellationParam.FUN_TOMORROW.equals(fun)) {
            constellationData = mDataUtils.getTomorrowConstellation(id);
        } else if (ConstellationParam.FUN_WEEK.equals(fun)) {
            constellationData = mDataUtils.getWeekConstellation(id);
        } else if (ConstellationParam.FUN_MONTH.equals(fun)) {
            constellationData = mDataUtils.getMonthConstellation(id);
        } else if (ConstellationParam.FUN_YEAR.equals(fun)) {
            constellationData = mDataUtils.getYearConstellation(id);
        } else if (ConstellationParam.FUN_LOVE.equals(fun)) {
            constellationData = mDataUtils.getLoveConstellation(id);
        }
        return constellationData;
    }

    /**
     * Stores the entry in value index 0 under the same hashed key the loader uses.
     * DiskLruCache.edit returns null while another edit of that key is open, and in that case
     * nothing is written.
     */
    private void saveConstellationToDisk(ConstellationData constellationData,
                int id, int tabIndex, String fun, String dataName) {
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                String path = getConstellationPath(id, tabIndex, fun, dataName);
                String key = MD5Utils.hashKey(path);
                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                if (editor != null) {
                    OutputStream os = editor.newOutputStream(0);
                    if (os != null) {
                        DataOutputStream out = new DataOutputStream(os);
                        constellationData.saveData(out);
                        // The entry is committed, then the stream is flushed and closed, and
                        // finally the cache is flushed to disk.
                        editor.commit();
                        out.flush();
                        out.close();
                        mDiskLruCache.flush();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds rows only when the host is a MainActivity and the data has items. The title row needs
     * both cnName and date to be non-empty.
     */
    private void viewConstellation(ConstellationData result) {
        ConstellationData.ConstellationItem[] items = result.mItems;
        String date = result.mDate;
        String cnName = result.mCnName;
        Activity activity = this.getActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (items != null && mGroupLuck != null) {
                // Add date and cnName
                if (!TextUtils.isEmpty(cnName) && !TextUtils.isEmpty(date)) {
                    String title = getString(R.string.constellation_title_format,
                                cnName, date);
                    View titleOfLeft = mainActivity.createTitleOfLeft(title);
                    mGroupLuck.addView(titleOfLeft);
                }
                // View results
                for (ConstellationData.ConstellationItem item : items) {
                    if (item != null) {
                        String title;
                        String value;
                        View view = null;
                        boolean isValid = true;
                        int type = item.mType;
                        // 0: rating, 2: horizontal, 1: vertical
                        if (type == 0) {
                            title = item.mTitle;
                            int rank = item.mRank;
                            view = mainActivity.createRatingItem(title, rank);
                            // The row view is built first, but an empty title or a rank of 0 keeps
                            // it out of the layout.
                            if (TextUtils.isEmpty(title) || rank == 0) {
                                isValid = false;
                            }
                        } else if (type == 2) {
                            title = item.mTitle;
                            value = item.mValue;
                            if (value != null) {
                                // Collapses runs of newlines and drops the trailing one; for
                                // example "a\n\n\nb\n\n" becomes "a\nb\n" and then "a\nb".
                                value = value.replaceAll("\n+", "\n");
                                if (value.endsWith("\n")) {
                                    value = value
                                            .substring(0, value.lastIndexOf("\n"));
                                }
                            }
                            view = mainActivity.createHorizontalItem(title, value);
                            // Validity is tested on the trimmed value, so a value of only newlines
                            // ("\n\n" becomes "") hides the row.
                            if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
                                isValid = false;
                            }
                        } else if (type == 1) {
                            title = item.mTitle;
                            value = item.mValue;
                            if (value != null) {
                                // Same newline clean-up as the horizontal case, so both layouts
                                // show identical text.
                                value = value.replaceAll("\n+", "\n");
                                if (value.endsWith("\n")) {
                                    value = value
                                            .substring(0, value.lastIndexOf("\n"));
                                }
                            }
                            view = mainActivity.createVerticalItem(title, value);
                            if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
                                isValid = false;
                            }
                        }
                        if (isValid && view != null) {
                            mGroupLuck.addView(view);
                        }
                    }
                }
            }
        }

    }
    /**
     * An unmatched fun yields an empty name. Because the name is part of the cache key, a
     * different name from the data source gives a different key and so a cache miss.
     */
    private String getDataName(String fun) {
        CharSequence dataName = "";
        if (ConstellationParam.FUN_TODAY.equals(fun)) {
            dataName = mDataUtils.getTodayDataName();
        } else if (ConstellationParam.FUN_TOMORROW.equals(fun)) {
            dataName = mDataUtils.getTomorrowDataName();
        } else if (ConstellationParam.FUN_WEEK.equals(fun)) {
            dataName = mDataUtils.getWeekDataName();
        } else if (ConstellationParam.FUN_MONTH.equals(fun)) {
            dataName = mDataUtils.getMonthDataName();
        } else if (ConstellationParam.FUN_YEAR.equals(fun)) {
            dataName = mDataUtils.getYearDataName();
        } else if (ConstellationParam.FUN_LOVE.equals(fun)) {
            dataName = mDataUtils.getLoveDataName();
        }
        return dataName.toString();
    }
    /**
     * Runs one load: the UI is reset before the work, disk and data-source access happen in the
     * background, and the result is shown afterwards.
     */
    private class LoadConstellationTask
                extends
                AbstractAsyncTask<ConstellationParam, ConstellationData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            // Clearing the rows first stops a broadcast-triggered reload from appending a second
            // copy of every item.
            mGroupLuck.removeAllViews();
        }

        @Override
        protected ConstellationData doInBackground(ConstellationParam... params) {
            ConstellationData constellationData = null;
            Activity activity = LuckItemFragment.this.getActivity();
            ConstellationParam param = null;
            if (params != null && params.length > 0) {
                param = params[0];
            }
            // A missing parameter or a detached fragment returns null, which onPostExecute shows
            // as the empty state.
            if (param != null && activity != null) {
                int id = param.mId;
                String fun = param.mFun;
                int tabIndex = param.mTabIndex;
                String dataName = getDataName(fun);
                String source = "disk";
                boolean needCacheToDisk = false;
                // The cache is tried first; the data source is asked only on a miss while
                // NetworkUtils.hasNetwork is true, and source records which path supplied the
                // data.
                constellationData = loadConstellationFromDisk(id, tabIndex,
                        fun, dataName);
                boolean hasNetwork = NetworkUtils.hasNetwork(activity);
                if (constellationData == null && hasNetwork) {
                    constellationData = loadConstellationFromNetwork(id, fun);
                    source = "network";
                    needCacheToDisk = true;
                }
                if (constellationData != null) {
                    // Only freshly fetched data is written, and the write happens before
                    // translate, so the cache holds the form the data source returned.
                    if (needCacheToDisk) {
                        saveConstellationToDisk(constellationData, id, tabIndex,
                                fun, dataName);
                    }
                    // Translate
                    constellationData.translate(activity);
                }
                LogUtils.i(TAG, "fun:" + mFun + ",tab:" + mTabIndex + ",id:" + mConstellationId
                         + ",source: " + source);
            }
            return constellationData;
        }

        @Override
        protected void onPostExecute(ConstellationData result) {
            super.onPostExecute(result);
            // The progress view is hidden on both outcomes, before either rows or the empty
            // message appear.
            mProgress.setVisibility(View.GONE);
            if (result != null) {
                viewConstellation(result);
            } else {
                noData();
            }
        }
    }

    /**
     * Joins the parts without separators; for example fun "day", tab 1, id 12 and data name "X"
     * give "day112X", which is then hashed into the cache key.
     */
    private String getConstellationPath(int id, int tabIndex, String fun,
                String dataName) {
        StringBuilder sb = new StringBuilder();
        sb.append(fun);
        sb.append(tabIndex);
        sb.append(id);
        sb.append(dataName);
        return sb.toString();
    }

    /**
     * Handles the update broadcast registered in onCreateView by running the whole load again,
     * which also re-reads the constellation id.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cybelia.star.action.ACTION_UPDATE_DATA".equals(action)) {
                loadData();
            }
        }
    };
    /**
     * Carries one load request into LoadConstellationTask.
     */
    public final static class ConstellationParam {
        /**
         * These values are what loadConstellationFromNetwork and getDataName compare fun against;
         * any other string fetches nothing and gets an empty data name.
         */
        public static final String FUN_TODAY = "day";
        public static final String FUN_TOMORROW = "tomorrow";
        public static final String FUN_WEEK = "week";
        public static final String FUN_MONTH = "month";
        public static final String FUN_YEAR = "year";
        public static final String FUN_LOVE = "love";

        public String mFun;
        public int mTabIndex;
        public int mId;

        public ConstellationParam(String fun, int tabIndex, int id) {
            this.mFun = fun;
            this.mTabIndex = tabIndex;
            this.mId = id;
        }

        @Override
        public String toString() {
            return "ConstellationParam [mFun=" + mFun + ", mTabIndex="
                    + mTabIndex + ", mId=" + mId + "]";
        }

    }

}
