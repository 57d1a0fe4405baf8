/*
 * Shows the bundled HTML page for a chosen zodiac option in a WebView. A single spinner, filled
 * from paired option/value arrays, supplies a position on creation and on each search tap.
 * LoadDataTask reads the asset at that index of ZODIAC_CHARACTER and runs it through
 * TranslateUtils. The result is either loaded into the WebView with a native ad request or
 * replaced by a no-data label. The right actionbar button opens a text-size dialog whose callback
 * reapplies the zoom.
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

public class ZodiacCharacterActivity extends DiscoverBaseActivity
        implements View.OnClickListener {

    /**
     * The spinner position is used directly as the index here, so entry order must match the order
     * of the zodiac options. The twelve entries cover positions 0 to 11.
     */
    private static final String[] ZODIAC_CHARACTER = new String[] {
        "file:///android_asset/character/zodiac/mouse.html",
        "file:///android_asset/character/zodiac/cattle.html",
        "file:///android_asset/character/zodiac/tiger.html",
        "file:///android_asset/character/zodiac/rabbit.html",
        "file:///android_asset/character/zodiac/dragon.html",
        "file:///android_asset/character/zodiac/snake.html",
        "file:///android_asset/character/zodiac/horse.html",
        "file:///android_asset/character/zodiac/sheep.html",
        "file:///android_asset/character/zodiac/monkey.html",
        "file:///android_asset/character/zodiac/chicken.html",
        "file:///android_asset/character/zodiac/dog.html",
        "file:///android_asset/character/zodiac/pig.html",
    };

    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private StringArrayAdapter mAdapter;
    private Spinner mSpinnerZodiac;
    private TextView mTextEmpty;
    private Button mBtnSearch;

    /**
     * Holds text zoom percentages from resources, selected by the configured content text size
     * index.
     */
    private int[] mContentTextSizeValues;

    /**
     * Runs after the text-size dialog closes and applies the new index to the WebView's zoom.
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
        setContentView(R.layout.activity_zodiac_character);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mTextTitle.setText(mTitle);
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        // Applied before the first load so the initial page uses the saved size.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        initData();
        loadData();
    }

    private void initData() {
        Resources resources = getResources();
        String[] zodiacOptions = resources.getStringArray(R.array.zodiac_options);
        String[] zodiacValues = resources.getStringArray(R.array.zodiac_values);
        mAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
        mSpinnerZodiac.setAdapter(mAdapter);
    }

    private void loadData() {
        // mAdapter is set only by initData, so this check makes loadData do nothing if it is
        // called before the spinner is populated.
        if (mAdapter != null) {
            int zodiacPosition = mSpinnerZodiac.getSelectedItemPosition();
            new LoadDataTask().execute(zodiacPosition);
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
        // Releases any native ad requested after a successful load.
        destroyNativeAD();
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
            mWebContent.pageUp(true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (params != null && params.length > 0) {
                int zodiac = params[0];
                // Positions beyond the table, such as 12, fall through to a null result and so
                // show the no-data label.
                if (zodiac < ZODIAC_CHARACTER.length) {
                    String location = ZODIAC_CHARACTER[zodiac];
                    if (location != null) {
                        String content = readAsset(location);
                        // The asset text is passed through TranslateUtils with the base context
                        // before display. For example, position 4 reads dragon.html.
                        return TranslateUtils.translate(getBaseContext(), content);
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
            // An empty translated string counts as no data, the same as null.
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
}
