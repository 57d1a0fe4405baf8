/*
 * Lets the user choose a month and a day from two spinners and, on search, looks up the matching
 * constellation's detail text on a background task and shows it in a web view. onCreate binds the
 * views and fills the spinners through initData. The search button calls loadData, which turns the
 * selected positions into integers and starts a LoadDataTask. The task hides the result views,
 * resolves the constellation off the UI thread, then renders translated HTML or loads the text as
 * a URL, or shows a no-data message when no constellation matches.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.DatePickerDialog;
import net.cybelia.star.app.IntArrayAdapter;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationDetailedActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private View mProgress;
	private WebView mWebView;
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Spinner mSpinnerMonth;
	private Spinner mSpinnerDay;
	private TextView mTextEmpty;
	private Button mBtnSearch;
	/**
	 * Both adapters turn a spinner position back into an integer with getValue; they stay null
	 * until initData runs, which is why loadData checks them before starting a search.
	 */
	private IntArrayAdapter mMonthAdapter;
	private IntArrayAdapter mDayAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_detailed);
		mProgress = findViewById(R.id.progress);
		mWebView = (WebView) findViewById(R.id.webView);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
		mSpinnerDay = (Spinner) findViewById(R.id.spinnerDay);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		
		// mTitle comes from the base activity and becomes the header text.
		mTextTitle.setText(mTitle);
		
		// Must run after the spinners are looked up above, because it assigns their adapters.
		initData();
	}
	
	private void initData() {
		Resources res = getResources();
		String monthLabel = res.getString(R.string.month_label);
		String dayLabel = res.getString(R.string.day_label);
		int[] monthValues = res.getIntArray(R.array.month_values);
		int[] dateValues = res.getIntArray(R.array.date_values);
		// Each option label is built from an integer array plus the month or day label text, so
		// the spinners show labels while the adapters keep the numbers.
		String[] monthOptions = DatePickerDialog.getArray(monthValues, monthLabel);
		String[] dayOptions = DatePickerDialog.getArray(dateValues, dayLabel);
		mMonthAdapter = new IntArrayAdapter(this, monthOptions, dateValues);
		mDayAdapter = new IntArrayAdapter(this, dayOptions, dateValues);
		mSpinnerMonth.setAdapter(mMonthAdapter);
		mSpinnerDay.setAdapter(mDayAdapter);
	}
	
	/**
	 * The two selected values travel to the task as a two-element array in the order month, day;
	 * every search click creates and runs a fresh task.
	 */
	private void loadData() {
		if (mMonthAdapter != null && mDayAdapter != null) {
			Integer month = mMonthAdapter.getValue(mSpinnerMonth.getSelectedItemPosition());
			Integer day = mDayAdapter.getValue(mSpinnerDay.getSelectedItemPosition());
			Integer[] date = new Integer[]{month, day};
			new LoadDataTask().execute(date);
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
	
	/**
	 * A new instance is built for each search, so both flags start false; doInBackground sets them
	 * and onPostExecute reads them to choose what to show.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

		/**
		 * mHasData becomes true as soon as a constellation matches, even if its detail text is
		 * null; mIsUrl picks loadUrl over loadDataWithBaseURL.
		 */
		private boolean mHasData = false;
		private boolean mIsUrl = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both result views are hidden while loading so content from the previous search is
			// not left on screen.
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String detailed = null;
			if (params != null && params.length > 0) {
				final int month = params[0];
				final int day = params[1];
				// A null here means no constellation covers the date; detailed then stays null and
				// mHasData stays false, which leads to the no-data message.
				Constellation constellation = ConstellationUtils.getConstellationByDate(getBaseContext(), month, day);
				if (constellation != null) {
					detailed = constellation.getDetailed();
					if (detailed != null) {
						// If the language is supported, the detail page is read with readAsset and
						// is then translated into HTML. If not, the raw detail string is loaded as
						// a URL.
						boolean isSupport = TranslateUtils.supportLaunguageAndCountry(getBaseContext());
						if (isSupport) {
							detailed = readAsset(detailed);
							detailed = TranslateUtils.translate(getBaseContext(), detailed);
							mIsUrl = false;
						} else {
							mIsUrl = true;
						}
					}
					mHasData = true;
				}
			}
			// Yields translated HTML, the untouched detail string when the language is
			// unsupported, or null.
			return detailed;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Example: a matching constellation with null detail text sets mHasData but returns
			// null, so the web view is made visible without new content being loaded.
			if (mHasData) {
				if (!TextUtils.isEmpty(result) && mWebView != null) {
					if (!mIsUrl) {
						// Rendering the HTML with a base URL lets relative references inside the
						// translated page resolve; the text is declared as UTF-8.
						mWebView.loadDataWithBaseURL("http://www.starapp.example", result, "text/html", "utf-8", "http://www.starapp.example");
					} else {
						mWebView.loadUrl(result);
					}
				}
				mTextEmpty.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mTextEmpty.setText("");
			} else {
				// The empty message is set only here and cleared in the success branch, so it
				// never carries over between searches.
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
		
	}
}
