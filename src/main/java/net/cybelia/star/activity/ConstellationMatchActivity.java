/*
 * Lets the user choose a pair of constellations, either with two spinners and a search button or
 * by tapping a preset pair in a list. It then opens ConstellationMatchResultActivity for that
 * pair. Spinner positions serve directly as indices, while list items carry their pair as text
 * that onItemClick parses. Both paths end in loadData(man, woman).
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;

public class ConstellationMatchActivity extends DiscoverBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Spinner mSpinnerMan;
	private Spinner mSpinnerWoman;
	private Button mBtnSearch;
	private ListView mListStar;
	
	private StringArrayAdapter mManAdapter;
	private StringArrayAdapter mWomanAdapter;
	private StringArrayAdapter mStarAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_match);
		mListStar =(ListView) findViewById(R.id.listStar);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
		mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mListStar.setOnItemClickListener(this);
		mTextTitle.setText(mTitle);
		initData();
	}
	
	private void initData() {
		Resources res = getResources();
		String[] options = res.getStringArray(R.array.constellation_options);
		String[] values = res.getStringArray(R.array.constellation_values);
		mManAdapter = new StringArrayAdapter(this, options, values);
		// Each spinner gets its own adapter over the same option and value arrays, so the two
		// selections are independent.
		mWomanAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerMan.setAdapter(mManAdapter);
		mSpinnerWoman.setAdapter(mWomanAdapter);
		{
			String[] optionsList = res.getStringArray(R.array.constellation_star_list_options);
			String[] valuesList = res.getStringArray(R.array.constellation_star_list_values);
			// The list uses a separate pair of arrays whose values hold the preset pairs read by
			// onItemClick.
			mStarAdapter = new StringArrayAdapter(
					this, optionsList, valuesList, 
					R.layout.match_data_item, R.id.textTitle);
			mListStar.setAdapter(mStarAdapter);
		}
	}
	
	private void loadData() {
		if (mSpinnerMan != null && mSpinnerWoman != null) {
			// Unlike the list path, the spinner positions are passed without parsing or range
			// checks.
			int man = mSpinnerMan.getSelectedItemPosition();
			int woman = mSpinnerWoman.getSelectedItemPosition();
			loadData(man, woman);
		}
	}
	
	private void loadData(int man, int woman) {
		ConstellationMatchResultActivity.open(this, man, woman);
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mStarAdapter != null) {
			// Item values have the form "man,woman"
			String value = mStarAdapter.getValue(position);
			if (value != null) {
				String[] parts = value.split(",");
				if (parts != null) {
					// A value without a comma, such as "5", splits into one part and is ignored.
					if (parts.length > 1) {
						String manText = parts[0];
						int man = 0;
						int woman = 0;
						String womanText = parts[1];
						// A part that is not all digits leaves its index at 0, so "3,x" opens the
						// pair 3 and 0.
						if (manText != null && TextUtils.isDigitsOnly(manText)) {
							man = Integer.parseInt(manText);
						}
						if (womanText != null && TextUtils.isDigitsOnly(womanText)) {
							woman = Integer.parseInt(womanText);
						}
						loadData(man, woman);
					}
				}
			}
		}
	}
}
