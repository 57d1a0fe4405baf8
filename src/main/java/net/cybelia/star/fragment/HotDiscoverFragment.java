/*
 * Builds hot discover entries by hand into a table whose rows hold five cells each, without an
 * adapter. A background task takes entry names from the online config "hot_discover_list", or from
 * the bundled default array when that is empty. It resolves them through the base class against
 * the hot discover XML, then displayData inflates one cell per entry. Each cell carries its
 * DiscoverData as a tag, which the shared click listener reads to call itemClick and hide the new
 * flag.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

/**
 * 热门探索界面
 */
public class HotDiscoverFragment extends AbstractDiscoverFragment {

    /**
     * Number of cells per table row.
     */
    private static final int MAX_COUNT_ROW = 5;
    private Context mContext;
    private Configuration mConfig;
    private LayoutInflater mLayoutInflater;
    private TableLayout mTableDiscover;

    private String[] mDefaultHotDiscoverList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_hot_discover, container, false);
        mTableDiscover = (TableLayout) view.findViewById(R.id.tableDiscover);
        mConfig = Configuration.getInstance(mContext);
        mDefaultHotDiscoverList = getResources().getStringArray(R.array.default_hot_discover_list);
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
    }

    /**
     * Null entries are skipped without advancing index, so they leave no gap: 7 non-null entries
     * give one row of 5 and one of 2. A null or empty list removes every row; a non-empty list
     * appends rows to whatever the table already holds.
     */
    private void displayData(List<DiscoverData> data) {
        if (data != null && data.size() > 0) {
            int index = 0;
            TableRow currentRow = null;
            for (DiscoverData discoverData : data) {
                if (discoverData != null) {
                    // 这里每行5个模块
                    if (index % MAX_COUNT_ROW == 0) {
                        // 创建新行
                        currentRow = new TableRow(mContext);
                        mTableDiscover.addView(currentRow);
                    }
                    // After the first entry currentRow is always set, because index starts at 0
                    // and 0 % 5 opens a row.
                    if (currentRow != null) {
                        View childView = mLayoutInflater.inflate(R.layout.discover_hot_item, currentRow, false);
                        TextView textTitle = (TextView) childView.findViewById(R.id.textTitle);
                        ImageView iconDiscover = (ImageView) childView.findViewById(R.id.iconDiscover);
                        ImageView iconFlag = (ImageView) childView.findViewById(R.id.iconFlag);
                        childView.setTag(discoverData);
                        childView.setOnClickListener(mOnClickListener);
                        String title;
                        int icon;
                        int flagIcon;
                        int id;
                        title = discoverData.getName();
                        icon = discoverData.getIcon();
                        flagIcon = discoverData.getFlagIcon();
                        id = discoverData.getId();
                        boolean isNew;
                        // The psychological test entry reads its new state from a Configuration
                        // flag; every other entry asks DiscoverUtils by its id.
                        if (R.id.id_psychological_test == id) {
                            isNew = mConfig.getUpdatedOfPsychologicalTest();
                        } else {
                            isNew = DiscoverUtils.getNew(mContext, id);
                        }
                        if (isNew) {
                            iconFlag.setImageResource(flagIcon);
                            iconFlag.setVisibility(View.VISIBLE);
                        } else {
                            iconFlag.setImageResource(0);
                            iconFlag.setVisibility(View.GONE);
                        }
                        iconDiscover.setImageResource(icon);
                        textTitle.setText(title);
                        currentRow.addView(childView);
                        index++;
                    }

                }
            }
        } else {
            mTableDiscover.removeAllViews();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the DiscoverData set in displayData; the instanceof test also rejects
            // null.
            Object tagData = v.getTag();
            if (tagData != null && tagData instanceof DiscoverData) {
                DiscoverData data = (DiscoverData) tagData;
                ImageView iconFlag = (ImageView) v.findViewById(R.id.iconFlag);
                itemClick(data);
                // The flag is hidden only on this cell, straight after itemClick, without
                // reloading the table.
                iconFlag.setImageResource(0);
                iconFlag.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Has no progress view: it loads in the background and hands the result to displayData.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<DiscoverData>> {

        @Override
        protected List<DiscoverData> doInBackground(Void... params) {
            List<String> onlineConfigData = OnlineConfigAgent.getInstance().getConfigParams("hot_discover_list");
            List<String> filter;
            if (NormalUtils.isEmpty(onlineConfigData)) {
                filter = Arrays.asList(mDefaultHotDiscoverList);
            } else {
                filter = onlineConfigData;
            }
            return getDisplayDiscover(mContext, R.xml.discover_hot_list, filter);
        }

        @Override
        protected void onPostExecute(List<DiscoverData> result) {
            super.onPostExecute(result);
            displayData(result);
        }
    }
}
