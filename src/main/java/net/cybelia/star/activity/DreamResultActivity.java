/*
 * Searches dream interpretations for a keyword and lists the matches; tapping one opens
 * DreamDetailsActivity with that item's id. open puts the keyword in an extra, and onCreate shows
 * it in the title and starts LoadDataTask. The task queries and translates results off the main
 * thread, then either installs a DreamResultAdapter over the result array or shows the empty view.
 * mAdapter is set only when results arrive, and item clicks read from it.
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
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.DreamList;
import net.cybelia.star.data.DreamList.DreamItem;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

/**
 * 测梦结果
 */
public class DreamResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageButton mBtnBack;

    private TextView mTextTitle;

    private ListView mListResult;
    private TextView mTextEmpty;

    private View mProgress;

    /**
     * Null until a non-empty result arrives in onPostExecute.
     */
    private DreamResultAdapter mAdapter;

    public static void open(Context context, String input) {
        Intent intent = new Intent(context, DreamResultActivity.class);
        intent.putExtra("extra_keyword", input);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_result);

        mProgress = findViewById(R.id.progress);

        mListResult = (ListView) findViewById(R.id.listResult);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mListResult.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);

        Intent intent = getIntent();
        if (null != intent) {
            String input = intent.getStringExtra("extra_keyword");
            // The keyword goes into the title before the search starts.
            String title = getString(R.string.search_result_format, input);
            mTextTitle.setText(title);

            loadData(input);
        } else {
            finish();
        }
    }

    private void loadData(String input) {
        new LoadDataTask().execute(input);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get returns null for positions outside the array, and then no screen is opened.
        DreamItem item = mAdapter.get(position);
        if (null != item) {
            String documentId = item.getId();
            DreamDetailsActivity.open(this, documentId);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<String, DreamList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected DreamList doInBackground(String... params) {
            DreamList dreams = null;
            if (null != params && params.length > 0) {
                String input = params[0];

                // Runs off the main thread; results are translated here before being handed back.
                dreams = JuheUtils.queryDream(input);
                if (null != dreams) {
                    dreams.translate(getBaseContext());
                }
            }
            return dreams;
        }

        @Override
        protected void onPostExecute(DreamList dreamList) {
            super.onPostExecute(dreamList);

            if (null != dreamList) {
                DreamItem[] result = dreamList.getResult();
                // A null or an empty result array both lead to the empty view.
                if (null != result && 0 < result.length) {
                    mAdapter = new DreamResultAdapter(result);
                    mListResult.setAdapter(mAdapter);
                    mTextEmpty.setVisibility(View.GONE);
                } else {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }

            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
            }

            // The spinner is hidden in every case, after the list or the empty view has been
            // settled.
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Read-only adapter over the fixed result array; positions are indices into it.
     */
    private final class DreamResultAdapter extends BaseAdapter {

        private DreamItem[] mAllDreams;

        public DreamResultAdapter(DreamItem[] allDreams) {
            mAllDreams = allDreams;
        }

        @Override
        public int getCount() {
            if (null != mAllDreams) {
                return mAllDreams.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A null array or an out-of-range position returns null instead of throwing.
            if (null != mAllDreams && position >= 0 && position < mAllDreams.length) {
                return mAllDreams[position];
            }
            return null;
        }

        /**
         * Typed twin of getItem, used by the click handler and by getView.
         */
        public DreamItem get(int position) {
            if (null != mAllDreams && position >= 0 && position < mAllDreams.length) {
                return mAllDreams[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, which is what onItemClick receives as id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder in the tag saves repeated
            // findViewById calls.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.dream_result_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
                viewHolder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DreamItem dreamItem = get(position);
            // A null item leaves a recycled row showing its previous text.
            if (null != dreamItem) {
                viewHolder.textName.setText(dreamItem.getTitle());
                viewHolder.textDesc.setText(dreamItem.getDes());
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textName;
            private TextView textDesc;
        }

    }

}
