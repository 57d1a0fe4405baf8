/*
 * Shows a blood-type character text taken from one of four bundled HTML assets, chosen in a
 * spinner. onCreate wires the views, applies the saved text zoom, fills the spinner through
 * initData and then loads the current selection; the search button repeats that load. LoadDataTask
 * turns the spinner position into an asset path, then reads and translates the HTML. onPostExecute
 * shows the result in the web view or shows a no-data message. The text-size button opens the
 * options dialog, and mCallback reapplies the zoom afterwards.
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
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

public class BloodCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {
	/**
	 * Indexed by spinner position: position 0 loads a.html and position 3 loads o.html, so the
	 * order of the blood_options entries decides which text each label shows.
	 */
	private static final String[] BLOOD_CHARACTER = { "file:///android_asset/character/blood/a.html",
			"file:///android_asset/character/blood/b.html", "file:///android_asset/character/blood/ab.html",
			"file:///android_asset/character/blood/o.html" };
	private Spinner mSpinnerBlood;
	private StringArrayAdapter mAdapter;
	private WebView mWebContent;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Button mBtnSearch;
	private View mProgress;
	private TextView mTextTitle;
	private TextView mTextEmpty;
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_character);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		// btnRight is reused here as the text-size button.
		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		initData();
		// Must follow initData, because loadData does nothing while mAdapter is still null.
		loadData();
	}

	private void initData() {
		Resources resources = getResources();
		String[] items = resources.getStringArray(R.array.blood_options);
		String[] values = resources.getStringArray(R.array.blood_values);
		// Items are the shown labels; values are passed along, but this activity reads only the
		// selected position.
		mAdapter = new StringArrayAdapter(this, items, values);
		mSpinnerBlood.setAdapter(mAdapter);
	}

	private void loadData() {
		if (mAdapter != null) {
			// Only the position is sent; the task maps it to a file path.
			Integer[] params = new Integer[] { mSpinnerBlood.getSelectedItemPosition() };
			new LoadDataTask().execute(params);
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

	private class LoadDataTask extends AbstractAsyncTask<Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);
			// pageUp(true) scrolls to the top so a new text does not open at the old scroll
			// position.
			mWebContent.pageUp(true);
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (params == null || params.length <= 0) {
				return null;
			}

			int position = params[0];
			// Positions past the four entries give null, and the user sees the no-data message.
			if (position >= BLOOD_CHARACTER.length) {
				return null;
			}

			String url = BLOOD_CHARACTER[position];
			String content = readAsset(url);

			if (TextUtils.isEmpty(content)) {
				return null;
			}

			// Translation runs on the whole HTML text before it is displayed.
			content = TranslateUtils.translate(getBaseContext(), content);
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// An empty string is handled like null, so both lead to the no-data message.
			if (!TextUtils.isEmpty(result)) {
				loadWeb(mWebContent, result);

				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);

				//加载原生广告
				loadNativeAD();
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//释放原生广告资源
		destroyNativeAD();
	}

	private Callback mCallback = new Callback() {
		@Override
		public void callback() {
			// Reads the index again from mConfig, so the zoom matches whatever index the text-size
			// dialog left there.
			int tempInt = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[tempInt]);
		}
	};
}
