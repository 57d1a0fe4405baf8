/*
 * A general WebView screen driven entirely by Intent extras, which the static open helpers build.
 * onCreate reads the extras, sets up the title bar, an optional share button, the clients and
 * image handling, and then either loads the URL or, for translated asset pages, runs
 * TranslatePageTask to load the converted HTML. The WebChromeClient drives the progress bar and
 * may replace the title. The WebViewClient re-attaches image clicks after each page. Back steps
 * through WebView history before closing. onDestroy destroys the WebView and nulls the field,
 * which a late task result checks before using it.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

/**
 * In-app browser for help and rule pages (file:///android_asset/...), ads and articles.
 *
 * Flags: displayWebTitle shows the page's own title in the title bar (else the given title);
 * share adds a share button that shares title, description, image and url; translate passes a
 * bundled (asset) page through TranslateUtils before showing it; displayAds shows a native ad
 * under the page.
 */
public class BrowserActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ProgressBar mProgressbar;
    private WebView mWebContent;
    private FrameLayout mAdsContainer;

    /**
     * These hold the launch extras, read once in onCreate and not changed afterwards.
     */
    private String mTitle;
    private String mDescription;
    private int mImageId;
    private String mImageUrl;
    private String mUrl;
    private boolean mDisplayWebTitle;
    private boolean mShare;
    private boolean mTranslate;
    private boolean mDisplayNativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mBtnRight = findViewById(R.id.btnRight);
        mProgressbar = findViewById(R.id.progressbar);
        mWebContent = findViewById(R.id.webContent);
        mAdsContainer = findViewById(R.id.adsContainer);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("extra_title");
        mDescription = intent.getStringExtra("extra_description");
        mImageId = intent.getIntExtra("extra_image_id", 0);
        mImageUrl = intent.getStringExtra("extra_image");
        mUrl = intent.getStringExtra("extra_url");
        // When an extra is missing, the page title is shown by default, while sharing, translation
        // and ads default to off.
        mDisplayWebTitle = intent.getBooleanExtra("extra_display_web_title", true);
        mShare = intent.getBooleanExtra("extra_share", false);
        mTranslate = intent.getBooleanExtra("extra_translate", false);
        mDisplayNativeAd = intent.getBooleanExtra("extra_display_ads", false);

        // With no title given, the app name is shown until the page reports one.
        mTextTitle.setText(TextUtils.isEmpty(mTitle) ? getString(R.string.app_name) : mTitle);
        mBtnBack.setOnClickListener(this);
        if (mShare) {
            mBtnRight.setImageResource(R.drawable.ic_actionbar_share);
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setOnClickListener(this);
        }

        WebSettings settings = mWebContent.getSettings();
        // DOM storage is enabled for pages that use web storage.
        settings.setDomStorageEnabled(true);
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.setOnLongClickListener(this);
        // This is registered before either load below, so the first page already has the bridge.
        previewWebImage(this, mWebContent);

        // An empty URL is checked after the views are wired, and the return skips loading and the
        // ad.
        if (TextUtils.isEmpty(mUrl)) {
            toast(R.string.open_failure);
            finish();
            return;
        }

        // Translation applies only to bundled asset URLs. A remote URL with the translate flag is
        // loaded unchanged.
        if (mTranslate && mUrl.startsWith(Constants.ASSET_ROOT_DIR)) {
            new TranslatePageTask().execute();
        } else {
            mWebContent.loadUrl(mUrl);
        }

        if (mDisplayNativeAd) {
            loadNativeAD(mAdsContainer);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            // Without a given title, the share uses whatever the title bar shows, which may be the
            // page's own title.
            String title = mTitle;
            if (TextUtils.isEmpty(title)) {
                title = mTextTitle.getText().toString();
            }
            share(new ShareData(title, mDescription, mImageId, null, mImageUrl, mUrl, 2));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            return displayWebImageMenu(mWebContent);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is none.
        if (mWebContent != null && mWebContent.canGoBack()) {
            mWebContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebContent != null) {
            // The field is nulled so TranslatePageTask.onPostExecute can tell the screen is gone.
            mWebContent.destroy();
            mWebContent = null;
        }
        if (mDisplayNativeAd) {
            destroyNativeAD();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // This fires for every finished page, including history navigation, so each page's
            // images get handlers.
            setWebImageClick(view);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressbar.setProgress(newProgress);
            // The bar is hidden at 100 and shown again as soon as a new load reports less.
            mProgressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Asset pages translated into a data URL report no useful title, keep the given one.
            if (mDisplayWebTitle && !TextUtils.isEmpty(title) && !title.startsWith("file:")
                    && !title.startsWith("data:") && !title.startsWith("http")) {
                mTextTitle.setText(title);
            }
        }
    };

    /**
     * Reads the bundled page, translates it off the main thread and loads it with the asset
     * folder as base URL so its relative links and images still resolve.
     */
    private class TranslatePageTask extends AbstractAsyncTask<Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // A null result means the asset could not be read. It skips translation, and
            // onPostExecute falls back to loadUrl.
            String html = readAsset(mUrl);
            if (html != null) {
                html = TranslateUtils.translate(getBaseContext(), html);
            }
            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            if (mWebContent == null) {
                return;
            }
            if (html != null) {
                // The original asset URL is the base URL, so relative links and images resolve as
                // if the file were loaded directly.
                mWebContent.loadDataWithBaseURL(mUrl, html, "text/html", "UTF-8", null);
            } else {
                mWebContent.loadUrl(mUrl);
            }
        }
    }

    /**
     * @param displayWebTitle show the page's own title
     * @param share           offer sharing the page
     * @param translate       translate a bundled page before showing it
     * @param displayAds      show a native ad under the page
     */
    public static void open(Context context, String title, String description, int imageId, String imageUrl,
                            String url, boolean displayWebTitle, boolean share, boolean translate, boolean displayAds) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_description", description);
        intent.putExtra("extra_image_id", imageId);
        intent.putExtra("extra_image", imageUrl);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_display_web_title", displayWebTitle);
        intent.putExtra("extra_share", share);
        intent.putExtra("extra_translate", translate);
        intent.putExtra("extra_display_ads", displayAds);
        // Starting an activity from a non-Activity context needs NEW_TASK, so callers such as
        // services or the application can use this.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as open without ads; usable from any Context.
     */
    public static void openUrl(Context context, String title, String description, int imageId, String imageUrl,
                               String url, boolean displayWebTitle, boolean share, boolean translate) {
        open(context, title, description, imageId, imageUrl, url, displayWebTitle, share, translate, false);
    }

    /**
     * Opens a bare url; usable from any Context.
     */
    public static void openUrl(Context context, String url, boolean displayWebTitle, boolean share,
                               boolean translate, boolean displayAds) {
        open(context, null, null, 0, null, url, displayWebTitle, share, translate, displayAds);
    }
}
