/* Stand-in for the Weibo share SDK's factory (see IWBAPI). */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            // Does nothing here, while the real SDK registers the app key.
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // clientOnly is ignored, and only the first image is sent, without the text; the real
            // SDK passes the text and all images to Weibo together.
            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
                if (message.multiImageObject != null && message.multiImageObject.imageList != null
                        && !message.multiImageObject.imageList.isEmpty()) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, message.multiImageObject.imageList.get(0));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject != null ? message.textObject.text : "");
                }
                activity.startActivity(intent);
            }
        };
    }
}
