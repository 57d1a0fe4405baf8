/*
 * Passes name, desc, icon and url to the parent constructor in the same order.
 */
package net.cybelia.star.data;

/**
 * Old-generation name of {@link net.cybelia.star.ad.data.MyAppData}, built by util.AppsAdsUtils.
 */
public class MyAppData extends net.cybelia.star.ad.data.MyAppData {

	public MyAppData(String name, String desc, int icon, String url) {
		super(name, desc, icon, url);
	}
}
