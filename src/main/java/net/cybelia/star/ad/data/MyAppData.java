/*
 * Subclass that only forwards its constructor arguments; AppsAdsUtils builds its own-app list with
 * this type.
 */
package net.cybelia.star.ad.data;

/**
 * Own app shown by the own native ad (NativeAdsManager). Same thing as {@link MyAppAdData}.
 */
public class MyAppData extends MyAppAdData {

    private static final long serialVersionUID = 1L;

    public MyAppData(String name, String desc, int icon, String url) {
        super(name, desc, icon, url);
    }
}
