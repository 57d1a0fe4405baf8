/*
 * Hands the third-party app list from AppsAdsUtils to callers; every getInstance call makes a new
 * manager and every getAdApps call a new AppsAdsUtils, so nothing is cached in memory here.
 */
package net.cybelia.star.ad;

import android.content.Context;

import java.util.ArrayList;

import net.cybelia.star.ad.data.AdAppData;
import net.cybelia.star.ad.util.AppsAdsUtils;

/**
 * Third-party apps for the own native ad (NativeAdsManager); the list comes from
 * {@link AppsAdsUtils#getAdApps()}.
 */
public class AppsAdsManager {

    private Context mContext;

    public static AppsAdsManager getInstance(Context context) {
        return new AppsAdsManager(context);
    }

    private AppsAdsManager(Context context) {
        mContext = context;
    }

    /**
     * Runs network and disk work, so call it off the main thread.
     */
    public ArrayList<AdAppData> getAdApps() {
        return AppsAdsUtils.getInstance(mContext).getAdApps();
    }
}
