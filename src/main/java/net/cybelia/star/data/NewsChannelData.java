/*
 * Describes one news channel by icon name, display name, url and an integer flag for opening in a
 * browser; the icon name is turned into a drawable only when getIcon is called.
 */
package net.cybelia.star.data;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class NewsChannelData {

	private String icon;
	private String name;
	private String url;
	private int toBrowser;

	public NewsChannelData(String icon, String name, String url, int toBrowser) {
		this.icon = icon;
		this.name = name;
		this.url = url;
		this.toBrowser = toBrowser;
	}

	/**
	 * Looks up a drawable by name in the net.cybelia.star package. Returns null when no name is set
	 * or no such resource exists.
	 */
	public Drawable getIcon(Resources res) {
		Drawable d = null;
		if (icon != null) {
			// The full "package:type/entry" form names the resource completely, which is why no
			// type or package is passed below; icon "news" becomes
			// "net.cybelia.star:drawable/news".
			String resName = "net.cybelia.star:drawable/" + icon;
			int id = res.getIdentifier(resName, "drawable", null);
			// getIdentifier returns 0 when nothing matches.
			if (id != 0)
				d = res.getDrawable(id);
		}
		return d;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isToBrowser() {
		// Only the exact value 1 counts as true; 0, 2 or -1 all give false.
		return toBrowser == 1;
	}

	public void setToBrowser(int toBrowser) {
		this.toBrowser = toBrowser;
	}

	@Override
	public String toString() {
		return "NewsChannelData [icon=" + icon + ", name=" + name + ", url="
				+ url + ", toBrowser=" + toBrowser + "]";
	}
}
