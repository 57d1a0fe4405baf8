/*
 * Marks an ad as a third-party app; NativeAdsManager branches on this type to load its icon
 * remotely.
 */
package net.cybelia.star.ad.data;

public class AdAppData extends AbstractAdAppData {

    public AdAppData(String image, String name, String desc, String url) {
        super(image, name, desc, url);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
