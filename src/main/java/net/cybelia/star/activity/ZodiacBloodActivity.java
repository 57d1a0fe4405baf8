/*
 * Shows content for a chosen pair of zodiac and blood options, taken from bundled JSON assets and
 * rendered in a WebView. Two spinners are filled from paired option/value string arrays. Their
 * current positions are read on creation and on each search tap and handed to LoadDataTask. That
 * task reads and parses the matching asset off the main thread, then either loads the result into
 * the WebView and requests a native ad, or shows a no-data label. The right actionbar button opens
 * a text-size dialog, and mCallback reapplies the chosen size.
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
import net.cybelia.star.bmob.ZodiacBlood;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ZodiacBloodActivity extends DiscoverBaseActivity
        implements View.OnClickListener {
    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private StringArrayAdapter mBloodAdapter;
    private Spinner mSpinnerZodiac;
    private Spinner mSpinnerBlood;
    private TextView mTextEmpty;
    private Button mBtnSearch;
    private StringArrayAdapter mZodiacAdapter;
    /**
     * Holds text zoom percentages read from resources. The configured content text size index
     * selects one entry, so that index must stay within this array.
     */
    private int[] mContentTextSizeValues;

    /**
     * The text-size dialog calls this to reapply the newly chosen index to the WebView, the same
     * way onCreate applies the initial one.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_blood);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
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
        // The zoom is set before the first load so the initial content appears at the saved size.
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        // initData must run before loadData, because loadData reads the spinners' selected
        // positions and those need adapters.
        initData();
        loadData();
    }

    private void initData() {
        Resources resources = getResources();
        String[] zodiacOptions = resources.getStringArray(R.array.zodiac_options);
        String[] zodiacValues = resources.getStringArray(R.array.zodiac_values);
        String[] bloodOptions = resources.getStringArray(R.array.blood_options);
        String[] bloodValues = resources.getStringArray(R.array.blood_values);
        // Each adapter pairs a label array with a value array. Only positions are used here, so
        // the order of the arrays decides which asset file a selection reads.
        mZodiacAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
        mBloodAdapter = new StringArrayAdapter(this, bloodOptions, bloodValues);
        mSpinnerZodiac.setAdapter(mZodiacAdapter);
        mSpinnerBlood.setAdapter(mBloodAdapter);
    }

    private void loadData() {
        if (mSpinnerZodiac != null && mSpinnerBlood != null) {
            int zodiacPosition = mSpinnerZodiac.getSelectedItemPosition();
            int bloodPosition = mSpinnerBlood.getSelectedItemPosition();
            // Positions are passed zodiac first and blood second, and doInBackground relies on
            // that order.
            new LoadDataTask().execute(zodiacPosition, bloodPosition);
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
        // Releases the native ad that a successful load may have requested.
        destroyNativeAD();
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, ZodiacBlood> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
            mWebContent.pageUp(true);
        }

        @Override
        protected ZodiacBlood doInBackground(Integer... params) {
            if (params != null && params.length > 1) {
                int zodiac = params[0];
                int blood = params[1];
                // Builds the asset path from the two positions. For example, zodiac position 2 and
                // blood position 1 give zodiac_blood_2_1.json.
                String location = String.format("file:///android_asset/zodiac_blood/zodiac_blood_%s_%s.json",
                        zodiac, blood);
                String content = readAsset(location);
                ZodiacBlood zodiacBlood = null;
                // An empty asset yields null, and so does a parse that returns null. A parsed
                // object is translated with the base context before it is returned.
                if (!TextUtils.isEmpty(content)) {
                    zodiacBlood = JsonUtils.getInstance().toObject(content, ZodiacBlood.class);
                    if (zodiacBlood != null) {
                        zodiacBlood.translate(getBaseContext());
                    }
                    return zodiacBlood;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ZodiacBlood result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // Only a non-null result shows the WebView and requests the native ad. Otherwise the
            // empty label is shown with the no-data text.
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
}
