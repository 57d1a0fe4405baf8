/*
 * Supplies the third-party app list to the ad code and leaves parsing to
 * net.cybelia.star.util.AppsAdsUtils. getAdApps reads the list URL from the online config and
 * looks it up in a disk cache keyed by the MD5 hash of that URL. On a miss it downloads the list
 * into the cache, then parses the cached copy. getAppsAds copies the result into AppAdData
 * entries. Because the key depends only on the URL, a list stays cached until the URL changes or
 * the cache drops it.
 */
package net.cybelia.star.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import libcore.io.DiskLruCache;

import net.cybelia.star.ad.data.AdAppData;
import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.ad.data.MyAppData;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NormalUtils;

/**
 * Own apps (R.xml.my_apps) and third-party apps. The third-party list is the XML behind the online
 * parameter {@link Constants#ONLINE_CONFIG_ADS_APPS_API}, in the format
 * {@link net.cybelia.star.util.AppsAdsUtils#analyzeXML(InputStream)} parses (&lt;app&gt; elements
 * with &lt;name&gt;, &lt;desc&gt;, &lt;icon&gt; and &lt;url&gt; children). It is downloaded once and
 * then read from a DiskLruCache named {@link Constants#ADS_APPS_UNIQUE_NAME}, like
 * BannerAdsManager does for banners.
 */
public class AppsAdsUtils {

    private Context mContext;

    public static AppsAdsUtils getInstance(Context context) {
        return new AppsAdsUtils(context);
    }

    private AppsAdsUtils(Context context) {
        mContext = context;
    }

    public static ArrayList<MyAppData> getMyApps(Context context) {
        // The own apps are copied into a new list, so callers may change it freely.
        return new ArrayList<MyAppData>(net.cybelia.star.util.AppsAdsUtils.getMyApps(context));
    }

    /**
     * Runs network and disk work, so call it off the main thread.
     *
     * @return the third-party apps, null when there is no list
     */
    public ArrayList<AppAdData> getAppsAds() {
        ArrayList<AdAppData> apps = getAdApps();
        if (apps == null) {
            return null;
        }
        ArrayList<AppAdData> result = new ArrayList<AppAdData>();
        for (AdAppData app : apps) {
            // Null entries are skipped; each of the others is rebuilt as an AppAdData with the
            // same four values.
            if (app != null) {
                result.add(new AppAdData(app.getImage(), app.getName(), app.getDesc(), app.getUrl()));
            }
        }
        return result;
    }

    /**
     * Same list as {@link #getAppsAds()}, as AdAppData entries for the own native ad.
     */
    public ArrayList<AdAppData> getAdApps() {
        String api = NormalUtils.getConfigParams(mContext, Constants.ONLINE_CONFIG_ADS_APPS_API, null);
        // When no URL is configured there is no list at all, and the result is null, not empty.
        if (TextUtils.isEmpty(api)) {
            return null;
        }
        ArrayList<net.cybelia.star.data.AdAppData> apps = null;
        // A fresh cache is opened on every call and closed in the finally block.
        DiskLruCache diskLruCache = DiskLruCacheFactory.newInstance(mContext,
                Constants.ADS_APPS_UNIQUE_NAME, 1);
        try {
            // If the cache could not be opened, the list is fetched straight from the network
            // without caching.
            if (diskLruCache != null && !diskLruCache.isClosed()) {
                String key = MD5Utils.hashKey(api);
                DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                if (snapShot == null) {
                    DiskLruCache.Editor editor = diskLruCache.edit(key);
                    // edit returns null while another edit of the same key is open; the download
                    // is then skipped and the snapshot stays null.
                    if (editor != null) {
                        OutputStream outputStream = editor.newOutputStream(0);
                        // Only a complete download is committed; abort drops the partial file, so
                        // the next call tries again.
                        if (NormalUtils.downloadUrlToStream(api, outputStream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                        outputStream.close();
                        diskLruCache.flush();
                        // The cache is read again after the flush, so a downloaded list is parsed
                        // from the cache and never from the download stream.
                        snapShot = diskLruCache.get(key);
                    }
                }
                if (snapShot != null) {
                    InputStream inputStream = snapShot.getInputStream(0);
                    apps = net.cybelia.star.util.AppsAdsUtils.analyzeXML(inputStream);
                    snapShot.close();
                }
            } else {
                apps = net.cybelia.star.util.AppsAdsUtils.getAdApps(api);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return apps != null ? new ArrayList<AdAppData>(apps) : null;
    }
}
