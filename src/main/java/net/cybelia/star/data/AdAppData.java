/*
 * Keeps a (name, desc, icon, url) constructor and passes icon first to the parent constructor.
 */
package net.cybelia.star.data;

/**
 * Old-generation name of {@link net.cybelia.star.ad.data.AdAppData}, built by util.AppsAdsUtils
 * with the arguments in (name, desc, icon, url) order.
 */
public class AdAppData extends net.cybelia.star.ad.data.AdAppData {

	public AdAppData(String name, String desc, String icon, String url) {
		super(icon, name, desc, url);
	}
}
