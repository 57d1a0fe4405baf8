/*
 * Shows how the constellation picked in a spinner pairs with every constellation. On create and on
 * each search click, LoadDataTask reads JSON assets for the chosen index in both roles, parses
 * them into ConstellationMatch records and splits them. Records whose man equals the choice are
 * shown; the rest are kept in mLoadingData and handed to mOtherData on the main thread. The
 * display loop builds one block of rows per shown record, highest match index first, and looks up
 * the reverse-role record in mOtherData for the second advice text. Each advice link opens
 * ConstellationMatchResultActivity for its own pair.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.ConstellationMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationFastMatchActivity extends DiscoverBaseActivity
		implements View.OnClickListener  {
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Spinner mSpinnerConstellation;
	private Button mBtnSearch;
	private TextView mTextEmpty;
	private View mProgress;
	private LinearLayout mGroupResult;
	private ScrollView mScrollView;
	
	private StringArrayAdapter mManAdapter;
	private String[] mConstellationOptions;
	private ArrayList<ConstellationMatch> mOtherData;
	// Filled by the background load only; handed to mOtherData on the main thread
	private ArrayList<ConstellationMatch> mLoadingData;
	// Sorts by match index, highest first
	private Comparator<ConstellationMatch> mComparator = new Comparator<ConstellationMatch>() {

		@Override
		public int compare(ConstellationMatch first, ConstellationMatch second) {
			int result = 0;
			if (first != null && second != null) {
				// Subtracting in reverse gives descending order: first 80 and second 90 yield 10,
				// so second sorts ahead. A null on either side yields 0 and leaves the pair in
				// place.
				result = second.getMatchIndex() - first.getMatchIndex();
			}
			return result;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_fast_match);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mGroupResult = (LinearLayout) findViewById(R.id.groupResult);
		mProgress = findViewById(R.id.progress);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mTextTitle.setText(mTitle);
		// Must be set before loadData, because getConstellationMatch returns null without it and
		// onPostExecute indexes it by man and woman.
		mConstellationOptions = getResources().getStringArray(R.array.constellation_options);
		initData();
		loadData();
	}
	
	private void initData() {
		Resources res = getResources();
		String[] options = res.getStringArray(R.array.constellation_options);
		String[] values = res.getStringArray(R.array.constellation_values);
		mManAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerConstellation.setAdapter(mManAdapter);
	}
	
	private void loadData() {
		if (mSpinnerConstellation != null) {
			// The spinner position is used directly as the constellation index in the asset file
			// names.
			int man = mSpinnerConstellation.getSelectedItemPosition();
			new LoadDataTask().execute(man);
		}
	}
	
	private final class MatchOnClickListener implements View.OnClickListener {
		
		private int man;
		private int woman;
		
		/**
		 * Stores the pair so each detail link opens its own pairing; the second advice block
		 * passes the pair swapped.
		 */
		public MatchOnClickListener(int man, int woman){
			this.man = man;
			this.woman = woman;
		}

		@Override
		public void onClick(View v) {
			ConstellationMatchResultActivity.open(ConstellationFastMatchActivity.this, man, woman);
		}
	}
	
	/**
	 * Reads every pairing of man with each constellation, in both roles. Records whose man field
	 * equals the argument go into the returned list; all others go into mLoadingData, which must
	 * already exist. Returns null if the options were never loaded. Empty or unparsable files are
	 * skipped.
	 */
	private List<ConstellationMatch> getConstellationMatch(int man) {
		List<ConstellationMatch> list = null;
		if (mConstellationOptions != null) {
			list = new ArrayList<ConstellationMatch>();
			for (int i = 0; i < mConstellationOptions.length; i ++) {
				// With man 3 this reads constellation_match_3_0.json, constellation_match_3_1.json
				// and so on, one file per option.
				String filePath = String.format("file:///android_asset/constellation_match/constellation_match_%s_%s.json", man, i);
				String content = readAsset(filePath);
				if (!TextUtils.isEmpty(content)) {
					ConstellationMatch match = JsonUtils.getInstance().toObject(content, ConstellationMatch.class);
					if (match != null) {
						match.translate(getBaseContext());
						if (man == match.getMan()) {
							list.add(match);
						} else {
							mLoadingData.add(match);
						}
					}
				}
			}
			for (int i = 0; i < mConstellationOptions.length; i ++) {
				// The indices are swapped here, so man 3 and i 5 read
				// constellation_match_5_3.json.
				// the same-sign file was read by the first loop
				if (i == man) {
					continue;
				}
				String filePath = String.format("file:///android_asset/constellation_match/constellation_match_%s_%s.json", i, man);
				String content = readAsset(filePath);
				if (!TextUtils.isEmpty(content)) {
					ConstellationMatch match = JsonUtils.getInstance().toObject(content, ConstellationMatch.class);
					if (match != null) {
						match.translate(getBaseContext());
						if (man == match.getMan()) {
							list.add(match);
						} else {
							mLoadingData.add(match);
						}
					}
				}
			}
			// Both lists are sorted so the shown order and the reverse lookups follow the match
			// index, highest first.
			Collections.sort(list, mComparator);
			Collections.sort(mLoadingData, mComparator);
		}
		return list;
	}
	
	/**
	 * Linear search of the records that did not match the chosen man; returns the first with this
	 * exact pair, or null when none exists or no load has finished.
	 */
	private ConstellationMatch getConstellationMatch(int man, int woman) {
		ConstellationMatch match = null;
		if (mOtherData != null) {
			for (ConstellationMatch m : mOtherData) {
				if (m != null && man == m.getMan() && woman == m.getWoman()) {
					match = m;
					break;
				}
			}
		}
		return match;
	}

	
	/**
	 * Runs getConstellationMatch off the main thread and rebuilds the result views from its
	 * output.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, List<ConstellationMatch>>{

		/**
		 * Keeps this task's own list of other records, so onPostExecute publishes the list built
		 * by the same run.
		 */
		private ArrayList<ConstellationMatch> mResultOtherData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows progress and hides both the empty text and old results until the load ends.
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupResult.setVisibility(View.GONE);
		}

		@Override
		protected List<ConstellationMatch> doInBackground(Integer... params) {
			List<ConstellationMatch> list = null;
			if (params != null && params.length > 0) {
				int man = params[0];
				// A fresh list is needed before the load, since getConstellationMatch adds to
				// mLoadingData without creating it.
				mLoadingData = new ArrayList<ConstellationMatch>();
				list = getConstellationMatch(man);
				mResultOtherData = mLoadingData;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ConstellationMatch> result) {
			super.onPostExecute(result);
			// mOtherData must be replaced before the loop below, because the reverse-advice lookup
			// reads it.
			mOtherData = mResultOtherData;
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Old rows are removed and the scroll is reset to the top, so a new search starts from
			// a clean view.
			mGroupResult.removeAllViews();
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (result != null && result.size() > 0) {
				int size = result.size();
				for (int i = 0; i < size; i ++) {
					ConstellationMatch data = result.get(i);
					if (data != null) {
						int man = data.getMan();
						int woman = data.getWoman();
						// Assumes the man and woman values from the JSON fall within the option
						// array's range.
						String manText = mConstellationOptions[man];
						String womanText = mConstellationOptions[woman];
						String titleText = getString(R.string.constellation_fast_match_title_format, manText, womanText);
						View title = createLuckHorizontalSingleItem(mGroupResult, titleText, null, false);
						mGroupResult.addView(title);
						{
							String key = getString(R.string.constellation_match_index);
							String value = data.getMatchIndex() + " " + data.getResult();
							View item = createLuckHorizontalSingleItem(mGroupResult, key, value, false);
							mGroupResult.addView(item);
						}
						{
							String key = getString(R.string.constellation_match_scale);
							String value = data.getMatchScale();
							View item = createLuckHorizontalSingleItem(mGroupResult, key, value, false);
							mGroupResult.addView(item);
						}
						{
							String key = getString(R.string.constellation_match_love_index);
							int value = data.getLoveIndex();
							View item = createLuckRatingItem(mGroupResult, key, value, false);
							mGroupResult.addView(item);
						}
						{
							String key = getString(R.string.constellation_match_time_index);
							int value = data.getTimeIndex();
							View item = createLuckRatingItem(mGroupResult, key, value, false);
							mGroupResult.addView(item);
						}
						{
							final String key = getString(R.string.match_detailed);
							String titleKey = getString(R.string.constellation_match1, manText, womanText);
							String titleValue = data.getLoveAdvise();
							// Advice longer than 50 characters keeps its first 50 plus the
							// more-detail text.
							if (titleValue != null && titleValue.length() > 50) {
								titleValue = titleValue.substring(0, 50) + getString(R.string.more_detail_point);
							}
							if (titleValue != null) {
								// startIndex and endIndex bound the appended detail label: a
								// 30-character advice gives startIndex 30 and endIndex 30 plus the
								// label length. They are passed with the listener to
								// createLuckVerticalItem.
								int startIndex = titleValue.length();
								titleValue = titleValue + key;
								int endIndex = titleValue.length();
								View item = createLuckVerticalItem(mGroupResult, titleKey, titleValue, startIndex, endIndex, new MatchOnClickListener(man, woman), Color.WHITE, false);
								mGroupResult.addView(item);
							}
						}
						{
							// Reverse roles: for a shown record man 3, woman 5, this looks for man
							// 5, woman 3. When woman equals the chosen sign, mOtherData holds no
							// record with that man, so the lookup returns null and the block is
							// skipped.
							ConstellationMatch match = getConstellationMatch(woman, man);
							final String key = getString(R.string.match_detailed);
							String titleKey = getString(R.string.constellation_match2, manText, womanText);
							String titleValue = null;
							if (match != null) {
								titleValue = match.getLoveAdvise();
							}
							if (titleValue != null && titleValue.length() > 50) {
								titleValue = titleValue.substring(0, 50) + getString(R.string.more_detail_point);
							}
							if (titleValue != null) {
								int startIndex = titleValue.length();
								titleValue = titleValue + key;
								int endIndex = titleValue.length();
								View item = createLuckVerticalItem(mGroupResult, titleKey, titleValue, startIndex, endIndex, new MatchOnClickListener(woman, man), Color.WHITE, false);
								mGroupResult.addView(item);
							}
						}
						// A separator goes only between entries, never after the last one.
						if (i < size - 1) {
							View item = createLuckHorizontalLine(mGroupResult);
							mGroupResult.addView(item);
						}
					}
				}
				mTextEmpty.setVisibility(View.GONE);
				mGroupResult.setVisibility(View.VISIBLE);
				// The native ad loads only when there are results to show.
				loadNativeAD();
			} else {
				// A null or empty result shows the no-data text instead of the result group.
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupResult.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOtherData != null) {
			// Clears the records kept for reverse-advice lookups when the screen is destroyed.
			mOtherData.clear();
		}
		destroyNativeAD();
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
