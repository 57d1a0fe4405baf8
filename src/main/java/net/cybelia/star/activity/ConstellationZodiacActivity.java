/*
 * Shows a combined reading for a star sign and a Chinese zodiac animal chosen in two spinners,
 * rendered in a WebView. onCreate binds the views, applies the saved text zoom, fills the spinners
 * through initData and then loads the default selection. The Search button reloads using the
 * current spinner positions. LoadDataTask maps the two positions to an asset JSON path, parses and
 * translates a ConstellationZodiac, and the UI step passes its result to loadWeb or shows the
 * empty text. The right button opens the text-size dialog, and mCallback reapplies the zoom from
 * config afterwards.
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
import net.cybelia.star.bmob.ConstellationZodiac;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

/**
 * 星座属相
 */
public class ConstellationZodiacActivity extends DiscoverBaseActivity implements OnClickListener {

	private WebView mWebContent;
	private View mProgress;
	private Spinner mSpinnerConstellation;
	private Spinner mSpinnerZodiac;
	private Button mBtnSearch;
	private TextView mTextEmpty;
	private StringArrayAdapter mConstellationAdapter;
	private StringArrayAdapter mZodiacAdapter;
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private ImageButton mBtnRight;
	/**
	 * Zoom percentages indexed by the stored text-size index; the stored index must lie within
	 * this array.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_zodiac);
		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		// 右侧按钮
		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
		// setTextZoom takes a percentage, so a value of 100 means the default size.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

		// initData must run before loadData, because the positions passed to the task come from
		// the adapters set here.
		initData();
		loadData();
	}

	private void initData() {
		Resources resources = getResources();
		String[] constellationOptions = resources.getStringArray(R.array.constellation_options);
		String[] constellationValues = resources.getStringArray(R.array.constellation_values);
		String[] zodiacOptions = resources.getStringArray(R.array.zodiac_options);
		String[] zodiacValues = resources.getStringArray(R.array.zodiac_values);
		mConstellationAdapter = new StringArrayAdapter(this, constellationOptions, constellationValues);
		mZodiacAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
		mSpinnerConstellation.setAdapter(mConstellationAdapter);
		mSpinnerZodiac.setAdapter(mZodiacAdapter);
	}

	private void loadData() {
		if (mSpinnerConstellation != null && mSpinnerZodiac != null) {
			// Spinner positions are used, not the values arrays; positions 0 and 0 lead to
			// constellation_zodiac_0_0.json.
			int constellation = mSpinnerConstellation.getSelectedItemPosition();
			int zodiac = mSpinnerZodiac.getSelectedItemPosition();

			Integer[] params = new Integer[] { constellation, zodiac };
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyNativeAD();
	}

	/**
	 * A single instance is passed to the text-size dialog; it re-reads the index from config
	 * instead of taking it as a parameter.
	 */
	private CallbackImpl mCallback = new CallbackImpl();

	private class CallbackImpl implements Callback {

		@Override
		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	}

	/**
	 * 从assets中加载数据
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationZodiac> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);
			//回滚到顶部
			mWebContent.pageUp(true);
		}

		@Override
		protected ConstellationZodiac doInBackground(Integer... params) {
			// Needs at least two params, the first the sign position and the second the zodiac
			// position; otherwise null is returned.
			if (params != null && params.length > 1) {
				int constellation = params[0];
				int zodiac = params[1];

				String url = String.format(
						"file:///android_asset/constellation_zodiac/constellation_zodiac_%s_%s.json", constellation,
						zodiac);
				String jsonString = readAsset(url);
				// An empty or null string returns null, which the UI step shows as no data.
				if (!TextUtils.isEmpty(jsonString)) {
					ConstellationZodiac data = JsonUtils.getInstance().toObject(jsonString, ConstellationZodiac.class);
					
					if (data != null) {
						data.translate(getBaseContext());
					}
					
					return data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ConstellationZodiac data) {
			super.onPostExecute(data);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (data != null) {
				String result = data.getResult();
				// The result string is handed to loadWeb for display in the WebView.
				loadWeb(mWebContent, result);
				
				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);

				// The ad is requested only when a result was shown.
				loadNativeAD();
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}
}
