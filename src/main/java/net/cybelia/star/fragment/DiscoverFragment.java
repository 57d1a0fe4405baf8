/*
 * Shows discover entries in a grid. A background task takes the list of entries to show from the
 * online config, or from a bundled string array when that is empty. It resolves the entries
 * against an XML resource through the base class, then pads the last row with null entries, which
 * the adapter draws as blank cells. The fragment is registered with EventBus while its view exists
 * and redraws the grid on an "event_update_new" string event. A tap passes the entry at that
 * position to the base class's itemClick.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

/**
 * 探索界面
 */
public class DiscoverFragment extends AbstractDiscoverFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mProgress;
    private GridView mGridDiscover;
    private TextView mTextEmpty;
    private View mLineOfBottom;

    private DiscoverAdapter mAdapter;

    /**
     * Fallback filter used when the online config returns nothing.
     */
    private String[] mDefaultDiscoverList;
    /**
     * Grid column count from resources; used only to work out how many cells pad the last row.
     */
    private int mGridNumColumns;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mGridDiscover = (GridView) view.findViewById(R.id.gridDiscover);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mProgress = view.findViewById(R.id.progress);
        mLineOfBottom = view.findViewById(R.id.lineOfBottom);
        mGridDiscover.setOnItemClickListener(this);
        mDefaultDiscoverList = getResources().getStringArray(R.array.default_discover_list);
        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
        // Paired with unregister in onDestroyView, so events stop reaching this fragment once its
        // view is gone.
        EventBus.getDefault().register(this);
        loadData();
        return view;
    }

    /***********************
     * 数据处理
     ************************/

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the adapter can be notified
     * directly; other strings are ignored. Before the first load there is no adapter, and the
     * refresh is skipped.
     */
    public void onEventMainThread(String arg) {
        // 处理事件
        if ("event_update_new".equals(arg)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /***********************
     * View处理
     ************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Padding cells give null here, and that null still reaches itemClick.
            itemClick(mAdapter.get(position));
        }
    }

    private class DiscoverAdapter extends BaseAdapter {

        private List<DiscoverData> mAllData;

        public DiscoverAdapter(List<DiscoverData> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            int size = 0;
            if (mAllData != null) {
                size = mAllData.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object result = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                result = mAllData.get(position);
            }
            return result;
        }

        public DiscoverData get(int position) {
            DiscoverData result = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                result = mAllData.get(position);
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Real entries report their DiscoverData id; padding cells fall back to their
            // position.
            long result = position;
            DiscoverData data = get(position);
            if (data != null) {
                result = data.getId();
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.discover_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconDiscover = (ImageView) view.findViewById(R.id.iconDiscover);
                viewHolder.textTitle = (TextView) view.findViewById(R.id.textTitle);
                viewHolder.iconFlag = (ImageView) view.findViewById(R.id.iconFlag);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            DiscoverData data = get(position);
            if (data != null) {
                String title;
                int icon;
                int flagIcon;
                boolean isNew;
                title = data.getName();
                icon = data.getIcon();
                flagIcon = data.getFlagIcon();
                isNew = data.isNew();
                // The flag shows only for new entries; resource 0 clears any image left in a
                // recycled view.
                if (isNew) {
                    viewHolder.iconFlag.setImageResource(flagIcon);
                    viewHolder.iconFlag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iconFlag.setImageResource(0);
                    viewHolder.iconFlag.setVisibility(View.GONE);
                }
                viewHolder.iconDiscover.setImageResource(icon);
                viewHolder.textTitle.setText(title);
            } else {
                // Padding cells clear every child so that a recycled view shows as an empty cell.
                viewHolder.iconFlag.setImageResource(0);
                viewHolder.iconFlag.setVisibility(View.GONE);
                viewHolder.iconDiscover.setImageResource(0);
                viewHolder.textTitle.setText("");
            }

            return view;
        }

        private class ViewHolder {
            private ImageView iconDiscover;
            private TextView textTitle;
            private ImageView iconFlag;
        }
    }

    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<DiscoverData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<DiscoverData> doInBackground(Void... params) {
            // Online config comes first; an empty or missing value falls back to the bundled
            // default array.
            List<String> onlineConfigData = OnlineConfigAgent.getInstance().getConfigParams("discover_list");
            List<String> filter;
            if (NormalUtils.isEmpty(onlineConfigData)) {
                filter = Arrays.asList(mDefaultDiscoverList);
            } else {
                filter = onlineConfigData;
            }
            List<DiscoverData> displayDiscover = getDisplayDiscover(mContext, R.xml.discover_list, filter);
            // Always returns a list, possibly empty, so onPostExecute only has to check for
            // emptiness.
            List<DiscoverData> result = new ArrayList<>();
            if (!NormalUtils.isEmpty(displayDiscover)) {
                result.addAll(displayDiscover);
                // 补齐最后一行的空位
                int remainder = (result.size() % mGridNumColumns);
                // Example: 7 entries with 4 columns leave remainder 3, so 1 null is added and two
                // full rows of 4 result; 8 entries add nothing.
                if (remainder != 0) {
                    int addCount = mGridNumColumns - remainder;
                    if (addCount > 0) {
                        for (int i = 0; i < addCount; i++) {
                            result.add(null);
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<DiscoverData> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // An empty result shows the empty text and hides the bottom line instead of setting an
            // adapter; the progress view is hidden before either branch.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new DiscoverAdapter(result);
                mGridDiscover.setAdapter(mAdapter);
                mTextEmpty.setVisibility(View.GONE);
                mLineOfBottom.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mLineOfBottom.setVisibility(View.GONE);
            }
        }
    }
}
