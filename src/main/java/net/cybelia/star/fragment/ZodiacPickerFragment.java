/*
 * Shows the zodiac signs in a grid dialog and reports the chosen one by broadcast. Arguments set
 * through setArguments(String, int) give the action and the current id. onCreateView reads them
 * and starts LoadDataAsyncTask, which fetches the list from ConstellationUtils and installs
 * ZodiacAdapter. A click either saves the id to Configuration and broadcasts the switch action, or
 * only broadcasts the pick action with the id as an extra, and then dismisses. Under the switch
 * action, closing the dialog while no id is stored falls back to id 0.
 */
package net.cybelia.star.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.Zodiac;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CheckImageView;

/**
 * 生肖选择界面
 */
public class ZodiacPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Also read by the background load task and by getView for icons, so it must be set before
     * loadData() runs.
     */
    private Context mContext;
    /**
     * Shared configuration store. switchZodiac writes the chosen id to it and onDismiss reads it.
     */
    private Configuration mConfig;
    private LayoutInflater mLayoutInflater;
    /**
     * Supplies the highlight and default text colours in getView.
     */
    private Resources mResources;
    private View mProgress;
    private GridView mGridZodiac;
    private TextView mDialogTitle;
    /**
     * Stays null until the load task returns a non-empty list, which is why onItemClick checks it.
     */
    private ZodiacAdapter mAdapter;

    /**
     * Selects what a click does. The switch action saves the id and broadcasts; the pick action
     * only broadcasts the id. Any other value, including null when no arguments were set, makes
     * item clicks do nothing.
     */
    private String mAction;
    /**
     * Stays 0 when no arguments bundle exists, and becomes -1 when the bundle lacks the id key.
     * Items whose id equals it are highlighted and cannot be chosen again.
     */
    private int mZodiacId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the custom theme to apply.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment uses this context for configuration reads and for both broadcasts.
        mContext = getActivity().getBaseContext();
        mResources = mContext.getResources();
        mLayoutInflater = inflater;
        mConfig = Configuration.getInstance(mContext);
        View view = inflater.inflate(R.layout.fragment_constellation_picker, container, false);
        mProgress = view.findViewById(R.id.progress);
        mGridZodiac = (GridView) view.findViewById(R.id.gridConstellation);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        mGridZodiac.setOnItemClickListener(this);
        mDialogTitle.setText(R.string.select_zodiac);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAction = arguments.getString("extra_action");
            // For example, setArguments(action, 3) gives mZodiacId 3, so sign 3 is drawn checked
            // in pink and a tap on it only shows a toast.
            mZodiacId = arguments.getInt("extra_zodiac_id", -1);
        }
        // Started only after the views are bound, because the task shows mProgress and later sets
        // the adapter on mGridZodiac.
        loadData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is used as a plain embedded view, and sizing
        // is skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Sized in onStart because the dialog's window exists by then, and this overrides the
            // theme's default size.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕宽高用于设置对话框大小
            // For example, a screen 1080 px wide gives a dialog 972 px wide.
            int Width = (int) (dm.widthPixels * 0.9F); // 宽度为屏幕90%
            // Height follows the grid's content, so the dialog shrinks to fit its rows.
            int Height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度为内容自适应
            dialog.getWindow().setLayout(Width, Height); // 设置对话框大小
        }
    }

    /**
     * Call before the fragment is shown. The keys must match the ones read in onCreateView.
     */
    public void setArguments(String action, int zodiacId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", action);
        bundle.putInt("extra_zodiac_id", zodiacId);
        // Both keys are written in one bundle, which replaces any arguments set earlier.
        setArguments(bundle);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismiss, including cancel. After a successful switch the id is already
        // set, so this only applies when the user leaves without choosing.
        if ("net.cybelia.star.action.ACTION_SWITCH_ZODIAC".equals(mAction)) {
            // A negative stored id means none is configured, so id 0 is saved and broadcast.
            if (mConfig.getZodiacId() < 0) {
                switchZodiac(0); // 如果没有配置生肖ID，使用默认生肖
            }
        }
    }

    /***********************
     * 数据处理
     ************************/

    private void loadData() {
        // Each call starts a fresh task, and the grid has no adapter until the task completes.
        new LoadDataAsyncTask().execute();
    }

    /**
     * Fetches the sign list in the background and installs the adapter when done. onPreExecute and
     * onPostExecute show and hide the progress view around the fetch.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<Zodiac>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check guards layouts that lack the progress view.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Zodiac> doInBackground(Void... params) {
            // Runs off the main thread, so mContext must already be set in onCreateView.
            return ConstellationUtils.getZodiacs(mContext);
        }

        @Override
        protected void onPostExecute(List<Zodiac> result) {
            super.onPostExecute(result);
            // On a null or empty list the grid gets no adapter, so mAdapter stays null and clicks
            // are ignored. The progress view is hidden either way.
            if (!NormalUtils.isEmpty(result)) {
                // The adapter keeps a reference to the returned list rather than a copy.
                mAdapter = new ZodiacAdapter(result);
                mGridZodiac.setAdapter(mAdapter);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the fetched list for the grid and marks the entry whose dataId equals mZodiacId.
     */
    private class ZodiacAdapter extends BaseAdapter {

        private List<Zodiac> mAllData;

        public ZodiacAdapter(List<Zodiac> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            // Gives zero rows when the list is null, so the grid draws nothing.
            int size = 0;
            if (mAllData != null) {
                size = mAllData.size();
            }
            return size;
        }

        /**
         * Returns null for out-of-range positions instead of throwing. Both getView and
         * onItemClick skip null.
         */
        public Zodiac get(int position) {
            Zodiac result = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                result = mAllData.get(position);
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            Zodiac result = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                result = mAllData.get(position);
            }
            return result;
        }

        /**
         * onItemClick reads dataId from the item, not this positional id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            if (view == null) {
                // Rows are inflated only when no recycled view is offered, and their views are
                // cached in a ViewHolder tag.
                view = mLayoutInflater.inflate(R.layout.constellation_picker_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mImageIcon = (CheckImageView) view.findViewById(R.id.imageIcon);
                viewHolder.mTextName = (TextView) view.findViewById(R.id.textName);
                viewHolder.mTextTime = (TextView) view.findViewById(R.id.textTime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Zodiac data = get(position);
            if (data != null) {
                String name;
                int icon;
                int dataId;
                dataId = data.getDataId();
                // The int from getIcon is passed to setImageResource as a drawable resource id.
                icon = data.getIcon(mContext);
                viewHolder.mImageIcon.setImageResource(icon);
                name = data.getName();
                viewHolder.mTextName.setText(name);
                // A zodiac sign has no date range.
                viewHolder.mTextTime.setVisibility(View.GONE);
                // Both branches set the colour and check state because recycled rows keep the
                // previous item's state.
                if (mZodiacId == dataId) {
                    viewHolder.mTextName.setTextColor(mResources.getColor(R.color.pink));
                    viewHolder.mImageIcon.setChecked(true);
                } else {
                    viewHolder.mTextName.setTextColor(mResources.getColor(R.color.default_content_text_color));
                    viewHolder.mImageIcon.setChecked(false);
                }
            }

            return view;
        }

        private class ViewHolder {
            private CheckImageView mImageIcon;
            private TextView mTextName;
            private TextView mTextTime;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before loading finishes, or after an empty result, fall through because mAdapter is
        // still null.
        if (mAdapter != null) {
            Zodiac data = mAdapter.get(position);
            if (data != null) {
                int dataId = data.getDataId();
                if ("net.cybelia.star.action.ACTION_SWITCH_ZODIAC".equals(mAction)) {
                    // Choosing the current id only shows a toast, and the dialog stays open.
                    if (mZodiacId == dataId) {
                        toast(R.string.zodiac_selected_label);
                    } else {
                        // switchZodiac must run before dismiss(), because dismiss() triggers
                        // onDismiss and its check of the stored id.
                        switchZodiac(dataId);
                        dismiss();
                    }
                } else if ("net.cybelia.star.action.ACTION_PICK_ZODIAC".equals(mAction)) {
                    // Same guard as the switch branch: the current id shows a toast and keeps the
                    // dialog open.
                    if (mZodiacId == dataId) {
                        toast(R.string.zodiac_selected_label);
                    } else {
                        // Under the pick action onDismiss does nothing, so the extra on this
                        // broadcast is the only record of the choice.
                        pickZodiac(dataId);
                        dismiss();
                    }
                }

            }
        }

    }

    /**
     * The broadcast carries no extras, so receivers must read the new id from Configuration.
     */
    public void switchZodiac(int zodiacId) {
        // The id is stored before the broadcast goes out, so a receiver reading Configuration sees
        // the new value.
        mConfig.setZodiacId(zodiacId);
        Intent intent = new Intent("net.cybelia.star.action.ACTION_SWITCH_ZODIAC");
        mContext.sendBroadcast(intent);
    }

    /**
     * Does not persist the id. It travels only in the "extra_zodiac_id" extra.
     */
    public void pickZodiac(int zodiacId) {
        Intent intent = new Intent("net.cybelia.star.action.ACTION_PICK_ZODIAC");
        intent.putExtra("extra_zodiac_id", zodiacId);
        // Sent through the base context captured in onCreateView, so this must not be called
        // before that method has run.
        mContext.sendBroadcast(intent);
    }
}
