/*
 * Produces the banner ad list. It downloads the XML at a remotely configured URL into a disk cache
 * once, then parses the cached copy with BannerAdsUtils. If no URL is configured, the download or
 * parse fails, or no ads result, it parses the bundled asset XML instead. Each instance opens its
 * cache in the constructor and closes it at the end of getAdBanners, so an instance serves one
 * call, and getInstance returns a new one every time.
 */
package net.cybelia.star.ad;

import android.content.Context;
import android.text.TextUtils;

import net.cybelia.star.util.OnlineConfigAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import libcore.io.DiskLruCache;

import net.cybelia.star.ad.data.AdBannerData;
import net.cybelia.star.ad.util.BannerAdsUtils;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NormalUtils;

public class BannerAdsManager {

    private Context mContext;

    private DiskLruCache mDiskLruCache;

    private String mAdsBannerApi;

    public static BannerAdsManager getInstance(Context context) {
        return new BannerAdsManager(context);
    }

    public BannerAdsManager(Context context) {
        mContext = context;
        mDiskLruCache = DiskLruCacheFactory.newInstance(mContext, "ads_banner", 1);
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        // Asks for a config refresh before reading the API URL; the value may be null, and then
        // the network and cache steps are skipped.
        mAdsBannerApi = NormalUtils.getConfigParams(mContext, "ads_banner_api", null);
    }

    public ArrayList<AdBannerData> getAdBanners() {
        ArrayList<AdBannerData> allAds = null;

        InputStream inputStream = null;
        String key;
        DiskLruCache.Editor editor;

        if (!TextUtils.isEmpty(mAdsBannerApi)) {
            try {
                if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                    // The entry key is the MD5 of the URL, so later calls reuse a cached download
                    // without contacting the network again.
                    key = MD5Utils.hashKey(mAdsBannerApi);
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                    if (snapShot == null) {
                        // DiskLruCache returns null while another edit of this key is open; then
                        // nothing is downloaded and the snapshot stays null.
                        editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            OutputStream outputStream = editor.newOutputStream(0);
                            if (NormalUtils.downloadUrlToStream(mAdsBannerApi,
                                    outputStream)) {
                                editor.commit();
                                LogUtils.i("TAG", "umeng banner api from network:" + mAdsBannerApi);
                            } else {
                                // Aborting leaves no entry, so the re-read below yields null and
                                // the asset fallback runs.
                                editor.abort();
                            }
                            outputStream.flush();
                            mDiskLruCache.flush();
                            snapShot = mDiskLruCache.get(key);
                        }
                    }
                    if (snapShot != null) {
                        LogUtils.i("TAG", "umeng banner api from local:" + mAdsBannerApi);
                        inputStream = snapShot.getInputStream(0);
                        allAds = BannerAdsUtils.analyzeXML(inputStream);
                        snapShot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != allAds) {
            LogUtils.i("TAG", "before all ads:" + Arrays.toString(allAds.toArray()));
        } else {
            LogUtils.i("TAG", "before all ads:null");
        }
        // An empty list also counts as a miss, for example a downloaded file that has no ad
        // elements.
        if (null == allAds || allAds.size() < 1) {
            // fall back to the bundled default ads
            try {
                // read from local
                String path = "cycle_ads/default_cycle_ads.xml";
                LogUtils.i("TAG", "local banner api:" + path);
                inputStream = mContext.getAssets().open(path);
                if (null != inputStream) {
                    allAds = BannerAdsUtils.analyzeXML(inputStream);
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != allAds) {
            LogUtils.i("TAG", "after all ads:" + Arrays.toString(allAds.toArray()));
        } else {
            LogUtils.i("TAG", "after all ads:null");
        }
        // Because the cache is closed here, a second call on the same instance finds it closed and
        // goes straight to the asset.
        destory();
        return allAds;
    }

    private void destory() {
        if (null != mDiskLruCache) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
