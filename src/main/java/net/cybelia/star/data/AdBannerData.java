/*
 * Accepts (title, description, image, url) and moves image to the front when calling the parent
 * constructor.
 */
package net.cybelia.star.data;

/**
 * Old-generation name of {@link net.cybelia.star.ad.data.AdBannerData}, built by
 * util.BannerAdsUtils with the arguments in (title, description, image, url) order.
 */
public class AdBannerData extends net.cybelia.star.ad.data.AdBannerData {

	public AdBannerData(String title, String description, String image, String url) {
		super(image, title, description, url);
	}
}
