/*
 * Holds three app identifier strings; only WEIXIN_APP_ID is final, so the other two can be
 * reassigned at runtime.
 */
package net.cybelia.star.constant;

public class SNSConstants {
    public static final String WEIXIN_APP_ID  = "YOUR_WEIXIN_APP_ID";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String WEIBO_APPKEY = "YOUR_WEIBO_APP_KEY";
}
