/*
 * Runs a timed memory game on a grid of 36 hidden cells, each carrying one of six icons.
 * LoadDataTask builds a shuffled board and hands it to PatternAdapter. onItemClick reveals cells,
 * compares pairs and removes matches from the adapter's array, while a MyHandler message repeats
 * every second to count elapsed time. Start calls playGame, which resets the timer and picks,
 * reloads the board and begins ticking. Clearing the final pair calls completeGame, which stops
 * the timer, saves a better record through Configuration and shows a result dialog.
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
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

/**
 * 记忆小游戏
 */
public class JiyiActivity extends DiscoverBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String JIYI_RULE_URL = "file:///android_asset/help/jiyi_rule.html";
	private ImageButton mBtnBack;
	private Button mBtnStart, mBtnRule;
	private GridView mGridPattern;
	private TextView mTextTitle, mTextTime, mTextRecordTime;

	private static final int[] ICON_ARRAY = {
			R.drawable.ic_pattern1, R.drawable.ic_pattern2,
			R.drawable.ic_pattern3, R.drawable.ic_pattern4,
			R.drawable.ic_pattern5, R.drawable.ic_pattern6 };
	private static final int WHAT_PLAY_GAME = 0;
	/**
	 * Board size; the arrays built in LoadDataTask and held by the adapter have this length.
	 */
	private static final int MAX_COUNT = 36;
	/**
	 * Grid positions of the current picks in click order, with -1 meaning no pick. A pair is
	 * judged only once a third cell is picked, except for the final pair.
	 */
	private int mPosition1 = -1;
	private int mPosition2 = -1;
	private int mPosition3 = -1;
	/**
	 * Elapsed seconds in the current game, shown by initGameTime and compared with the stored
	 * record.
	 */
	private int mCurrentTime = 0;

	/**
	 * True from playGame until completeGame. While it is false, cell clicks only show a toast, and
	 * the back and start buttons act without a confirm dialog.
	 */
	private boolean mStarted = false;
	private PatternAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiyi);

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

		// Builds a hidden board so the grid is filled before the first start.
		loadData(false);

		// 显示记忆游戏纪录
		initGameRecordTime();
		initGameTime(mCurrentTime);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData(boolean isDelay) {
		new LoadDataTask().execute(isDelay);
	}

	/**
	 * 完成游戏
	 */
	private void completeGame() {
		// The tick is cancelled first so mCurrentTime stays fixed at the finishing time.
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mStarted = false;
		int recordTime = Configuration.getInstance(getBaseContext())
				.getRecordOfJiyi();
		// A stored record of zero or less counts as none, so the first finished game sets it.
		// After that, only a shorter time replaces it: record 40 and time 35 stores 35.
		if (recordTime > mCurrentTime || recordTime <= 0) {
			Configuration.getInstance(getBaseContext()).setRecordOfJiyi(
					mCurrentTime);
			initGameRecordTime();
		}
		displayResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the self-repeating handler from updating views after the
		// activity is destroyed.
		mHandler.removeMessages(WHAT_PLAY_GAME);
	}

	protected void displayResult() {
		int recordTime = Configuration.getInstance(getBaseContext())
				.getRecordOfJiyi();
		String gameTime = String.valueOf(mCurrentTime);
		String aGameRecordTime = String.valueOf(recordTime);
		String content = getString(R.string.jiyi_result_label, gameTime,
				aGameRecordTime);
		// Restart begins a new timed game at once. OK or cancel only load a fresh hidden board,
		// leaving mStarted false until Start is pressed.
		new AlertDialog.Builder(this).setDialogTitle(R.string.result_label)
				.setDialogMessage(content)
				.setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						playGame();
					}
				}).setButton1(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadData(false);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						loadData(false);
					}
				}).setDialogCancelable(false).show();
	}

	private void playGame() {
		// Pending ticks are cleared first so a second tick chain is not started alongside a
		// running one. Time and picks are then reset and a newly shuffled hidden board is loaded.
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mCurrentTime = 0;
		mPosition1 = -1;
		mPosition2 = -1;
		mPosition3 = -1;

		loadData(false);

		mStarted = true;
		// The first tick arrives after one second.
		mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000L);
	}

	/**
	 * 初始化游戏当前时间
	 */
	private void initGameTime(int time) {
		String seconds = String.valueOf(time);
		String gameTime = getString(R.string.game_time_format, seconds);
		mTextTime.setText(gameTime);
	}

	private void initGameRecordTime() {
		String recordSeconds = String.valueOf(Configuration.getInstance(getBaseContext())
				.getRecordOfJiyi());
		String gameTime = getString(R.string.game_record_time_format2, recordSeconds);
		mTextRecordTime.setText(gameTime);
	}

	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_PLAY_GAME) {
				// Scheduling the next tick before counting keeps the timer running until
				// removeMessages stops it.
				mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
				mCurrentTime++;
				initGameTime(mCurrentTime);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on an already revealed cell are ignored, so the same cell cannot fill two pick
		// slots.
		if (mStarted) {
			if (mAdapter != null) {
				PatternData patternData = mAdapter.get(position);
				if (patternData != null && patternData.display) {
					return;
				}
				// 单独处理最后两个元素
				if (mAdapter.getLeaveSize() == 2) {
					mAdapter.display(position);
					mAdapter.notifyDataSetChanged();

					if (mPosition1 == -1) {
						mPosition1 = position;
					} else if (mPosition1 != -1 && mPosition2 == -1) {
						mPosition2 = position;
					}
					// get returns null for -1, so the comparison waits until both picks exist.
					PatternData pattern1 = mAdapter.get(mPosition1);
					PatternData pattern2 = mAdapter.get(mPosition2);
					if (pattern1 != null && pattern2 != null) {
						if (pattern1.icon != 0 && pattern2.icon != 0) {
							if (pattern1.icon == pattern2.icon) {// 成功
								mAdapter.clear(mPosition1);
								mAdapter.clear(mPosition2);
								mAdapter.notifyDataSetChanged();

								mPosition1 = -1;
								mPosition2 = -1;
								mPosition3 = -1;

								completeGame();
							}
						}
					}

				} else {
					// The first two picks stay revealed and are judged when a third cell is
					// picked. Matching pairs are removed from the array, mismatches are hidden
					// again, and the third pick becomes the new first pick. For example, picking A
					// and B with the same icon and then C clears A and B and leaves C revealed as
					// mPosition1.
					mAdapter.display(position);
					mAdapter.notifyDataSetChanged();

					if (mPosition1 == -1) {
						mPosition1 = position;
					} else if (mPosition1 != -1 && mPosition2 == -1) {
						mPosition2 = position;
					} else if (mPosition1 != -1 && mPosition2 != -1
							&& mPosition3 == -1) {
						mPosition3 = position;
					}

					PatternData pattern1 = mAdapter.get(mPosition1);
					PatternData pattern2 = mAdapter.get(mPosition2);
					PatternData pattern3 = mAdapter.get(mPosition3);
					if (pattern1 != null && pattern2 != null && pattern3 != null) {
						if (pattern1.icon != 0 && pattern2.icon != 0
								&& pattern3.icon != 0) {
							if (pattern1.icon == pattern2.icon) {
								mAdapter.clear(mPosition1);
								mAdapter.clear(mPosition2);
								mAdapter.notifyDataSetChanged();

								mPosition1 = mPosition3;
								mPosition2 = -1;
								mPosition3 = -1;
							} else { // 失败
								mAdapter.reset(mPosition1);
								mAdapter.reset(mPosition2);
								mAdapter.notifyDataSetChanged();

								mPosition1 = mPosition3;
								mPosition2 = -1;
								mPosition3 = -1;
							}
						}
					}
				}
			}
		} else {
			toast(R.string.please_click_to_start);
		}
	}

	/*
	 * Listener
	 */
	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			// exitGameDialog returns true only when no game is running; otherwise the dialog's OK
			// button finishes the activity itself.
			boolean isPass = exitGameDialog();
			if (isPass) {
				finish();
			}
		} else if (mBtnStart == v) {
			boolean isPass = restartGameDialog();
			if (isPass) {
				mBtnStart.setText(R.string.restart_label);
				playGame();
			}
		} else if (mBtnRule == v) {
			BrowserActivity.open(this, null, null, 0, null, JIYI_RULE_URL,
					true, false, true, true);
		}
	}

	@Override
	public void onBackPressed() {
		boolean isPass = exitGameDialog();
		if (isPass) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns whether the caller may leave now. While a game runs, it shows a confirm dialog and
	 * returns false, and the dialog's OK calls finish.
	 */
	private boolean exitGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.exit_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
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
	 * Same pattern as exitGameDialog; confirming restarts the game through playGame and relabels
	 * the start button.
	 */
	private boolean restartGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.restart_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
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
	 * One grid cell: its index, the random value that chose its icon, the icon drawable and
	 * whether it is currently revealed. The outer class reads and writes the fields directly.
	 */
	public static final class PatternData {
		private int position = -1;
		private int number = 0;
		private int icon = 0;
		private boolean display = false;

		public PatternData(int position, int number, int icon, boolean display) {
			this.position = position;
			this.number = number;
			this.icon = icon;
			this.display = display;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public boolean isDisplay() {
			return display;
		}

		public void setDisplay(boolean display) {
			this.display = display;
		}
	}

	private class LoadDataTask extends
			AbstractAsyncTask<Boolean, PatternData[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initGameRecordTime();
		}

		@Override
		protected PatternData[] doInBackground(Boolean... params) {
			// Every cell starts with the display flag passed to execute; with no parameter, the
			// array stays all null.
			PatternData[] patterns = new PatternData[MAX_COUNT];
			if (params != null) {
				if (params.length > 0) {
					// Each cell's icon comes from its random value n as ICON_ARRAY[(n - 1) % 6],
					// so the values 1, 7 and 13 all give the first icon.
					int[] normalArray = NormalUtils.randomArray(MAX_COUNT);
					int[] iconArray = new int[MAX_COUNT];
					int size = ICON_ARRAY.length;
					for (int position = 0; position < MAX_COUNT; position++) {
						int index = (normalArray[position] - 1) % size;
						if (index < size) {
							iconArray[position] = ICON_ARRAY[index];
						}
					}
					for (int position = 0; position < MAX_COUNT; position++) {
						patterns[position] = new PatternData(position,
								normalArray[position], iconArray[position],
								params[0]);
					}
				}
			}

			return patterns;
		}

		@Override
		protected void onPostExecute(PatternData[] result) {
			super.onPostExecute(result);
			// A new adapter replaces the old one, so each load discards the previous board along
			// with its removed cells.
			if (result != null) {
				mAdapter = new PatternAdapter(result);
				mGridPattern.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * Backs the grid with the PatternData array, where a null slot marks a matched, removed cell.
	 * getCount keeps returning the full length so the remaining cells keep their grid positions.
	 */
	private class PatternAdapter extends BaseAdapter {

		public PatternData[] mAllData;

		public PatternAdapter(PatternData[] aPatternData) {
			mAllData = aPatternData;
		}

		/**
		 * clear, reset and display return false without any change for an index outside the array;
		 * reset and display also skip null slots.
		 */
		public boolean clear(int position) {
			if (mAllData != null && mAllData.length > position && position >= 0) {
				mAllData[position] = null;
				return true;
			}
			return false;
		}

		public boolean reset(int position) {
			if (mAllData != null && mAllData.length > position && position >= 0) {
				PatternData patternData = mAllData[position];
				if (patternData != null) {
					patternData.display = false;
					return true;
				}
			}
			return false;
		}

		public boolean display(int position) {
			if (mAllData != null && mAllData.length > position && position >= 0) {
				PatternData patternData = mAllData[position];
				if (patternData != null) {
					patternData.display = true;
					return true;
				}
			}
			return false;
		}

		/**
		 * Counts cells not yet matched, including revealed ones; onItemClick uses this count to
		 * detect the final pair.
		 */
		public int getLeaveSize() {
			int leaveSize = 0;
			if (mAllData != null) {
				int size = mAllData.length;
				for (int index = 0; index < size; index++) {
					PatternData patternData = mAllData[index];
					if (patternData != null) {
						leaveSize++;
					}
				}
			}
			return leaveSize;
		}

		public int getCount() {
			return (mAllData != null) ? mAllData.length : 0;
		}

		public PatternData get(int i) {
			if (mAllData != null && i >= 0 && i < mAllData.length) {
				return mAllData[i];
			}
			return null;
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
			PatternData patternData = get(position);
			// Inflated for matched cells too: the grid asks for a fresh view of any position
			// when it measures, and a recycled blank view is made visible again below.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.jiyi_item,
						parent, false);
				holder = new ViewHolder();

				holder.mCellView = (CellView) convertView
						.findViewById(R.id.cellView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may have been hidden for a removed cell, so it is made visible again
			// here. Removed cells get an invisible white view that still holds their slot in the
			// grid.
			if (patternData != null) {
				int icon = patternData.icon;
				boolean display = patternData.display;
				convertView.setVisibility(View.VISIBLE);

				if (icon != 0) {
					int size = getResources().getDimensionPixelSize(
							R.dimen.jiyi_image_size);
					holder.mCellView.setIcon(icon, size, display);
				}
			} else {
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			private CellView mCellView;
		}
	}
}
