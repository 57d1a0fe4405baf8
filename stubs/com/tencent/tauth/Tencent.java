/*
 * Stand-in for the QQ open SDK (com.tencent.tauth; no registry serves it). Written for this
 * project: a share is handed to the QQ app (com.tencent.mobileqq) as an ACTION_SEND, with the
 * local image where the params carry one (through the app's file provider); without QQ
 * installed it reports an error to its listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/** The QQ share entry point. */
public class Tencent {

    /** The SDK's code for "QQ is not installed". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String mAppId;
    private final Context mContext;
    private final String mAuthority;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context, String authority) {
        mAppId = appId;
        mContext = context.getApplicationContext();
        mAuthority = authority;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context, authority);
    }

    /** Whether the user agreed to the SDK's privacy terms. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        send(activity, params, image != null ? image : params.getString("imageUrl"), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        sendFirstImage(activity, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        sendFirstImage(activity, params, listener);
    }

    /**
     * Only the first image of the list is sent, while the real SDK passes several images to Qzone.
     */
    private void sendFirstImage(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        send(activity, params, images != null && !images.isEmpty() ? images.get(0) : null, listener);
    }

    /** Title, summary and target URL as text; image as the stream when it is a local file, else as text. */
    private void send(Activity activity, Bundle params, String image, final IUiListener listener) {
        final UiError error;
        if (!isQQInstalled(activity)) {
            error = new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "app id " + mAppId);
        } else {
            StringBuilder text = new StringBuilder();
            // A remote image URL is not fetched but added to the text, while the real SDK shows
            // the image itself.
            boolean local = image != null && new File(image).isFile();
            for (String value : new String[] {params.getString("title"), params.getString("summary"),
                    params.getString("targetUrl"), local ? null : image}) {
                if (!TextUtils.isEmpty(value)) {
                    text.append(text.length() > 0 ? "\n" : "").append(value);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
            if (local) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mAuthority, new File(image)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            UiError failed = null;
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                failed = new UiError(ERROR_QQ_NOT_INSTALLED, String.valueOf(e), "app id " + mAppId);
            }
            error = failed;
        }
        // onComplete comes, with a null response, as soon as QQ is started; the real SDK reports
        // only after QQ returns the share result.
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        listener.onError(error);
                    } else {
                        listener.onComplete(null);
                    }
                }
            });
        }
    }
}
