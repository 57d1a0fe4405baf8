/*
 * Shows a list of recommended apps and opens the chosen one's web page. onCreate wires the views
 * and starts LoadAppsAsyncTask, which gathers entries off the main thread and on completion builds
 * MyAppAdapter and hides the progress view. Entries are the app's own list parsed from
 * R.xml.my_apps followed, when SHOW_3RD_PART_APPS is set, by ad apps from AppsAdsUtils. The
 * adapter and the click listener both read that same list through get(position).
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.ad.data.AbstractAdData;
import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.ad.data.MyAppAdData;
import net.cybelia.star.ad.util.AppsAdsUtils;
import net.cybelia.star.ad.util.MyAppsAdsUtils;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and only read in doInBackground; while false the list holds only the entries from
     * R.xml.my_apps.
     */
    private static boolean SHOW_3RD_PART_APPS;// 显示第三方应用

    public static void open(Context context) {
        Intent intent = new Intent(context, MyAppsActivity.class);
        context.startActivity(intent);
    }

    private View mProgress;
    private ListView mListApps;
    private TextView mTextTitle;// 标题
    private ImageButton mBtnBack;// 返回按钮
    /**
     * Null until LoadAppsAsyncTask finishes; the list has no adapter before that, so no item
     * clicks reach mOnItemClickListener.
     */
    private MyAppAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);
        mProgress = findViewById(R.id.progress);
        mListApps = (ListView) findViewById(R.id.listApps);
        mTextTitle = (TextView) findViewById(R.id.textTitle);

        mListApps.setOnItemClickListener(mOnItemClickListener);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.recommend);
        loadData();
    }

    private void loadData() {
        new LoadAppsAsyncTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            this.finish();
        }
    }

    private ArrayList<AppAdData> getAdApps() {
        return AppsAdsUtils.getInstance(getBaseContext()).getAppsAds();
    }

    private final class MyAppAdapter extends BaseAdapter {
        /**
         * List handed over by onPostExecute; a null list is treated as empty by getCount.
         */
        private ArrayList<AbstractAdData> mAllData;

        public MyAppAdapter(ArrayList<AbstractAdData> datas) {
            this.mAllData = datas;
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        /**
         * Typed form of getItem with the same bounds check, returning null for positions outside
         * the list.
         */
        public AbstractAdData get(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; items have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused; the ViewHolder stored in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
                holder = new ViewHolder();
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AbstractAdData data = get(position);
            String image = null;
            if (data != null) {
                String name = null;
                String desc = null;
                // Own apps use a bundled drawable id. Ad apps load a remote image through Glide,
                // with the URL replaced by null when NormalUtils.displayImage returns false, and
                // my_app_default passed for both fallback drawables.
                if (data instanceof MyAppAdData) {
                    MyAppAdData app = (MyAppAdData) data;
                    holder.imageIcon.setImageResource(app.getIcon());
                } else if (data instanceof AppAdData) {
                    AppAdData app = (AppAdData) data;
                    image = app.getImage();
                    image = NormalUtils.displayImage(getBaseContext()) ? image : null;
                    GlideDisplayUtils.display(getBaseContext(), holder.imageIcon, image,
                            R.drawable.my_app_default, R.drawable.my_app_default);
                }
                name = data.getName();
                desc = data.getDesc();

                holder.textName.setText(name);
                holder.textDesc.setText(desc);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textDesc;
            private TextView textName;
            private ImageView imageIcon;
        }
    }

    private class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the main thread: own apps come first, then ad apps, each translated with the
         * base context. Null lists and null entries are skipped, so the result is never null but
         * may be empty.
         */
        @Override
        protected ArrayList<AbstractAdData> doInBackground(Void... params) {
            ArrayList<AbstractAdData> allData = new ArrayList<AbstractAdData>();
            ArrayList<MyAppAdData> apps = MyAppsAdsUtils.getMyAppsAds(getBaseContext(), R.xml.my_apps);
            if (apps != null) {
                allData.addAll(apps);
            }

            if (SHOW_3RD_PART_APPS) {
                ArrayList<AppAdData> adApps = getAdApps();
                if (adApps != null) {
                    for (AppAdData adApp : adApps) {
                        if (adApp != null) {
                            adApp.translate(getBaseContext());
                            allData.add(adApp);
                        }
                    }
                }
            }
            return allData;
        }

        @Override
        protected void onPostExecute(ArrayList<AbstractAdData> result) {
            super.onPostExecute(result);
            // Each finished load installs a fresh adapter over the new list.
            mAdapter = new MyAppAdapter(result);
            mListApps.setAdapter(mAdapter);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Entries without a URL show open_failure; otherwise the name, description, image and
            // URL go to NormalUtils.openWeb.
            AbstractAdData data = mAdapter.get(position);
            if (data != null) {
                String url = data.getUrl();
                String image = data.getImage();
                if (url != null) {
                    NormalUtils.openWeb(MyAppsActivity.this, data.getName(), data.getDesc(), 0, image, url);
                } else {
                    toast(R.string.open_failure);
                }
            }
        }
    };
}
