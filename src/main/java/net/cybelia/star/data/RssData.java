/*
 * Models an RSS channel as a title, an optional Image and a list of RssItemData. Each object can
 * be filled from a parsed string map, translated in place through TranslateUtils, and written to
 * or read from a binary cache stream. saveData writes the channel title, then exactly three UTF
 * strings for the image, then six UTF strings for each non-null item, with no count. loadData
 * reads in the same order and keeps reading items until the stream reports no bytes left, so any
 * change to field order or count in one saveData must be mirrored in the matching loadData.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cybelia.star.util.TranslateUtils;

public class RssData implements IDataCache, Translate {

	public String title = ""; 
	public Image image;
	
	public List<RssItemData> rssItems;
	
	public static final class Image implements IDataCache, Translate {
		public String title = "";
		public String link = "";
		public String url = "";

		public Image() {

		}

		/**
		 * Keys missing from the map leave the matching field null rather than at its empty
		 * default; saveData later writes such nulls as empty strings.
		 */
		public Image(Map<String, String> hashMap) {
			title = hashMap.get("title");
			link = hashMap.get("link");
			url = hashMap.get("url");
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
		}

		@Override
		public String toString() {
			return "Image [title=" + title + ", link=" + link + ", url=" + url
					+ "]";
		}

		@Override
		public void saveData(DataOutputStream aCache) {
			if (aCache != null) {
				try {
					aCache.writeUTF(title == null ? "" : title);
					aCache.writeUTF(link == null ? "" : link);
					aCache.writeUTF(url == null ? "" : url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream aCache) {
			try {
				// With no bytes available the fields keep their current values instead of being
				// cleared.
				if (aCache != null && aCache.available() > 0) {
					title = aCache.readUTF();
					link = aCache.readUTF();
					url = aCache.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static final class RssItemData implements IDataCache,
			Serializable, Translate {

		private static final long serialVersionUID = 1L;
		
		public String title = "";
		public String link = "";
		public String author = "";
		public String pubDate = "";
		public String description = "";
		public String icon = "";

		public RssItemData() {

		}

		/**
		 * icon is not among the keys read here, so it stays at its empty default.
		 */
		public RssItemData(Map<String, String> hashMap) {
			title = hashMap.get("title");
			link = hashMap.get("link");
			author = hashMap.get("author");
			pubDate = hashMap.get("pubDate");
			description = hashMap.get("description");
		}

		/**
		 * link and icon are left unchanged; only the title, author, pubDate and description fields
		 * go through TranslateUtils.
		 */
		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			author = TranslateUtils.translate(context, author);
			pubDate = TranslateUtils.translate(context, pubDate);
			description = TranslateUtils.translate(context, description);
		}

		@Override
		public String toString() {
			return "RssItemData [title=" + title + ", link=" + link
					+ ", author=" + author + ", pubDate=" + pubDate
					+ ", description=" + description + ", icon=" + icon + "]";
		}

		@Override
		public void saveData(DataOutputStream aCache) {
			if (aCache != null) {
				try {
					aCache.writeUTF(title == null ? "" : title);
					aCache.writeUTF(link == null ? "" : link);
					aCache.writeUTF(author == null ? "" : author);
					aCache.writeUTF(pubDate == null ? "" : pubDate);
					aCache.writeUTF(description == null ? "" : description);
					aCache.writeUTF(icon);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream aCache) {
			try {
				if (aCache != null && aCache.available() > 0) {
					title = aCache.readUTF();
					link = aCache.readUTF();
					author = aCache.readUTF();
					pubDate = aCache.readUTF();
					description = aCache.readUTF();
					icon = aCache.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the channel title and the image are translated here; the items in rssItems are left as
	 * they are.
	 */
	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		
		if (image != null) {
			image.translate(context);
		}
	}

	@Override
	public String toString() {
		return "RssData [title=" + title + ", image=" + image + ", rssItems="
				+ rssItems + "]";
	}

	@Override
	public void saveData(DataOutputStream aCache) {
		try {
			if (aCache != null) {
				aCache.writeUTF(title);
				(image != null ? image : new Image()).saveData(aCache);
				
				if (rssItems != null) {
					for (RssItemData rssItemData : rssItems) {
						if (rssItemData != null) {
							rssItemData.saveData(aCache);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadData(DataInputStream aCache) {
		try {
			if (aCache != null && aCache.available() > 0) {
				title = aCache.readUTF();
				
				if (image == null) {
					image = new Image();
				}
				image.loadData(aCache);
				
				// The list is replaced rather than appended to, so a reload discards any items
				// already held.
				rssItems = new ArrayList<RssItemData>();
				
				// The stream carries no item count, so items are read while bytes remain.
				while (aCache.available() > 0) {
					RssItemData rssItem = new RssItemData();
					rssItem.loadData(aCache);
					rssItems.add(rssItem);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
