/*
 * Stores one carousel ad as a LitePal row, built from a CycleAd and turned back into the
 * CycleAdData that callers use.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.bmob.CycleAd;

import org.litepal.crud.LitePalSupport;

/**
 * 轮播广告的本地缓存
 */
public class LocalCycleAd extends LitePalSupport {

	private String title;

	private String description;

	private String image;

	private String url;

	// CycleAd.order（order 是 SQL 关键字）
	private int orderIndex;

	private boolean visibility;

	public LocalCycleAd() {
	}

	public LocalCycleAd(CycleAd ad) {
		title = ad.getTitle();
		description = ad.getDescription();
		// picture address
		image = ad.getImage() != null ? ad.getImage().getUrl() : null;
		url = ad.getUrl();
		orderIndex = ad.getOrder();
		// A null visibility is stored as false: only an explicit true gives true.
		visibility = ad.getVisibility() != null && ad.getVisibility();
	}

	/**
	 * Same mapping as CycleAd.toCycleAdData().
	 */
	public CycleAdData toCycleAdData() {
		// orderIndex and visibility are not passed on; they exist in the row only.
		return new CycleAdData(image, title, description, url);
	}

	@Override
	public String toString() {
		return "LocalCycleAd [title=" + title + ", description=" + description + ", image=" + image + ", url=" + url + ", orderIndex=" + orderIndex + ", visibility=" + visibility + "]";
	}

}
