/*
 * Lets the user pick a constellation and a date and shows the daily reading for that choice.
 * loadData gathers the spinner selections and runs LoadDataTask. The task tries a disk cache
 * first, then XzwDataUtils, then CybeliaDataUtils, and saves any non-empty network result back to
 * the cache. The result is rendered row by row according to each item's type. The cache is opened
 * in onCreate and closed in onDestroy, and every cache read and write checks that it is still
 * open.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import libcore.io.DiskLruCache;

import net.cybelia.star.R;
import net.cybelia.star.app.IntArrayAdapter;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.AbstractDataUtils;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.CybeliaDataUtils;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.XzwDataUtils;

public class ConstellationByDateActivity extends DiscoverBaseActivity implements View.OnClickListener {
	/**
	 * First year offered in the year spinner. If the clock reports an earlier year, the spinner
	 * holds only this value and position 0 is selected.
	 */
	private static final int START_YEAR = 2013;
	private TextView mTextTitle;
	private TextView mTextEmpty;
	private ImageButton mBtnBack;
	private Button mBtnSearch;
	private Spinner mSpinnerConstellation;
	private Spinner mSpinnerYear;
	private Spinner mSpinnerMonth;
	private Spinner mSpinnerDay;
	private LinearLayout mGroupLucky;
	private ScrollView mScrollView;
	private View mProgress;
	private IntArrayAdapter mYearAdapter;
	private IntArrayAdapter mMonthAdapter;
	private IntArrayAdapter mDayAdapter;
	private StringArrayAdapter mConstellationAdapter;
    /**
     * Every read and write below first checks that this is non-null and not closed, so a missing
     * or closed cache only skips caching.
     */
    private DiskLruCache mDiskLruCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_constellation_by_date);

        mDiskLruCache = DiskLruCacheFactory.newInstance(this, "constellation", 1);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mProgress = findViewById(R.id.progress);
		mGroupLucky = (LinearLayout) findViewById(R.id.groupLucky);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mSpinnerYear = (Spinner) findViewById(R.id.spinnerYear);
		mSpinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
		mSpinnerDay = (Spinner) findViewById(R.id.spinnerDay);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		
		mTextTitle.setText(mTitle);
		
		initData();
	}

	/**
	 * Fills the four spinners, selects today and the saved constellation, and then starts the
	 * first load. Because of this, the screen shows data without a tap on search.
	 */
	private void initData() {
		Resources res = getResources();
		String yearLabel = res.getString(R.string.year_label);
		String monthLabel = res.getString(R.string.month_label);
		String dayLabel = res.getString(R.string.day_label);
		String[] constelltionOptions = res.getStringArray(R.array.constellation_options);
		String[] constelltionValues = res.getStringArray(R.array.constellation_values);
		mConstellationAdapter = new StringArrayAdapter(this, constelltionOptions, constelltionValues);
		mSpinnerConstellation.setAdapter(mConstellationAdapter);
		
		// Calendar.MONTH is zero-based, so it is used directly as the month spinner position,
		// while DAY_OF_MONTH starts at 1 and needs shifting.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int thisYear = calendar.get(Calendar.YEAR);
		int thisMonth = calendar.get(Calendar.MONTH);
		int thisDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
        //当前年份最大值
		int[] yearValues = { START_YEAR };
		// Builds one entry per year up to the current one. For example, three years after
		// START_YEAR the array holds four years, and the year selection below is index 3, the last
		// entry.
		if(thisYear >= START_YEAR) {
		    yearValues = new int[thisYear - START_YEAR + 1];
		    int year = START_YEAR;
            for (int index = 0; year <= thisYear && index < yearValues.length; index++, year++) {
                yearValues[index] = year;
            }
		}
		int[] monthValues = res.getIntArray(R.array.month_values);
		int[] dateValues = res.getIntArray(R.array.date_values);
		String[] yearOptions = getArray(yearValues, yearLabel);
		String[] monthOptions = getArray(monthValues, monthLabel);
		String[] dayOptions = getArray(dateValues, dayLabel);
		mYearAdapter = new IntArrayAdapter(this, yearOptions, yearValues);
		mMonthAdapter = new IntArrayAdapter(this, monthOptions, dateValues);
		mDayAdapter = new IntArrayAdapter(this, dayOptions, dateValues);
		
		mSpinnerYear.setAdapter(mYearAdapter);
		mSpinnerMonth.setAdapter(mMonthAdapter);
		mSpinnerDay.setAdapter(mDayAdapter);
		
		// A negative saved id falls back to the first constellation. An id past the adapter size
		// leaves the spinner at its default position.
		int constellationId = mConfig.getConstellationId();
		if (constellationId < 0) {
		    constellationId = 0;
		}
		if (constellationId < mConstellationAdapter.getCount()) {
			mSpinnerConstellation.setSelection(constellationId);
		}
		
		int yearPosition = 0;
		if(thisYear >= START_YEAR) {
		    yearPosition = thisYear - START_YEAR;
		}
		mSpinnerYear.setSelection(yearPosition);
		// Each selection is applied only when it fits the adapter. The day position is
		// DAY_OF_MONTH minus 1, so day 1 selects position 0.
		if (thisMonth < mMonthAdapter.getCount()) {
		    mSpinnerMonth.setSelection(thisMonth);
		}
		if (thisDayOfMonth <= mDayAdapter.getCount()) {
		    mSpinnerDay.setSelection(thisDayOfMonth - 1);
		}
		
        loadData();
	}
	
	/**
	 * Packs the selections in the order constellation, year, month and day, which doInBackground
	 * reads by index. The constellation is passed as its spinner position, while year, month and
	 * day are adapter values.
	 */
	private void loadData() {
		if (mConstellationAdapter != null && mMonthAdapter != null && mDayAdapter != null) {
			int constellationIndex = mSpinnerConstellation.getSelectedItemPosition();
			int year = mYearAdapter.getValue(mSpinnerYear.getSelectedItemPosition());
			int month = mMonthAdapter.getValue(mSpinnerMonth.getSelectedItemPosition());
			int day = mDayAdapter.getValue(mSpinnerDay.getSelectedItemPosition());
			Integer[] date = { constellationIndex, year, month, day };
			new LoadDataTask().execute(date);
		}
	}

	/**
	 * One task runs per load. The progress view is shown and both result views are hidden before
	 * the work starts, and onPostExecute shows either the built reading or the no-data text.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupLucky.setVisibility(View.GONE);
		}

		@Override
		protected ConstellationData doInBackground(Integer... values) {
		    ConstellationData constellationData = null;
		    // With fewer than four values the result stays null, which shows as no data.
		    if (values != null && values.length > 3) {
		        boolean needCacheToDisk = false;
		        int constellationIndex = values[0];
		        int year = values[1];
		        int month = values[2];
		        int day = values[3];
		        Calendar calendar = Calendar.getInstance();
		        // The adapter month is 1-based while Calendar months are zero-based, hence the
		        // minus 1. For example, month 3 and day 7 format as yyyy0307, and the file name
		        // appends ".html".
		        calendar.set(year, month - 1, day);
		        String dataName = DateFormat.format("yyyyMMdd", calendar).toString();
		        String fun = dataName + ".html";
		        // tabIndex is fixed at 0 here and only takes part in the cache key.
		        int tabIndex = 0;
		        constellationData = loadConstellationFromDisk(constellationIndex, tabIndex, fun, dataName);
		        boolean hasNetwork = NetworkUtils.hasNetwork(getBaseContext());
		        // The network sources are tried only when the cached data is empty and a network
		        // is available.
		        if (isEmpty(constellationData) && hasNetwork) {
		            AbstractDataUtils dataUtils = XzwDataUtils.getInstance(getBaseContext());
		            constellationData = dataUtils.getConstellationByDay(constellationIndex, year, month, day);
		            // CybeliaDataUtils is a fallback, used only when XzwDataUtils returns empty
		            // data.
		            if (isEmpty(constellationData) && hasNetwork) {
		                AbstractDataUtils baseDataUtils = CybeliaDataUtils.getInstance(getBaseContext());
		                constellationData = baseDataUtils.getConstellationByDay(constellationIndex, year, month, day);
		            }
		            // This is set for any network attempt, but the save below still needs
		            // non-empty data, so empty replies are not cached.
		            needCacheToDisk = true;
		        }
		        if (!isEmpty(constellationData)) {
		            if (needCacheToDisk) {
		                saveConstellationToDisk(constellationData, constellationIndex, tabIndex, fun, dataName);
		            }
		            // translate is called after the save, for cached and freshly fetched data
		            // alike.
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
			// The same three-item threshold that isEmpty uses decides between showing the reading
			// and showing the no-data text.
			if (result != null && result.mItems != null && result.mItems.length >= 3) {
				mGroupLucky.removeAllViews();
                // Old rows are removed and the view is scrolled to the top so a new search starts
                // at its title.
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
				View luckyInfo = createConstellation(result);
				mGroupLucky.addView(luckyInfo);
				mTextEmpty.setVisibility(View.GONE);
				mGroupLucky.setVisibility(View.VISIBLE);
				mTextEmpty.setText("");
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupLucky.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
		
	}

    /**
     * Returns null when the cache is missing or closed, when no entry exists for the key, or when
     * reading throws. It also returns null when the snapshot has no stream at index 0. The key is
     * the MD5Utils hash of the path from getConstellationPath, the same key the save uses.
     */
    private ConstellationData loadConstellationFromDisk(int constellationIndex, int tabIndex, String fun, String dataName) {
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                ConstellationData data = null;
                String path = getConstellationPath(constellationIndex, tabIndex, fun, dataName);
                String key = MD5Utils.hashKey(path);
                DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                if (snapShot != null) {
                    InputStream inputStream = snapShot.getInputStream(0);
                    if (inputStream != null) {
                        DataInputStream inputStream2 = new DataInputStream(inputStream);
                        data = new ConstellationData();
                        data.loadData(inputStream2);
                        inputStream2.close();
                    }
                    // The snapshot is closed after the data stream so the cache entry is released.
                    snapShot.close();
                }
                return data;
            }
        } catch (IOException e) {
             e.printStackTrace();
        } catch (Exception e) {
             e.printStackTrace();
        }
        return null;
    }
	
    /**
     * Writes the data into value index 0 of the entry for the same hashed key that
     * loadConstellationFromDisk reads. DiskLruCache.edit returns null while another edit of that
     * entry is open, and then nothing is saved.
     */
    private void saveConstellationToDisk(ConstellationData constellationData, int constellationIndex, int tabIndex, String fun, String dataName) {
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                String path = getConstellationPath(constellationIndex, tabIndex, fun, dataName);
                String key = MD5Utils.hashKey(path);
                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    if (outputStream != null) {
                        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                        constellationData.saveData(dataOutputStream);
                        editor.commit();
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        // Flushes the cache after each save.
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
     * Concatenates the parts without separators. For dataName D, tabIndex 0 and constellation 5,
     * the result is D.html05D.
     */
    private String getConstellationPath(int constellationIndex, int tabIndex, String fun, String dataName) {
        return fun + tabIndex + constellationIndex + dataName;
    }

	/**
	 * Null data, null items or fewer than three items count as empty.
	 */
	private boolean isEmpty(ConstellationData result) {
		if (result == null || result.mItems == null || result.mItems.length < 3) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a vertical layout with an optional title row and then one row per item. Type 0 gives
	 * a rating row, type 2 a horizontal row and type 1 a vertical row, and any other type adds
	 * nothing. A row is created even when its title, value or rank is empty, but it is added only
	 * if those are present.
	 */
	private View createConstellation(ConstellationData result) {
		LinearLayout layout = createLayout(LinearLayout.VERTICAL);
		ConstellationData.ConstellationItem[] items = result.mItems;
		String cnName = result.mCnName;
		String date = result.mDate;
		
		if (items == null || layout == null) {
			return layout;
		}
		// The title row appears only when both the Chinese name and the date are non-empty.
		if (!TextUtils.isEmpty(cnName) && !TextUtils.isEmpty(date)) { 
			String constellationTitle = getString(R.string.constellation_title_format, cnName, date);
			View title = createTitleOfLeft(constellationTitle);
			layout.addView(title);
		}
		for (ConstellationData.ConstellationItem item : items) {
			if (item == null) {
				continue;
			}
			View child = null;
			boolean isAdd = true;
			int type = item.mType;
			if (type == 0) {
				String name = item.mTitle;
				int rank = item.mRank;
				child = createRatingItem(name, rank);
				// A rank of 0 hides the rating row, as does an empty name.
				if (TextUtils.isEmpty(name) || rank == 0) {
					isAdd = false;
				}
			} else if (type == 2) {
				String name = item.mTitle;
				String value = item.mValue;
				if (value != null) {
					// Collapses each run of newlines into one and drops a trailing newline, so
					// "a\n\nb\n" becomes "a\nb". A value of only newlines becomes empty and the
					// row is skipped.
					value = value.replaceAll("\n+", "\n");
					if (value.endsWith("\n")) {
						value = value.substring(0, value.lastIndexOf("\n"));
					}
				}
				child = createHorizontalItem(name, value);
				if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
					isAdd = false;
				}
			} else if (type == 1) {
				String name = item.mTitle;
				String value = item.mValue;
				if (value != null) {
					// Applies the same newline cleanup as the type 2 branch.
					value = value.replaceAll("\n+", "\n");
					if (value.endsWith("\n")) {
						value = value.substring(0, value.lastIndexOf("\n"));
					}
				}
				child = createVerticalItem(name, value);
				if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
					isAdd = false;
				}
			}
			
			if (isAdd && child != null) {
				layout.addView(child);
			}
		}
		return layout;
	}

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(iOrientation);
        return layout;
    }

    /**
     * Once the cache is closed, any task still running skips caching, because reads and writes
     * check isClosed first.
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

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		}
	}
	
}
