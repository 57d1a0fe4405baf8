/* Stand-in for the Weibo share SDK's text part (see openapi.IWBAPI). */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
