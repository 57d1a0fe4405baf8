/*
 * Lists, for a chosen zodiac sign, how it matches each partner sign, reading pairings from a local
 * database off the main thread. onCreate fills the spinner from two parallel string arrays and
 * starts the first search, and the search button starts another. LoadDataTask opens the database
 * in onPreExecute and splits the cursor rows in doInBackground into pairings where the chosen sign
 * is the man and all other rows. onPostExecute closes the database and builds one block per
 * pairing, finding the reverse advice by looking up the swapped pair among the other rows. Each
 * advice row opens a result screen for its pair.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ConstellationMatchData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.HoroscopeDatabaseUtils;

public class ConstellationMatchRankingActivity extends DiscoverBaseActivity
		implements OnClickListener {

	private LinearLayout mGroupResult;
	private TextView mTextTitle;
	private Spinner mSpinnerConstellation;
	private Button mBtnSearch;
	private ImageButton mBtnBack;
	private View mProgress;
	private ScrollView mScrollView;

	/**
	 * Maps spinner positions both to the labels shown and to the value strings sent to the query;
	 * loadData reads the value with getValue(index).
	 */
	private StringArrayAdapter mManAdapter;

	private HoroscopeDatabaseUtils mDatabaseUtils;

	/**
	 * Holds the rows from the last query whose man is not the selected constellation.
	 * Each task fills its own list in doInBackground and sets it here in onPostExecute, and
	 * getConstellationMatchData searches it for the reverse pairing.
	 */
	private ArrayList<ConstellationMatchData> mOtherData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_match_ranking);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mGroupResult = (LinearLayout) findViewById(R.id.groupResult);
		mProgress = findViewById(R.id.progress);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mTextTitle.setText(mTitle);
		mDatabaseUtils = HoroscopeDatabaseUtils.getInstance(this);

		initData();
		loadData();
	}

	/**
	 * The option and value arrays are passed together, so spinner position i stands for value i.
	 */
	private void initData() {
		Resources res = getResources();
		String[] constelltionOptions = res
				.getStringArray(R.array.constellation_options);
		String[] constelltionValues = res
				.getStringArray(R.array.constellation_values);
		mManAdapter = new StringArrayAdapter(this, constelltionOptions,
				constelltionValues);
		mSpinnerConstellation.setAdapter(mManAdapter);
	}

	private void loadData() {
		int index = mSpinnerConstellation.getSelectedItemPosition();
		loadData(index);
	}

	/**
	 * Does nothing until initData has built the adapter; otherwise the value for the position, not
	 * its label, is the only task parameter.
	 */
	private void loadData(int index) {
		if (mManAdapter != null) {
			String constellation = mManAdapter.getValue(index);
			(new LoadDataTask()).execute(new String[] { constellation });
		}
	}

	private class LoadDataTask extends
			AbstractAsyncTask<String, ArrayList<ConstellationMatchData>> {

		private ArrayList<ConstellationMatchData> mTaskOtherData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mGroupResult.setVisibility(View.GONE);
			// Opened here on the UI thread and closed in onPostExecute, so the database stays open
			// for the whole background query.
			mDatabaseUtils.openDatabase();
		}

		@Override
		protected ArrayList<ConstellationMatchData> doInBackground(
				String... params) {
			// Stays null when no parameter is given, which onPostExecute treats like an empty
			// result by hiding the result group.
			ArrayList<ConstellationMatchData> ans = null;
			if (params != null && params.length > 0) {
				String constellation = params[0];
				Cursor cursor = null;
				try {
					ans = new ArrayList<ConstellationMatchData>();
					// A new list is made for each search so the reverse lookup never finds rows
					// from a previously selected constellation.
					mTaskOtherData = new ArrayList<ConstellationMatchData>();
					cursor = mDatabaseUtils.getConstellationMatch(constellation);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							ConstellationMatchData data = new ConstellationMatchData(
									cursor);
							if (data != null) {
								data.translate(getBaseContext());
								String man = data.getMan();
								// Rows whose man is the chosen value are shown; the rest are kept
								// only so the reverse pairing can be found later.
								if (constellation.equals(man)) {
									ans.add(data);
								} else {
									mTaskOtherData.add(data);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return ans;
		}

		@Override
		protected void onPostExecute(ArrayList<ConstellationMatchData> result) {
			super.onPostExecute(result);
			// Published on the UI thread before the rows are built, so getConstellationMatchData
			// below searches this search's rows.
			mOtherData = mTaskOtherData;
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			mDatabaseUtils.closeDatabase();
			mGroupResult.removeAllViews();
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (result != null && result.size() > 0) {
				int size = result.size();
				for (int i = 0; i < size; i++) {
					ConstellationMatchData data = result.get(i);
					if (data != null) {
						String man = data.getMan();
						String woman = data.getWoman();
						// The match index and its description share one line after the woman's
						// name and the separator.
						int index = data.getMatchIndex();
						String description = data.getResult();
						String title = woman
								+ getString(R.string.title_separator);
						String value = index + " " + description;
						View view = createHorizontalItem(mGroupResult, title,
								value, false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_scale);
						value = data.getMatchScale();
						view = createHorizontalItem(mGroupResult, title, value,
								false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_love_index);
						int percent = data.getLoveIndex();
						view = createRatingItem(mGroupResult, title, percent,
								false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_time_index);
						int loveIndex = data.getTimeIndex();
						view = createRatingItem(mGroupResult, title, loveIndex,
								false);
						mGroupResult.addView(view);

						// Advice longer than this many characters is cut to it and ends with the
						// more-detail marker, e.g. an 80-character text becomes its first 50
						// characters plus that marker.
						int more = 50;
						String detail = getString(R.string.match_detailed);
						title = getString(R.string.constellation_match1, man,
								woman);
						value = data.getLoveAdvise();
						int start;
						int end;
						if (value != null && value.length() > more) {
							String point = getString(R.string.more_detail_point);
							value = value.substring(0, more) + point;
						}
						if (value != null) {
							// start and end bound the appended detail text inside the value, e.g.
							// a 53-character text plus a 4-character detail gives start 53 and end
							// 57; createVerticalItem receives them together with the listener for
							// this pair.
							start = value.length();
							value += detail;
							end = value.length();
							view = createVerticalItem(mGroupResult, title,
									value, start, end,
									new MatchOnClickListener(man, woman),
									-1, false);
							mGroupResult.addView(view);
						}

						// The reverse pair (woman as man, man as woman) comes from the rows kept
						// aside; when none is found, or its advice is null, no second advice row
						// is added.
						ConstellationMatchData matchData = getConstellationMatchData(
								woman, man);
						title = getString(R.string.constellation_match2, man,
								woman);
						value = null;
						if (matchData != null) {
							value = matchData.getLoveAdvise();
						}
						if (value != null && value.length() > more) {
							String point = getString(R.string.more_detail_point);
							value = value.substring(0, more) + point;
						}
						if (value != null) {
							start = value.length();
							value += detail;
							end = value.length();
							view = createVerticalItem(mGroupResult, title,
									value, start, end,
									new MatchOnClickListener(woman, man),
									-1, false);
							mGroupResult.addView(view);
						}

						// A divider goes between entries but not after the last one.
						if (i < size - 1) {
							view = createHorizontalLine(mGroupResult);
							mGroupResult.addView(view);
						}
					}
				}
				mGroupResult.setVisibility(View.VISIBLE);
			} else {
				mGroupResult.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Linear search returning the first row whose man and woman equal ms and ws, or null when no
	 * search has finished or nothing matches.
	 */
	private ConstellationMatchData getConstellationMatchData(String ms,
			String ws) {
		if (mOtherData != null) {
			for (ConstellationMatchData def : mOtherData) {
				if (def != null) {
					String man = def.getMan();
					String woman = def.getWoman();
					if (ms.equals(man) && ws.equals(woman)) {
						return def;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the names in the order given, so the two advice rows open the result screen with the
	 * pair swapped.
	 */
	public final class MatchOnClickListener implements OnClickListener {

		private String men;
		private String women;

		public MatchOnClickListener(String man, String woman) {
			men = man;
			women = woman;
		}

		@Override
		public void onClick(View v) {
			ConstellationMatchResultActivity.startConstellationMatchResult(
					ConstellationMatchRankingActivity.this, men, women);
		}
	}

	/**
	 * Empties the rows kept for the reverse lookup when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOtherData != null) {
			mOtherData.clear();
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
