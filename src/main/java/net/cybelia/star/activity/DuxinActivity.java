/*
 * Runs a mind-reading trick with 100 numbered cells. Every number divisible by 9 shows the same
 * target drawable, and every other number shows a drawable picked at random from the same ten. The
 * target is picked in onPreExecute and stored in mTargetPattern. doInBackground reads it to fill
 * the grid, and the start button passes it to DuxinResultActivity, so the result matches the
 * picture on the multiple-of-9 cells. Every resume rebuilds the grid with a new target. The rule
 * button opens a help page bundled in the app's assets.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

/**
 * 读心神器：每个9的倍数位置都显示同一个目标图案
 */
public class DuxinActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private static final String DUXIN_RULE_URL = "file:///android_asset/help/duxin_rule.html";
    /**
     * Cells are numbered from START through MAX_COUNT inclusive, that is, 1 to 100.
     */
    private static final int MAX_COUNT = 100;
    private static final int START = 1;

    /**
     * The pool of ten drawables that both the target and the filler cells are drawn from.
     */
    private static final int[] PATTERN_ARRAY = new int[]{
            R.drawable.ic_pattern1,
            R.drawable.ic_pattern2,
            R.drawable.ic_pattern3,
            R.drawable.ic_pattern4,
            R.drawable.ic_pattern5,
            R.drawable.ic_pattern6,
            R.drawable.ic_pattern7,
            R.drawable.ic_pattern8,
            R.drawable.ic_pattern9,
            R.drawable.ic_pattern10,
    };

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private GridView mGridPattern;
    private TextView mTextEmpty;
    private Button mBtnStart;
    private Button mBtnRule;
    private View mProgress;
    /**
     * Stays -1 until the first load sets it, and afterwards holds a drawable id from
     * PATTERN_ARRAY.
     */
    private int mTargetPattern = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duxin);
        mProgress = findViewById(R.id.progress);
        mGridPattern = (GridView) findViewById(R.id.gridPattern);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnRule = (Button) findViewById(R.id.btnRule);
        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);
        mTextTitle.setText(mTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume gives a new target and a new grid each time the user comes
        // back from the result screen.
        loadData();
    }

    private void loadData() {
        LoadDataTask task = new LoadDataTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnStart == v) {
            // Passes the current target, which is the drawable shown on every multiple-of-9 cell.
            DuxinResultActivity.open(this, mTargetPattern);
        } else if (mBtnRule == v) {
            BrowserActivity.open(this, null, null, 0, null, DUXIN_RULE_URL,
                    true, false, true, true);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<Pattern>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The target is chosen on the main thread before doInBackground runs, so the
            // background loop reads a value that is already set.
            mTargetPattern = getRandomPattern();
            mTextEmpty.setVisibility(View.GONE);
            mGridPattern.setVisibility(View.GONE);
        }

        @Override
        protected List<Pattern> doInBackground(Void... params) {
            List<Pattern> data = new ArrayList<>();
            // Runs for index 1 through 100, since the bound is MAX_COUNT + 1 and the comparison is
            // exclusive.
            for (int index = START; index < MAX_COUNT + 1; index++) {
                // Multiples of 9 (9, 18, ... 99, which makes 11 cells) get the target. Other cells
                // draw at random and can also land on the target by chance, with odds of 1 in 10
                // each.
                if ((index % 9) == 0) {
                    Pattern cell = new Pattern(index, mTargetPattern);
                    data.add(cell);
                } else {
                    int pattern = getRandomPattern();
                    Pattern cell = new Pattern(index, pattern);
                    data.add(cell);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<Pattern> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // The grid becomes visible only when there is data. Otherwise the no_data text
            // replaces it.
            if (!NormalUtils.isEmpty(result)) {
                PatternAdapter adapter = new PatternAdapter(result);
                mGridPattern.setAdapter(adapter);
                mTextEmpty.setVisibility(View.GONE);
                mGridPattern.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mGridPattern.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }

    private int getRandomPattern() {
        // Math.random() returns a value in [0, 1), so scaling by 10 and truncating gives 0 to 9.
        // For example, 0.57 becomes 5.7, which becomes 5, the sixth drawable.
        int idx = (int) (Math.random() * PATTERN_ARRAY.length);
        return PATTERN_ARRAY[idx];
    }

    private class PatternAdapter extends BaseAdapter {
        public List<Pattern> mAllData;

        public PatternAdapter(List<Pattern> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }
            return 0;
        }

        public Pattern get(int position) {
            Pattern ret = null;
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    ret = mAllData.get(position);
                }
            }
            return ret;
        }

        @Override
        public Object getItem(int position) {
            Object ret = null;
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    ret = mAllData.get(position);
                }
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder in the view's tag. Each cell shows its number
         * and its drawable.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.duxin_item, parent, false);
                holder = new ViewHolder();
                holder.mTextIndex = (TextView) convertView.findViewById(R.id.textIndex);
                holder.mImagePattern = (ImageView) convertView.findViewById(R.id.imagePattern);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pattern entry = get(position);
            if (entry != null) {
                holder.mTextIndex.setText(String.valueOf(entry.mIndex));
                holder.mImagePattern.setImageResource(entry.mPattern);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView mTextIndex;
            private ImageView mImagePattern;
        }
    }

    /**
     * One grid cell, holding its shown number and its drawable resource id.
     */
    private class Pattern {
        private int mIndex;
        private int mPattern;

        public Pattern(int index, int pattern) {
            mIndex = index;
            mPattern = pattern;
        }
    }
}
