/*
 * Lets the user pick a man's and a woman's zodiac option, or tap a preset pair in a list, and then
 * opens ZodiacMatchResultActivity for that pair. Both spinners share the same option/value arrays.
 * The list uses a third adapter whose values encode pairs as comma-separated positions. A search
 * tap reads the two spinner positions, and a list tap parses the pair from the item's value. Both
 * paths end in loadData(int, int), which only launches the result screen.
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

public class ZodiacMatchActivity extends DiscoverBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListStar;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private StringArrayAdapter mStarAdapter;
    private StringArrayAdapter mManAdapter;
    private StringArrayAdapter mWomanAdapter;
    private Spinner mSpinnerMan;
    private Spinner mSpinnerWoman;
    private Button mBtnSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_match);
        mListStar = (ListView) findViewById(R.id.listStar);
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
        Resources resources = getResources();
        String[] zodiacOptions = resources.getStringArray(R.array.zodiac_options);
        String[] zodiacValues = resources.getStringArray(R.array.zodiac_values);
        mManAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
        // Separate adapter instances over the same arrays give the two spinners independent
        // selections with identical options.
        mWomanAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
        mSpinnerMan.setAdapter(mManAdapter);
        mSpinnerWoman.setAdapter(mWomanAdapter);
        String[] starOptions = resources.getStringArray(R.array.zodiac_star_list_options);
        String[] starValues = resources.getStringArray(R.array.zodiac_star_list_values);
        // The list uses its own row layout and text view id. Its values, not its labels, carry the
        // pair used when a row is tapped.
        mStarAdapter = new StringArrayAdapter(this, starOptions, starValues,
                R.layout.match_data_item, R.id.textTitle);
        mListStar.setAdapter(mStarAdapter);
    }

    private void loadData() {
        if (mSpinnerMan != null && mSpinnerWoman != null) {
            int zodiacMan = mSpinnerMan.getSelectedItemPosition();
            int zodiacWoman = mSpinnerWoman.getSelectedItemPosition();
            loadData(zodiacMan, zodiacWoman);
        }
    }

    /**
     * Positions are passed man first and woman first-second, in the same order the spinners supply
     * them.
     */
    private void loadData(int zodiacMan, int zodiacWoman) {
        ZodiacMatchResultActivity.open(this, zodiacMan, zodiacWoman);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mStarAdapter != null) {
            String starValue = mStarAdapter.getValue(position);
            if (starValue != null) {
                // A value such as "3,7" splits into man position 3 and woman position 7. Values
                // with fewer than two parts are ignored, and any part after the second is unused.
                String[] values = starValue.split(",");
                if (values != null && values.length > 1) {
                    String manValue = values[0];
                    String womanValue = values[1];
                    // Each position defaults to 0 and is replaced only when its part consists of
                    // digits, so "3,x" opens the result for positions 3 and 0.
                    int manValuePosition = 0;
                    if (manValue != null && TextUtils.isDigitsOnly(manValue)) {
                        manValuePosition = Integer.parseInt(manValue);
                    }
                    int womanValuePosition = 0;
                    if (womanValue != null && TextUtils.isDigitsOnly(womanValue)) {
                        womanValuePosition = Integer.parseInt(womanValue);
                    }
                    loadData(manValuePosition, womanValuePosition);
                }
            }
        }
    }
}
