/*
 * Stand-in for the Weibo share SDK's API (the served SDK loads native libraries, libsharewind and
 * libweibosdkcore, that exist only as Android builds and cannot load here). It checks that the
 * Weibo app is installed and hands the message to it with a plain ACTION_SEND intent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {

    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);
}
