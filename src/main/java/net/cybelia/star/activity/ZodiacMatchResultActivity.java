/*
 * Shows the compatibility reading for a man's and a woman's zodiac sign, chosen by index through
 * the two int extras that open() puts on the Intent. onCreate wires up the header buttons and
 * applies the stored text zoom to the WebView. When both indexes are non-negative, it starts
 * LoadDataTask. That task reads a JSON asset for the pair off the main thread, then parses and
 * translates it. Back on the main thread it either fills the title and WebView and loads a native
 * ad, or shows a no-data message. The text-size button opens a dialog whose callback reapplies the
 * zoom.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.ZodiacMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ZodiacMatchResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zodiac indexes taken from the Intent; -1 means the extra was absent, and loadData then
     * starts no task.
     */
    private int mManZodiac;
    private int mWomanZodiac;
    /**
     * Text zoom percentages indexed by the stored content text size index; both onCreate and
     * mCallback read from this array.
     */
    private int[] mContentTextSizeValues;

    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private TextView mTextTitle;
    private TextView mTextEmpty;
    private WebView mWebContent;
    private View mProgress;
    /**
     * Sign names indexed by the same zodiac numbers that the parsed match returns, used to build
     * the result title.
     */
    private String[] mZodiacOptions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_match_result);

        mProgress = findViewById(R.id.progress);
        mWebContent = findViewById(R.id.webContent);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mTextEmpty = findViewById(R.id.textEmpty);
        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);
        mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

        // The configured index picks the zoom from the resource array, so the index must stay
        // within that array's length.
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mZodiacOptions = getResources().getStringArray(R.array.zodiac_options);

        Intent intent = getIntent();
        if (intent != null) {
            mManZodiac = intent.getIntExtra("extra_man", -1);
            mWomanZodiac = intent.getIntExtra("extra_woman", -1);

            // A generic title is set first and is replaced by the title for this pair once data
            // has loaded.
            mTextTitle.setText(R.string.zodiac_match_title);
            loadData();
        } else {
            finish();
        }
    }

    private void loadData() {
        if (mManZodiac >= 0 && mWomanZodiac >= 0) {
            Integer man = Integer.valueOf(mManZodiac);
            Integer woman = Integer.valueOf(mWomanZodiac);
            // Both indexes travel as varargs, and doInBackground reads them back by position with
            // the man first.
            Integer[] parms = { man, woman };
            new LoadDataTask().execute(parms);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, ZodiacMatch> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            // Both content views stay hidden while loading, so neither old content nor the empty
            // message shows alongside the progress view.
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
        }

        @Override
        protected ZodiacMatch doInBackground(Integer... params) {
            if (params != null && params.length > 1) {
                int man = params[0].intValue();
                int woman = params[1].intValue();

                String assetFile = "file:///android_asset/zodiac_match/zodiac_match_%s_%s.json";
                // The pair fills the two placeholders in order; for example, man 3 and woman 7
                // give zodiac_match_3_7.json.
                assetFile = String.format(assetFile, man, woman);
                String content = readAsset(assetFile);
                // Empty asset content falls through to a null result, which onPostExecute shows as
                // no data.
                if (!TextUtils.isEmpty(content)) {
                    ZodiacMatch object = JsonUtils.getInstance().toObject(content, ZodiacMatch.class);
                    if (object != null) {
                        // Translation runs here, off the main thread, before the object reaches
                        // onPostExecute.
                        object.translate(getBaseContext());
                    }
                    return object;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ZodiacMatch object) {
            super.onPostExecute(object);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            if (object != null) {
                // The title uses the indexes stored in the parsed object rather than the Intent
                // extras.
                String titleMan = mZodiacOptions[object.getMan()];
                String titleWoman = mZodiacOptions[object.getWoman()];

                String title = getString(R.string.zodiac_match_title_format, titleMan, titleWoman);
                mTextTitle.setText(title);

                String content = object.getResult();
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);

                loadWeb(mWebContent, content);

                // The native ad is requested only after content is shown, and onDestroy releases
                // it.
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
        } else if (mBtnRight == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    /**
     * Passed to the text-size dialog; after a size is chosen it rereads the index and updates the
     * WebView zoom without reloading the content.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyNativeAD();
    }

    /**
     * Starts this screen for a pair of zodiac indexes, using the same extra keys that onCreate
     * reads.
     */
    public static void open(Context context, int man, int woman) {
        Intent intent = new Intent(context, ZodiacMatchResultActivity.class);
        intent.putExtra("extra_man", man);
        intent.putExtra("extra_woman", woman);
        context.startActivity(intent);
    }

}
