/*
 * Runs a timed odd-colour game. A square grid is painted in one base colour except one randomly
 * placed cell, whose red, green and blue values are raised by separate step amounts. Tapping that
 * cell scores a point and deals a new grid. Each round, next() picks the grid size from CELL, a
 * base colour from COLOR and a new odd cell, then resetGame() hands the colours to CellAdapter,
 * which paints every cell. A handler message counts mTime down once a second; when it shows zero,
 * or all three steps have shrunk to 1 and the odd cell is hit again, completeGame() saves the best
 * score and shows the result dialog. Start, restart and back ask for confirmation only while a
 * game is running.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.graphics.Color;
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
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

/**
 * 找色盲游戏
 */
public class SeeColorActivity extends DiscoverBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Grid side length for each round, indexed by mCellIndex. From the ninth round on, the last
	 * value 7 is kept, so the grid stays 7 by 7 (49 cells).
	 */
	private static final int[] CELL = new int[] {2, 3, 4, 5, 5, 6, 6, 7};
	/**
	 * Candidate values for each colour component of the base colour; next() indexes this with
	 * entries of NormalUtils.randomArray minus one.
	 */
	private static final int[] COLOR = new int[] {0, 50, 100, 150, 200, 250};
	/**
	 * Starting amount added to each component of the odd cell; a larger step makes the cell easier
	 * to spot.
	 */
	private static final int MAX_STEP = 50;
	/**
	 * Seconds per game; the handler shows the remaining count and subtracts one per tick.
	 */
	private static final int MAX_TIME = 90;

	/**
	 * 游戏规则
	 */
	private static final String SEE_COLOR_RULE_URL = "file:///android_asset/help/see_color_rule.html";
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Button mBtnStart;
	private Button mBtnRule;
	private GridView mGridCell;
	private TextView mTextScore;
	private TextView mTextTime;
	private TextView mTextRecordScore;
	/**
	 * Current grid side length; the grid holds mCellNum * mCellNum cells.
	 */
	private int mCellNum = 2;

	/**
	 * 改变颜色的Cell index
	 */
	private int mOtherIndex = 0;

	/**
	 * 普通颜色
	 */
	private int mNormalColor = 0;

	/**
	 * 改变之后的颜色
	 */
	private int mOtherColor = 0;

	/**
	 * 红色颜色差值
	 */
	private int mRedStep = MAX_STEP;

	/**
	 * 绿色颜色差值
	 */
	private int mGreenStep = MAX_STEP;

	/**
	 * 蓝色颜色差值
	 */
	private int mBlueStep = MAX_STEP;

	/**
	 * 每次递减的颜色差值
	 */
	private int mAccelerateStep = 1;
	/**
	 * Track which component was lowered in the current cycle of four correct taps: red, then
	 * green, then blue, then all cleared.
	 */
	private boolean mRed = false;
	private boolean mGreen = false;
	private boolean mBlue = false;
	private int mScore = 0;
	/**
	 * Remaining seconds, shown by initGameTime; taps on the odd cell only count while this is
	 * above zero.
	 */
	private int mTime = MAX_TIME;
	/**
	 * Index into CELL for the next round; playGame resets it to 0 and each next() call advances
	 * it.
	 */
	private int mCellIndex = 0;
	/**
	 * True while a game runs; decides whether back and start ask for confirmation and whether a
	 * wrong tap shows the start hint.
	 */
	private boolean mStarted = false;
	/**
	 * Rebuilt by each resetGame(); onItemClick ignores taps until the first adapter exists.
	 */
	private CellAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_color);
		mGridCell = (GridView) findViewById(R.id.gridCell);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnRule = (Button) findViewById(R.id.btnRule);
		mTextScore = (TextView) findViewById(R.id.textScore);
		mTextTime = (TextView) findViewById(R.id.textTime);
		mTextRecordScore = (TextView) findViewById(R.id.textRecordScore);

		mGridCell.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mBtnRule.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		initGameRecordScore();
		// With started false there is no odd cell, so a uniform grid is visible before Start is
		// pressed.
		next(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued timer tick so the handler does not update the views after the activity
		// is destroyed.
		mHandler.removeMessages(WHAT_PLAY_GAME);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter == null) {
			return;
		}
		// Only a tap on the odd cell with time left counts. Wrong taps during a game do nothing,
		// and before a game they show a hint to press Start.
		if (position == mOtherIndex && mTime > 0) {
			// Once all three steps are 1, the odd cell differs by one unit per component; hitting
			// it again ends the game without adding a point.
			if (mRedStep == 1 && mGreenStep == 1 && mBlueStep == 1) {
				completeGame();
			} else {
				mScore++;
				// Each correct tap lowers one step by mAccelerateStep, taking red, green and blue
				// in turn, and the fourth tap only clears the flags. From steps at 50 with the
				// flags clear, taps one to three make them 49 and tap four lowers nothing. The
				// guards keep each step at 1 or more.
				if (!mRed) {
					mRed = true;
					if (mRedStep > mAccelerateStep) {
						mRedStep -= mAccelerateStep;
					}
				} else if (mRed && !mGreen) {
					mGreen = true;
					if (mGreenStep > mAccelerateStep) {
						mGreenStep -= mAccelerateStep;
					}
				} else if (mRed && mGreen && !mBlue) {
					mBlue = true;
					if (mBlueStep > mAccelerateStep) {
						mBlueStep -= mAccelerateStep;
					}
				} else {
					mRed = false;
					mGreen = false;
					mBlue = false;
				}
				next(true);
			}
		} else {
			if (!mStarted) {
				toast(R.string.please_click_to_start);
			}
		}
	}

	/**
	 * 游戏结束
	 */
	private void completeGame() {
		mStarted = false;
		// 如果游戏结束, 停止Handler
		mHandler.removeMessages(WHAT_PLAY_GAME);

		// A stored record of zero or less is always overwritten, so a first game saves its score
		// even when that score is 0.
		int recordOfSeeColor = Configuration.getInstance(getBaseContext()).getRecordOfSeeColor();
		if (recordOfSeeColor < mScore || recordOfSeeColor <= 0) {
			Configuration.getInstance(getBaseContext()).setRecordOfSeeColor(mScore);
			initGameRecordScore();
		}
		showResult();
	}

	/**
	 * 下一局游戏
	 */
	private void next(boolean started) {
		// With started false, mOtherIndex becomes -1, which matches no position, so every cell
		// gets the base colour.
		mStarted = started;
		// Past the end of CELL, mCellNum keeps its previous value instead of reading out of
		// bounds.
		if (mCellIndex < CELL.length) {
			mCellNum = CELL[mCellIndex];
		}
		if (started) {
			// Math.random() is below 1, so the index lies in 0 to mCellNum*mCellNum-1; for a 3 by
			// 3 grid that is 0 to 8.
			mOtherIndex = (int) (Math.random() * (mCellNum * mCellNum));
		} else {
			mOtherIndex = -1;
		}
		// The first three entries of the random array, each minus one, pick the red, green and
		// blue values from COLOR.
		int[] array = NormalUtils.randomArray(COLOR.length);
		int red = COLOR[array[0] - 1];
		int green = COLOR[array[1] - 1];
		int blue = COLOR[array[2] - 1];
		int normalColor = Color.rgb(red, green, blue);
		// A component is raised by its step only if the sum stays within 255; otherwise it keeps
		// the base value. With red 200 and mRedStep 50, the odd red is 250; with red 250, it stays
		// 250.
		int otherRed = red + mRedStep <= 255 ? red + mRedStep : red;
		int otherGreen = green + mGreenStep <= 255 ? green + mGreenStep : green;
		int otherBlue = blue + mBlueStep <= 255 ? blue + mBlueStep : blue;
		int otherColor = Color.rgb(otherRed, otherGreen, otherBlue);
		resetGame(normalColor, otherColor);

		// 显示分数
		String pointsLabel = getString(R.string.points_label, String.valueOf(mScore));
		mTextScore.setText(pointsLabel);
		// Refreshes the time label; if time has reached zero, this also ends the game.
		initGameTime();
		// Advanced after the grid is built, so the following round reads the next CELL entry.
		mCellIndex += 1;
	}

	/**
	 * 重置游戏
	 */
	private void resetGame(int normalColor, int otherColor) {
		// 以下两个值用于绘制单元格的颜色
		mNormalColor = normalColor;
		mOtherColor = otherColor;
		// The column count equals the side length, so the adapter's n*n cells form a square.
		mGridCell.setNumColumns(mCellNum);

		// 仅代表CELL数量
		int[] allData = new int[mCellNum * mCellNum];
		// A new adapter per round makes the GridView redraw every cell with the new colours.
		mAdapter = new CellAdapter(allData);
		mGridCell.setAdapter(mAdapter);
	}

	protected void showResult() {
		String resCompleteStatus = "";
		// Score bands: below 50, 50 to 99, and 100 or more each pick a different verdict string.
		if (mScore < 50) {
			resCompleteStatus = getString(R.string.see_color_result1);
		} else if (mScore < 100) {
			resCompleteStatus = getString(R.string.see_color_result2);
		} else {
			resCompleteStatus = getString(R.string.see_color_result3);
		}

		// Read after completeGame may have stored a new record, so the dialog shows the updated
		// best score.
		int maxScore = Configuration.getInstance(getBaseContext()).getRecordOfSeeColor();
		String completeMsg = getString(R.string.see_color_result_label, String.valueOf(mScore), String.valueOf(maxScore),
				resCompleteStatus);

		// Restart begins a new game at once; OK and cancel return to an idle grid with no odd
		// cell.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				playGame();
			}
		};
		DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				next(false);
			}
		};
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				next(false);
			}
		};
		new AlertDialog.Builder(this).setDialogTitle(R.string.result_label).setDialogMessage(completeMsg)
					.setButton2(R.string.restart_label, listener).setButton1(R.string.ok, listener2)
					.setOnCancelListener(onCancelListener).setDialogCancelable(false).show();
	}

	private void initGameTime() {
		// Negative time is ignored, so nothing is shown or ended below zero.
		if (mTime < 0) {
			return;
		}
		String infoTime = getString(R.string.game_time_format, String.valueOf(mTime));
		mTextTime.setText(infoTime);

		// Zero is both displayed and treated as time up.
		if (mTime == 0) {
			completeGame();
		}
	}

	private void initGameRecordScore() {
		int maxScore = Configuration.getInstance(getBaseContext()).getRecordOfSeeColor();
		String infoTime = getString(R.string.game_record_time_format, String.valueOf(maxScore));
		mTextRecordScore.setText(infoTime);
	}

	@Override
	public void onClick(View v) {
		// Back leaves directly only when no game runs; otherwise exitGameDialog asks, and its OK
		// button finishes the activity.
		if (mBtnBack == v) {
			if (exitGameDialog()) {
				finish();
			}
		} else if (mBtnStart == v) {
			// When no game is running, the game starts at once; during a game, restartGameDialog
			// asks first, and its OK button does the same label change and playGame call.
			if (restartGameDialog()) {
				mBtnStart.setText(R.string.restart_label);
				playGame();
			}
		} else if (mBtnRule == v) {
			// Opens the bundled rules page from the app's assets.
			BrowserActivity.open(this, null, //
					null, 0, //
					null, //
					SEE_COLOR_RULE_URL, //
					true, //
					false, //
					true, //
					true //
			);
		}
	}

	/**
	 * 游戏逻辑
	 */
	private void playGame() {
		// 移除旧的消息
		mHandler.removeMessages(WHAT_PLAY_GAME);
		// The queued tick is handled after this method returns, so its first display reads the
		// reset MAX_TIME.
		mHandler.sendEmptyMessage(WHAT_PLAY_GAME);

		// 重置游戏参数
		mScore = 0;
		mTime = MAX_TIME;
		mCellIndex = 0;
		// Steps return to MAX_STEP, so the odd cell starts easy to spot again.
		mRedStep = MAX_STEP;
		mGreenStep = MAX_STEP;
		mBlueStep = MAX_STEP;
		next(true);
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same rule as the on-screen back button.
		if (exitGameDialog()) {
			super.onBackPressed();
		}
	}

	/**
	 * 退出游戏对话框
	 * 
	 * @return
	 * 		如果game over或还没有开始游戏，返回true；否则返回false，需要用户选择结果
	 */
	private boolean exitGameDialog() {
		// Returns false whenever it shows the dialog, because the user's choice arrives later in
		// the button callback.
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
						.setDialogMessage(R.string.exit_game_message).setButton2(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setButton1(R.string.cancel, null).show();
			return false;
		}
		return true;
	}

	/**
	 * 重新开始游戏对话框
	 * 
	 * @return
	 * 		如果game over或还没有开始游戏，返回true；否则返回false，需要用户选择结果
	 */
	private boolean restartGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
						.setDialogMessage(R.string.restart_game_message).setButton2(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mBtnStart.setText(R.string.restart_label);
								playGame();
							}
						}).setButton1(R.string.cancel, null).show();
			return false;
		}
		return true;
	}

	/**
	 * Supplies mCellNum squared cells. The int array only sets the count; colours come from the
	 * activity's mNormalColor, mOtherColor and mOtherIndex.
	 */
	private class CellAdapter extends BaseAdapter {

		private int[] mAllData;

		public CellAdapter(int[] data) {
			this.mAllData = data;
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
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
			// Inflates a cell view only when no recycled view is offered, and keeps its CellView
			// in the tag so reused views skip the lookup.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.see_color_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mCellView = (CellView) convertView.findViewById(R.id.cellView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The colour is set on every call because a recycled view may still carry the other
			// colour.
			if (position == mOtherIndex) {
				viewHolder.mCellView.setColor(mOtherColor);
			} else {
				viewHolder.mCellView.setColor(mNormalColor);
			}
			return convertView;
		}

		private class ViewHolder {
			private CellView mCellView;
		}
	}

	/**
	 * 游戏控制
	 */
	private static final int WHAT_PLAY_GAME = 0;
	/**
	 * Each tick shows mTime, schedules the next tick one second later and then subtracts one, so
	 * 90 is shown first and 0 appears 90 seconds after the start.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_PLAY_GAME) {
				initGameTime();
				mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
				mTime -= 1;
			}
		}
	};
}
