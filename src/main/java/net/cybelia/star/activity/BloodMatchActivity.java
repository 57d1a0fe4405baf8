/*
 * Looks up a blood-type compatibility reading for a man and a woman chosen in two spinners and
 * shows it as web content. onCreate wires the views, applies the saved text zoom, fills both
 * spinners from the same option and value arrays, then loads the initial pair. The search button
 * reloads for the current pair. LoadDataTask builds an asset name from the two spinner positions,
 * parses the JSON into a BloodMatch and translates it; onPostExecute then shows its result text or
 * a no-data message. mCallback reapplies the zoom after the text-size dialog.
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
import net.cybelia.star.bmob.BloodMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

/**
 * 血型匹配运势
 */
public class BloodMatchActivity extends DiscoverBaseActivity implements View.OnClickListener {
	private Spinner mSpinnerMan;
	private Spinner mSpinnerWoman;
	/**
	 * Separate adapters over the same arrays give each spinner its own adapter instance with
	 * identical entries.
	 */
	private StringArrayAdapter mManAdapter;
	private StringArrayAdapter mWomanAdapter;
	private WebView mWebContent;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Button mBtnSearch;
	private View mProgress;
	private TextView mTextTitle;
	private TextView mTextEmpty;
	/**
	 * Zoom percentages; the index held in mConfig must stay within this array's length.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_match);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
		mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		initData();
		// Runs after initData so both spinners already have items when their positions are read.
		loadData();
	}

	private void initData() {
		Resources resources = getResources();
		String[] items = resources.getStringArray(R.array.blood_options);
		String[] values = resources.getStringArray(R.array.blood_values);
		mManAdapter = new StringArrayAdapter(this, items, values);
		mWomanAdapter = new StringArrayAdapter(this, items, values);

		mSpinnerMan.setAdapter(mManAdapter);
		mSpinnerWoman.setAdapter(mWomanAdapter);
	}

	private void loadData() {
		if (mSpinnerMan != null && mSpinnerWoman != null) {
			int man = mSpinnerMan.getSelectedItemPosition();
			int woman = mSpinnerWoman.getSelectedItemPosition();
			// The order is man, then woman; swapping the two would read the file for the reversed
			// pair.
			Integer[] params = new Integer[] { man, woman };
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

	private class LoadDataTask extends AbstractAsyncTask<Integer, BloodMatch> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mWebContent.setVisibility(View.GONE);
			// pageUp(true) scrolls to the top so a new result does not open at the old scroll
			// position.
			mWebContent.pageUp(true);

			mTextEmpty.setVisibility(View.GONE);
		}

		@Override
		protected BloodMatch doInBackground(Integer... params) {
			// Both positions are needed; with fewer than two params the result is null and the
			// no-data message appears.
			if (params == null || params.length <= 1) {
				return null;
			}
			int man = params[0];
			int woman = params[1];

			// With man at position 0 and woman at position 3 this reads blood_match_0_3.json; both
			// spinners use the same position numbering.
			String url = String.format("file:///android_asset/blood_match/blood_match_%s_%s.json",
					new Object[] { man, woman });
			String content = readAsset(url);

			// A null or empty read yields null, which onPostExecute turns into the no-data
			// message.
			if (TextUtils.isEmpty(content)) {
				return null;
			}

			BloodMatch data = JsonUtils.getInstance().toObject(content, BloodMatch.class);
			if (data != null) {
				// Translation happens before the object is returned, so getResult in onPostExecute
				// yields the translated text.
				data.translate(BloodMatchActivity.this.getBaseContext());
			}

			return data;
		}

		@Override
		protected void onPostExecute(BloodMatch result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// Null here covers bad params, an empty read and a failed parse alike.
			if (result != null) {
				String data = result.getResult();
				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);
				loadWeb(mWebContent, data);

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
			// Reads the index again from mConfig, so the zoom follows whatever index the text-size
			// dialog stored.
			int tempInt = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[tempInt]);
		}
	};
}
