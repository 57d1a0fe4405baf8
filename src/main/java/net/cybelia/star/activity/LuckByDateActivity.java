/*
 * Shows the horoscope of one sign for one chosen day, trying a disk cache first and then two
 * network sources. onCreate creates the disk cache and the date picker, and initData preselects
 * the configured sign, sets today's date and starts the first search; the search button and a date
 * picked in the dialog start further ones. LoadDataTask takes sign position, year, 1-based month
 * and day, reads the cache, fetches when needed, writes fetched data back and translates it.
 * onPostExecute shows the data in the table or a no-data message, and onDestroy closes the cache.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import libcore.io.DiskLruCache;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.datasource.AbstractDataUtils;
import net.cybelia.star.datasource.CybeliaDataUtils;
import net.cybelia.star.datasource.XzwDataUtils;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NetworkUtils;

public class LuckByDateActivity extends DiscoverBaseActivity implements
		OnClickListener, OnDateSetListener {

	/**
	 * Earliest year the date picker allows; its range starts on January 1 of this year.
	 */
	private static final int START_YEAR = 2013;

	private ScrollView mScrollView;
	private View mProgress;
	private TableLayout mGroupLuck;

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Spinner mSpinnerConstellation;
	private Button mBtnDate;
	private TextView mTextEmpty;
	private Button mBtnSearch;

	private StringArrayAdapter mConstellationAdapter;

	private TimePickerDialog mTimePickerDialog;

	/**
	 * Year, 1-based month and day of the chosen date; loadData only starts a search when all three
	 * are above zero.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private DiskLruCache mDiskLruCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_by_date);

		// Created before initData runs, because initData starts the first search and that task
		// reads and writes this cache.
		mDiskLruCache = DiskLruCacheFactory.newInstance(this, "luck", 1);

		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mProgress = findViewById(R.id.progress);
		mGroupLuck = (TableLayout) findViewById(R.id.groupLuck);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnDate.setOnClickListener(this);

		mTextTitle.setText(mTitle);
		initTimePickerDialog();
		initData();
	}

	private void initData() {
		Resources res = getResources();
		String[] constelltionOptions = res
				.getStringArray(R.array.constellation_options);
		String[] constelltionValues = res
				.getStringArray(R.array.constellation_values);
		mConstellationAdapter = new StringArrayAdapter(this, constelltionOptions,
				constelltionValues);
		mSpinnerConstellation.setAdapter(mConstellationAdapter);

		// A negative stored id falls back to the first sign, and an id past the end of the list
		// leaves the spinner's default selection.
		int constellation = mConfig.getConstellationId();
		if (constellation < 0) {
			constellation = 0;
		}
		if (constellation < mConstellationAdapter.getCount()) {
			mSpinnerConstellation.setSelection(constellation);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		mYear = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so one is added here and subtracted again in
		// doInBackground before the date is rebuilt.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mBtnDate.setText(getString(R.string.date_format, mYear, mMonth, mDay));

		loadData();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		} else if (mBtnDate == v) {
			if (mTimePickerDialog != null) {
				mTimePickerDialog.show(getSupportFragmentManager(),
						"year_month_day");
			}
		}
	}

	private void loadData() {
		if (mConstellationAdapter != null && mYear > 0 && mMonth > 0
				&& mDay > 0) {
			// The array order sign, year, month, day is the order doInBackground reads from
			// params[0] to params[3].
			int constellation = mSpinnerConstellation.getSelectedItemPosition();
			(new LoadDataTask()).execute(new Integer[] { constellation, mYear,
					mMonth, mDay });
		}
	}

	private class LoadDataTask extends
			AbstractAsyncTask<Integer, ConstellationData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupLuck.setVisibility(View.GONE);
		}

		@Override
		protected ConstellationData doInBackground(Integer... params) {
			ConstellationData constellationData = null;
			// With fewer than four parameters the task returns null, which onPostExecute shows as
			// no data.
			if (params != null && params.length > 3) {
				boolean cache = false;
				int constellation = params[0];
				int year = params[1];
				int month = params[2];
				int day = params[3];

				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month - 1, day);
				// time is the day written as yyyyMMdd; with ".html" appended it becomes function,
				// and both go into the cache path.
				String time = DateFormat.format("yyyyMMdd", calendar)
						.toString();
				String function = time + ".html";
				int luckKey = 0;

				constellationData = loadConstellationFromDisk(constellation,
						luckKey, function, time);

				boolean hasNetwork = NetworkUtils.isConnected(getBaseContext());
				// The network is asked only when online and the cached copy is missing, empty or
				// not marked real; offline, whatever the cache returned is used as it is.
				if (hasNetwork
						&& (isEmpty(constellationData) || !constellationData.mReal)) {
					AbstractDataUtils dataUtils = XzwDataUtils
							.getInstance(getBaseContext());
					constellationData = dataUtils.getConstellationByDay(
							constellation, year, month, day);

					// The second source is tried only when the first gives nothing real. cache
					// becomes true after either fetch, so a real fetched result is written back,
					// while data that came from disk is not written again.
					if (isEmpty(constellationData) || !constellationData.mReal) {
						dataUtils = CybeliaDataUtils
								.getInstance(getBaseContext());
						constellationData = dataUtils.getConstellationByDay(
								constellation, year, month, day);
						cache = true;
					} else {
						cache = true;
					}
				}

				if (!isEmpty(constellationData) && constellationData.mReal) {
					if (cache) {
						saveConstellationToDisk(constellationData,
								constellation, luckKey, function, time);
					}
					// Translation runs after saving, so the cache keeps the data in the form it
					// was fetched.
					constellationData.translate(getBaseContext());
				}
			}
			return constellationData;
		}

		@Override
		protected void onPostExecute(ConstellationData result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (!isEmpty(result) && result.mReal) {
				mGroupLuck.removeAllViews();
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				// The table is built with the spinner's selection at the time the result arrives.
				int constellation = mSpinnerConstellation
						.getSelectedItemPosition();
				displayConstellationData(mGroupLuck, result, constellation,
						false, true);
				mTextEmpty.setVisibility(View.GONE);
				mGroupLuck.setVisibility(View.VISIBLE);
				mTextEmpty.setText("");
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupLuck.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	/**
	 * The picker allows days from START_YEAR January 1 00:00:00 up to December 31 23:59:59 of the
	 * current year, so later days of this year can also be picked.
	 */
	private void initTimePickerDialog() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, START_YEAR);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long minMillseconds = calendar.getTimeInMillis();

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		long maxMillseconds = calendar.getTimeInMillis();

		mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
				.setType(Type.YEAR_MONTH_DAY).setCyclic(false)
				.setMinMillseconds(minMillseconds)
				.setMaxMillseconds(maxMillseconds).setCallBack(this).build();
	}

	/**
	 * A picked date replaces the stored year, month and day, updates the button text and starts a
	 * new search at once.
	 */
	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millseconds);

		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mBtnDate.setText(getString(R.string.date_format, mYear, mMonth, mDay));
		loadData();
	}

	/**
	 * Returns null when the cache is missing or closed, when no entry exists for the key, or on
	 * any exception; otherwise it returns data read from value 0 of the entry.
	 */
	private ConstellationData loadConstellationFromDisk(int constellation,
			int luckKey, String function, String date) {
		try {
			if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
				ConstellationData constellationData = null;
				String path = getConstellationPath(constellation, luckKey,
						function, date);
				String key = MD5Utils.hashKey(path);
				DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
				if (snapShot != null) {
					InputStream inputStream = snapShot.getInputStream(0);
					if (inputStream != null) {
						DataInputStream dataInputStream = new DataInputStream(
								inputStream);
						constellationData = new ConstellationData();
						constellationData.loadData(dataInputStream);
						dataInputStream.close();
					}
					snapShot.close();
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
	 * Writes value 0 of the entry under the same key used for reading; nothing is written when
	 * edit returns null, and any failure is only logged.
	 */
	private void saveConstellationToDisk(ConstellationData constellationData,
			int constellation, int luckKey, String function, String date) {
		try {
			if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
				String path = getConstellationPath(constellation, luckKey,
						function, date);
				String key = MD5Utils.hashKey(path);
				DiskLruCache.Editor editor = mDiskLruCache.edit(key);
				if (editor != null) {
					OutputStream outputStream = editor.newOutputStream(0);
					if (outputStream != null) {
						DataOutputStream dataOutputStream = new DataOutputStream(
								outputStream);
						constellationData.saveData(dataOutputStream);
						editor.commit();
						dataOutputStream.flush();
						dataOutputStream.close();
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
	 * E.g. sign 3 with luckKey 0 gives time + ".html" + "0" + "3" + time, which MD5Utils.hashKey
	 * turns into the cache key.
	 */
	private String getConstellationPath(int constellation, int luckKey,
			String function, String date) {
		return function + luckKey + constellation + date;
	}

	/**
	 * Treats a missing object the same as one whose own isEmpty reports no content.
	 */
	private boolean isEmpty(ConstellationData obj) {
		return obj == null || obj.isEmpty();
	}

	/**
	 * Closes the disk cache when the screen is destroyed; a failure to close is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
