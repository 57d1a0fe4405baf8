/*
 * Shared WebView image handling for subclasses. previewWebImage enables JavaScript and registers
 * ImageBridge. setWebImageClick then injects a script after each page load that routes every img
 * tap to the bridge's openImage, which opens PreviewImageActivity. Long presses go the other way:
 * the subclass calls displayWebImageMenu, which hit-tests the WebView and shows the preview/save
 * dialog for an image URL. The order is fixed: register the bridge before loading, then inject on
 * page finish.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;

/**
 * Base of the screens that show HTML in a WebView (news, psychological tests, jokes, browser):
 * a tap on an image in the page opens it full-screen, and a long press on an image (or on a
 * thumbnail) offers preview and save.
 */
public abstract class BaseWebActivity extends BaseActivity {

    /**
     * Name under which the image bridge is exposed to the page's JavaScript.
     */
    private static final String JS_INTERFACE_NAME = "starImageListener";

    /**
     * Makes images in the page clickable once setWebImageClick has run after the page loaded.
     * Call before the first load.
     */
    protected void previewWebImage(Activity activity, WebView webView) {
        if (webView != null) {
            // The injected script and the bridge both need JavaScript, so it is enabled here and
            // never turned off.
            webView.getSettings().setJavaScriptEnabled(true);
            // The bridge holds the activity passed in for the WebView's lifetime.
            webView.addJavascriptInterface(new ImageBridge(activity), JS_INTERFACE_NAME);
        }
    }

    /**
     * Call from WebViewClient.onPageFinished: attaches a click handler to every img element.
     */
    protected void setWebImageClick(WebView webView) {
        if (webView != null) {
            // Only img elements present when this runs get a handler, so it must be called after
            // each page finishes. Images added later by the page are not clickable.
            webView.loadUrl("javascript:(function(){"
                    + "var imgs=document.getElementsByTagName('img');"
                    + "for(var i=0;i<imgs.length;i++){"
                    + "imgs[i].onclick=function(){window." + JS_INTERFACE_NAME + ".openImage(this.src);};"
                    + "}})()");
        }
    }

    /**
     * For a long press on the WebView: shows the image options when an image is under the finger.
     *
     * @return true when the press was on an image and has been handled
     */
    protected boolean displayWebImageMenu(WebView webView) {
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                // Only plain images and images inside links count. Any other hit type falls
                // through to false.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    if (!TextUtils.isEmpty(url)) {
                        displayImageOptionsDialog(url);
                        return true;
                    }
                }
            }
        }
        // Returning false lets the caller's default long-press handling proceed.
        return false;
    }

    /**
     * Preview or save one image; nothing happens for an empty url.
     */
    protected void displayImageOptionsDialog(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new AlertDialog.Builder(this).setDialogTitle(R.string.image_options_title).setDialogItems(R.array.image_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order follows R.array.image_options: 0 preview, 1 save.
                if (which == 0) {
                    PreviewImageActivity.open(BaseWebActivity.this, url);
                } else if (which == 1) {
                    saveImageToSdcard(url);
                }
            }
        }).show();
    }

    /**
     * Called by the page's JavaScript on a worker thread, so it only starts an activity.
     */
    private static class ImageBridge {
        private final Activity mActivity;

        ImageBridge(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void openImage(String url) {
            // Empty URLs and file: URLs are ignored, so only remote or data images open in the
            // preview.
            if (mActivity != null && !TextUtils.isEmpty(url) && !url.startsWith("file:")) {
                PreviewImageActivity.open(mActivity, url);
            }
        }
    }
}
