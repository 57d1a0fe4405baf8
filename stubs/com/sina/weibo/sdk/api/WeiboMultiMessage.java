/* Stand-in for the Weibo share SDK's message (see openapi.IWBAPI). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public MultiImageObject multiImageObject;
}
