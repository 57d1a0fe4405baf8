/*
 * Banner ad record built by BannerAdsUtils from each ad element; all its fields and behaviour are
 * inherited.
 */
package net.cybelia.star.ad.data;

public class AdBannerData extends AbstractAdAppData {

    public AdBannerData(String image, String name, String desc, String url) {
        super(image, name, desc, url);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
