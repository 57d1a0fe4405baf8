/*
 * Shows the analysis text for a constellation picked from a spinner, rendered in a WebView.
 * onCreate binds the views, applies the stored text zoom, fills the spinner with the stored
 * constellation preselected, and starts a first load. The search button repeats that load for the
 * current choice. Each load runs LoadDataTask, which looks up the constellation, reads its
 * analysis asset and translates it, then either shows the page with a native ad or shows a no-data
 * message. The text-size button opens a dialog whose callback reapplies the zoom.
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
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationAnalysisActivity extends DiscoverBaseActivity implements
		OnClickListener {

	private WebView mWebContent = null;
	private View mProgress = null;
	private TextView mTextTitle = null;
	private ImageButton mBtnBack = null;
	private Spinner mSpinnerConstellation = null;
	private TextView mTextEmpty = null;
	private Button mBtnSearch = null;
	private ImageButton mBtnRight = null;
	private StringArrayAdapter mAdapter = null;
	private int[] mContentTextSizeValues = null;
	/**
	 * Passed to the text-size dialog; it re-reads the saved index so a new choice applies to the
	 * page already shown, without reloading it.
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
		setContentView(R.layout.activity_constellation_analysis);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		final Resources rs = getResources();

		// The stored index picks one entry of this resource array as the zoom percentage, so it
		// must stay within the array's bounds; index 1 picks the second entry.
		mContentTextSizeValues = rs.getIntArray(R.array.content_text_size_values);
		int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

		initData();
		loadData();
	}

	/**
	 * Labels and values go in as parallel arrays. The stored constellation id is used directly as
	 * the spinner position, so ids and array order must line up.
	 */
	private void initData() {
		final Resources rs = getResources();
		String[] constellationOptions = rs
				.getStringArray(R.array.constellation_options);
		String[] constellationValues = rs
				.getStringArray(R.array.constellation_values);

		mAdapter = new StringArrayAdapter(this, constellationOptions,
				constellationValues);

		mSpinnerConstellation.setAdapter(mAdapter);

		int index = mConfig.getConstellationId();

		mSpinnerConstellation.setSelection(index);
	}

	/**
	 * The adapter check keeps a load from running before initData. The selected position is then
	 * passed on as the constellation id.
	 */
	private void loadData() {
		if (mAdapter != null) {
			int constellationIndex = mSpinnerConstellation
					.getSelectedItemPosition();
			new LoadDataTask().execute(constellationIndex);
		}
	}

	/**
	 * The Integer parameter is the constellation id. The String result is the translated page, or
	 * null when any step finds nothing.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// Old content and the empty message are hidden while loading. pageUp(true) scrolls to
			// the top so the next result does not open mid-page.
			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);
			mWebContent.pageUp(true);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Each step falls through to null on failure: a missing parameter, an unknown id, no
			// analysis asset path, or empty asset text all end in the no-data view.
			if (params != null && params.length > 0) {
				int id = params[0];
				Constellation constellation = ConstellationUtils
						.getConstellationById(getBaseContext(), id);
				if (constellation != null) {
					String assetUrl = constellation.getAnalysis();
					if (assetUrl != null) {
						String content = readAsset(assetUrl);
						if (!TextUtils.isEmpty(content)) {
							return TranslateUtils.translate(getBaseContext(),
									content);

						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// The ad is loaded only when content is shown; an empty or null result shows the
			// no-data text instead.
			if (!TextUtils.isEmpty(result)) {
				loadWeb(mWebContent, result);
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
	 * Releases the native ad that a successful load may have started.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        destroyNativeAD();
    }
	
}
