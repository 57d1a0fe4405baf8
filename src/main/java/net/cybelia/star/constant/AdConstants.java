/*
 * Holds an app ID and five per-format ad slot IDs as compile-time String constants, which Java
 * inlines into every class that reads them.
 */
package net.cybelia.star.constant;

public class AdConstants {
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_AD_ID = "YOUR_GDT_SPLASH_AD_ID";
    public static final String GDT_REWARD_VIDEO_AD_ID = "YOUR_GDT_REWARD_VIDEO_AD_ID";
    public static final String GDT_INTERSTITIAL_AD_ID = "YOUR_GDT_INTERSTITIAL_AD_ID";
    public static final String GDT_BANNER_AD_ID = "YOUR_GDT_BANNER_AD_ID";
    public static final String GDT_NATIVE_EXPRESS_AD_ID = "YOUR_GDT_NATIVE_EXPRESS_AD_ID";
}
