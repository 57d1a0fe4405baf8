/*
 * Stand-in for the QQ open SDK (com.tencent.tauth; no registry serves it). Written for this
 * project: QQ is never installed here, and a share reports an error to its listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** The QQ share entry point. */
public class Tencent {

    /** The SDK's code for "QQ is not installed". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static boolean sPermissionGranted;

    private final String mAppId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    /** Whether the user agreed to the SDK's privacy terms. */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    /** Always false: this build cannot talk to QQ. */
    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    private void reportNotInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed",
                        "app id " + mAppId));
            }
        });
    }
}
