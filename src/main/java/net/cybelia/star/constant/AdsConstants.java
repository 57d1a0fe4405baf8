/*
 * Groups compile-time string constants under the GDT prefix for an app id and for banner, app
 * wall, splash and interstitial slot ids.
 */
package net.cybelia.star.constant;

public class AdsConstants {
    public static final String GDT_APPID = "YOUR_GDT_APP_ID";
    public static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static final String GDT_APPWALL_ID = "YOUR_GDT_APPWALL_ID";
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public static final String GDT_INTERTERISTAL_ID = "YOUR_GDT_INTERSTITIAL_ID";
}
