/*
 * Builds the default carousel slides from an XML asset bundled with the app. It reuses the banner
 * parser and turns each parsed banner entry into a CycleAdData with the same four values.
 */
package net.cybelia.star.ad.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.ad.data.AdBannerData;
import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.constant.Constants;

/**
 * The carousel bundled with the app, asset {@link Constants#DEFAULT_CYCLE_ADS}. The file has the
 * format {@link BannerAdsUtils#analyzeXML(InputStream)} parses: a root element holding
 * &lt;ad&gt; elements, each with &lt;title&gt;, &lt;description&gt;, &lt;image&gt; (picture URL)
 * and &lt;url&gt; (link) children.
 */
public class CycleAdsUtils {

    /**
     * @return the default slides in file order, null when the asset is missing or unreadable
     */
    public static List<CycleAdData> getDefaultCycleAds(Context context) {
        List<CycleAdData> results = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(Constants.DEFAULT_CYCLE_ADS);
            // A null result from the parser leaves results null, which callers cannot tell apart
            // from a missing asset.
            ArrayList<AdBannerData> ads = BannerAdsUtils.analyzeXML(inputStream);
            if (ads != null) {
                results = new ArrayList<CycleAdData>();
                for (AdBannerData ad : ads) {
                    results.add(new CycleAdData(ad.getImage(), ad.getName(), ad.getDesc(),
                            ad.getUrl()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when reading it fails after
            // the open succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }
}
