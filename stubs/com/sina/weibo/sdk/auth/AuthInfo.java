/* Stand-in for the Weibo share SDK's app registration data (see openapi.IWBAPI). */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Every argument is dropped, while the real class keeps them for registration.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
