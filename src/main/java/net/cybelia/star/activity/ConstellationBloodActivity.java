/*
 * Shows a reading for a pairing of constellation and blood type, chosen with two spinners and
 * rendered in a WebView. onCreate binds the views, applies the stored text zoom, fills both
 * spinners, and starts a first load. The search button reloads for the current pair. LoadDataTask
 * builds an asset path from the two spinner positions, parses the JSON there into a
 * ConstellationBlood, translates it, and shows its result text with a native ad, or shows a
 * no-data message. The text-size button's dialog calls back to reapply the zoom.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.ConstellationBlood;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationBloodActivity extends DiscoverBaseActivity implements
		OnClickListener {

	private WebView mWebContent = null;
	private View mProgress = null;
	private TextView mTextTitle = null;
	private ImageButton mBtnBack = null;
	private Spinner mSpinnerConstellation = null;
	private Spinner mSpinnerBlood = null;
	private TextView mTextEmpty = null;
	private Button mBtnSearch = null;
	private ImageButton mBtnRight = null;
	private StringArrayAdapter mConstellationAdapter = null;
	private StringArrayAdapter mBloodAdapter = null;
	private int[] mContentTextSizeValues = null;
	/**
	 * Called from the text-size dialog; it reapplies the saved zoom index to the WebView so the
	 * current page changes size without a reload.
	 */
	private Callback mCallback = new Callback() {

		@Override
		public void callback() {
			int contentTextSizeIndex = mConfig
					.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(
					mContentTextSizeValues[contentTextSizeIndex]);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_blood);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		final Resources rs = getResources();

		// The stored index selects one entry of this array as the zoom percentage; an index
		// outside the array's bounds would throw here.
		mContentTextSizeValues = rs.getIntArray(R.array.content_text_size_values);
		int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

		initData();
		loadData();
	}

	/**
	 * Both adapters take labels and values as parallel arrays. Unlike the single-spinner screens,
	 * no stored choice is applied, so the first load uses the positions the spinners start at.
	 */
	private void initData() {
		final Resources rs = getResources();
		String[] constellationOptions = rs
				.getStringArray(R.array.constellation_options);
		String[] constellationValues = rs
				.getStringArray(R.array.constellation_values);
		String[] bloodOptions = rs.getStringArray(R.array.blood_options);
		String[] bloodValues = rs.getStringArray(R.array.blood_values);

		mConstellationAdapter = new StringArrayAdapter(this,
				constellationOptions, constellationValues);

		mBloodAdapter = new StringArrayAdapter(this, bloodOptions, bloodValues);

		mSpinnerConstellation.setAdapter(mConstellationAdapter);
		mSpinnerBlood.setAdapter(mBloodAdapter);
	}

	/**
	 * Both spinners must exist before a load. Their positions go to the task in a fixed order,
	 * constellation first and blood second.
	 */
	private void loadData() {
		if (mSpinnerConstellation != null && mSpinnerBlood != null) {
			int constellationIndex = mSpinnerConstellation
					.getSelectedItemPosition();
			int bloodIndex = mSpinnerBlood.getSelectedItemPosition();
			new LoadDataTask().execute(constellationIndex, bloodIndex);
		}
	}

	/**
	 * Takes the two positions as parameters and returns the parsed, translated record, or null if
	 * the asset is missing, empty or does not parse.
	 */
	private class LoadDataTask extends
			AbstractAsyncTask<Integer, ConstellationBlood> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// Hides old content and the empty message during the load, and scrolls to the top so a
			// new reading starts at its beginning.
			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);
			mWebContent.pageUp(true);
		}

		@Override
		protected ConstellationBlood doInBackground(Integer... params) {
			// Both parameters are needed, so fewer than two gives null. Each position fills one
			// placeholder in order: constellation 3 with blood 1 reads
			// constellation_blood_3_1.json.
			if (params != null && params.length > 1) {
				int constellationId = params[0];
				int bloodId = params[1];
				String assetUrl = String
						.format("file:///android_asset/constellation_blood/constellation_blood_%s_%s.json",
								constellationId, bloodId);
				String result = readAsset(assetUrl);
				if (!TextUtils.isEmpty(result)) {
					// When parsing yields null, no translation is tried, and the null result leads
					// to the no-data view.
					ConstellationBlood cb = JsonUtils.getInstance().toObject(
							result, ConstellationBlood.class);
					if (cb != null) {
						cb.translate(getBaseContext());
					}
					return cb;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ConstellationBlood result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// Only the record's result string is rendered. The ad loads just on this branch, and a
			// null record shows the no-data text.
			if (result != null) {
				String content = result.getResult();
				loadWeb(mWebContent, content);
				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);
				loadNativeAD();
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		} else if (mBtnRight == v) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}

	/**
	 * Releases any native ad started after a successful load.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        destroyNativeAD();
    }
	
}
