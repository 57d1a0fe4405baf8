/*
 * Returns the own-app list for the app-list screen by copying what
 * net.cybelia.star.util.AppsAdsUtils.getMyApps reads into a new ArrayList of MyAppAdData.
 */
package net.cybelia.star.ad.util;

import android.content.Context;

import java.util.ArrayList;

import net.cybelia.star.ad.data.MyAppAdData;

/**
 * The developer's own apps for MyAppsActivity. The app has one such list, R.xml.my_apps, which
 * net.cybelia.star.util.AppsAdsUtils reads.
 */
public class MyAppsAdsUtils {

    /**
     * @param xmlResId R.xml.my_apps
     * @return the apps in document order; on a parse error the apps read so far
     */
    public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int xmlResId) {
        return new ArrayList<MyAppAdData>(net.cybelia.star.util.AppsAdsUtils.getMyApps(context));
    }
}
