/*
 * Runs a Schulte grid game in which the player taps the numbers 1 to 25 in order while a
 * one-second handler tick counts seconds. LoadDataTask builds the grid data in the background and
 * installs a new NumberAdapter. The data is all zeros, which gives blank cells, or
 * NormalUtils.randomArray(25) when play is requested. playGame resets the counters, reloads data
 * and starts ticking. onItemClick advances the expected number, and on 25 completeGame stops the
 * timer, stores a best time in Configuration and shows the result dialog. mStarted decides whether
 * back and start ask for confirmation first.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.MyHandler;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

/**
 * 舒尔特方格
 */

public class SchulteGridActivity extends DiscoverBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    /**
     * Rules page in the app's assets, opened in BrowserActivity by the rule button.
     */
    private static final String SCHULTE_GRID_RULE_URL = "file:///android_asset/help/"+"schulte_grid_rule.html";
    /**
     * Number of cells, and also the number whose tap ends a round.
     */
    private static final int MAX_COUNT = 25;
    private static final int WHAT_PLAY_GAME = 0;

    private GridView mGridPattern;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Button mBtnStart;
    private Button mBtnRule;
    private TextView mTextTime;
    private TextView mTextRecordTime;
    private NumberAdapter mAdapter;
    private View mSelectedView;

    /**
     * Next number the player must tap. It starts at 1 and never goes past MAX_COUNT.
     */
    private int mNumber = 1;
    /**
     * Seconds elapsed in the current round.
     */
    private int mCurrentTime = 0;
    /**
     * True from playGame until completeGame. While it is true, back and start show confirmation
     * dialogs.
     */
    private boolean mStarted = false;

    /**
     * Each tick reposts itself before counting, so the timer keeps running once a second until
     * removeMessages. After three ticks mCurrentTime is 3.
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PLAY_GAME) {
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
                mCurrentTime += 1;
                initGameTime(mCurrentTime);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schulte_grid);
        mGridPattern = (GridView) findViewById(R.id.gridPattern);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnRule = (Button) findViewById(R.id.btnRule);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextRecordTime = (TextView) findViewById(R.id.textRecordTime);
        mGridPattern.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);
        mTextTitle.setText(mTitle);
        // false loads an all-zero grid, so no numbers show before the game starts.
        loadData(false);
        initGameRecordTime();
        initGameTime(mCurrentTime);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // get returns 0 for a bad position, and 0 never equals mNumber because mNumber starts
            // at 1.
            int key = mAdapter.get(position);
            if (mNumber == key) {
                // The cap leaves mNumber at 25 after the final tap instead of 26.
                if (mNumber < MAX_COUNT) {
                    mNumber += 1;
                }
                // The selected state marks the correct cell, and mSelectedView remembers the
                // latest one.
                view.setSelected(true);
                mSelectedView = view;
                if (MAX_COUNT == key) {
                    completeGame();
                }
            } else {
                // A wrong tap before starting, such as any tap on the blank grid, only prompts the
                // user to press start.
                if (!mStarted) {
                    toast(R.string.please_click_to_start);
                } else {
                    if (mSelectedView != null) {
                        mSelectedView.setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData(boolean play) {
        new LoadDataTask().execute(new Boolean[]{play});
    }

    private void completeGame() {
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mStarted = false;
        int oldRecordTime = Configuration.getInstance(getBaseContext()).getRecordOfSchulteGrid();
        // A time is stored when it beats the old record or when no positive record exists. Old 30
        // with time 24 stores 24; old 0 stores any time.
        if (oldRecordTime > mCurrentTime  || oldRecordTime <= 0) {
            Configuration.getInstance(getBaseContext()).setRecordOfSchulteGrid(mCurrentTime);
            initGameRecordTime();
        }
        displayResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(WHAT_PLAY_GAME);
    }

    protected void displayResult() {
        // Read after completeGame may have updated it, so a new best shows the same value as the
        // round time.
        int oldRecordTime = Configuration.getInstance(getBaseContext()).getRecordOfSchulteGrid();
        final String message = getString(R.string.schulte_grid_result_label, String.valueOf(mCurrentTime),
                String.valueOf(oldRecordTime));
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.result_label)
                .setDialogMessage(message)
                .setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playGame();
                    }
                })
                .setButton1(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadData(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadData(true);
                    }
                })
                .setDialogCancelable(false)
                .show();
    }

    private class NumberAdapter extends BaseAdapter {
        public int[] mAllData;

        public NumberAdapter(int[] allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.length;
            }
            return 0;
        }

        /**
         * Out-of-range or missing data gives 0, the same value as a blank cell.
         */
        public int get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.length) {
                return mAllData[position];
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.length) {
                return mAllData[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.schulte_grid_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mCellView = (CellView) convertView.findViewById(R.id.cellView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int key = get(position);
            // Cells with key 0 get no text, which is how the unstarted grid stays blank.
            if (key > 0) {
                String text = String.valueOf(key);
                int textColor = getResources().getColor(R.color.white);
                int textSize = getResources().getDimensionPixelSize(R.dimen.schulte_grid_text_size);
                viewHolder.mCellView.setText(text, textColor, textSize);
            }
            return convertView;
        }

        private class ViewHolder {
            private CellView mCellView;
        }
    }

    private void playGame() {
        // Pending ticks are cleared first so two tick chains never run at once and double the
        // count.
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mCurrentTime = 0;
        mNumber = 1;
        // The shuffled grid arrives asynchronously through LoadDataTask.
        loadData(true);
        mStarted = true;
        // The first tick comes after one second, moving the display from 0 to 1.
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
    }

    private void initGameTime(int time) {
        String gameTime = getString(R.string.game_time_format, String.valueOf(time));
        mTextTime.setText(gameTime);
    }

    private void initGameRecordTime() {
        String gameTime = getString(R.string.game_record_time_format2, String.valueOf(
                Configuration.getInstance(getBaseContext()).getRecordOfSchulteGrid()
        ));
        mTextRecordTime.setText(gameTime);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            // When no game is running, exitGameDialog returns true and the screen closes here.
            // During a game it returns false, and the dialog's OK closes the screen instead.
            if (exitGameDialog()) {
                finish();
            }
        } else if (mBtnStart == v) {
            // Same pattern as back. Starting from idle runs playGame at once; during a game the
            // dialog's OK does it.
            if (restartGameDialog()) {
                mBtnStart.setText(R.string.restart_label);
                playGame();
            }
        } else if (mBtnRule == v) {
            BrowserActivity.open(this, null, null, 0, null,
                    SCHULTE_GRID_RULE_URL, true, false, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back gets the same confirmation as the header back button.
        if (exitGameDialog()) {
            super.onBackPressed();
        }
    }

    private boolean exitGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.exit_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setButton1(R.string.cancel, null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    private boolean restartGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.restart_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBtnStart.setText(R.string.restart_label);
                            playGame();
                        }
                    })
                    .setButton1(R.string.cancel, null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Boolean, int[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes the stored best time shown before the new grid loads.
            initGameRecordTime();
        }

        @Override
        protected int[] doInBackground(Boolean... params) {
            // Defaults to zeros, which give a blank grid, when play is false or no argument is
            // passed.
            int[] originalData = new int[MAX_COUNT];
            if (params != null && params.length > 0 && params[0]) {
                originalData = NormalUtils.randomArray(MAX_COUNT);
            }
            return originalData;
        }

        @Override
        protected void onPostExecute(int[] allData) {
            super.onPostExecute(allData);
            // Every load installs a new adapter, so the grid's cells are rebuilt and earlier
            // selections are not carried over.
            if (allData != null) {
                mAdapter = new NumberAdapter(allData);
                mGridPattern.setAdapter(mAdapter);
            }
        }
    }

}
