/*
 * Holds a news article's title, url and category, and turns it into database rows, back from a
 * cursor, into translated text, and to and from a binary cache stream. The nested ArticleInfo
 * carries an article's details the same way. In both types the cache record is a fixed series of
 * UTF strings, so loadData must read exactly what saveData wrote, in the same order.
 */
package net.cybelia.star.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import net.cybelia.star.util.TranslateUtils;

/**
 * 新闻数据
 * 
 */
public class ArticleData implements Serializable, Translate, IDataCache {

	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
	public int categoryId;

	public ArticleData(String title, String url, int categoryId) {
		this.title = title;
		this.url = url;
		this.categoryId = categoryId;
	}

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first.
	 */
	public ArticleData(Cursor cursor) {
		toArticleData(cursor);
	}

	/**
	 * The page number is stored only in the row and is not kept in the object.
	 */
	public ContentValues toValues(int page) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("url", url);
		cv.put("category_id", categoryId);
		cv.put("page", page);
		// Seconds since the epoch: 1,700,000,000,123 ms is stored as 1,700,000,000.
		cv.put("addTime", System.currentTimeMillis() / 1000);
		return cv;
	}

	public ArticleData toArticleData(Cursor cursor) {
		// getColumnIndexOrThrow raises IllegalArgumentException when a column is missing. The page
		// and addTime columns are not read back.
		title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
		return this;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		return "ArticleData [title=" + title + ", url=" + url + ", categoryId="
				+ categoryId + "]";
	}

	@Override
	public void translate(Context cx) {
		// Only the title is translated; the url is left unchanged.
		title = TranslateUtils.translate(cx, title);
	}

	@Override
	public void saveData(DataOutputStream aCache) {
		if (aCache != null) {
			try {
				// categoryId is not part of the cached record. writeUTF throws
				// NullPointerException on a null string, and only IOException is caught here.
				aCache.writeUTF(title);
				aCache.writeUTF(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream aCache) {
		try {
			if(aCache != null) {
				// An empty stream leaves the fields unchanged. If a read fails partway, the fields
				// already read keep their new values.
				if(aCache.available() > 0) {
					title = aCache.readUTF();
					url = aCache.readUTF();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static final class ArticleInfo implements Serializable, Translate, IDataCache {

		private static final long serialVersionUID = 1L;

		public String title;
		public String description;
		public String url;
		public String time;

		public ArticleInfo() {
		}
		
		public ArticleInfo(String title, String description, String url,
				String time) {
			this.title = title;
			this.description = description;
			this.url = url;
			this.time = time;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return "ArticleInfo [title=" + title + ", description="
					+ description + ", url=" + url + ", time=" + time + "]";
		}

		@Override
		public void translate(Context cx) {
			// Only the two text fields are translated; url and time stay as they are.
			title = TranslateUtils.translate(cx, title);
			description = TranslateUtils.translate(cx, description);
		}

		@Override
		public void saveData(DataOutputStream aCache) {
			if (aCache != null) {
				try {
					// The url is not part of the cached record, so after loadData it keeps
					// whatever value the object already had.
					aCache.writeUTF(title);
					aCache.writeUTF(description);
					aCache.writeUTF(time);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream aCache) {
			try {
				if(aCache != null) {
					if(aCache.available() > 0) {
						title = aCache.readUTF();
						description = aCache.readUTF();
						time = aCache.readUTF();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
