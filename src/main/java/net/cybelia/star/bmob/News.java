/*
 * Represents one news article as a Bmob object, and can be built from any of four local record
 * types. Each constructor copies the same seven values through one private constructor, which also
 * marks the article visible. saveData and loadData move those seven values through a data stream
 * in one fixed order, which both must keep. visibility is not stored, so it stays null after
 * loadData on a new News(). translate rewrites title, brief, content and source but not the
 * thumbnail.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.TranslateUtils;

/**
 * 资讯
 */
public class News extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;

	private String title;

	private String brief;

	private String thumbnail;

	private String content;

	private String source;

	// 1 表示可见
	private Integer visibility;

	/**
	 * Used when the fields are filled by the server or by loadData.
	 */
	public News() {
	}

	public News(LocalNews local) {
		this(local.getObjectId(), local.getUpdatedAt(), local.getTitle(), local.getBrief(),
				local.getThumbnail(), local.getContent(), local.getSource());
	}

	public News(NewsFavorites favorites) {
		this(favorites.getObjectId(), favorites.getUpdatedAt(), favorites.getTitle(), favorites.getBrief(),
				favorites.getThumbnail(), favorites.getContent(), favorites.getSource());
	}

	public News(NewsReadRecord record) {
		this(record.getObjectId(), record.getUpdatedAt(), record.getTitle(), record.getBrief(),
				record.getThumbnail(), record.getContent(), record.getSource());
	}

	public News(LocalNewsError error) {
		this(error.getObjectId(), error.getUpdatedAt(), error.getTitle(), error.getBrief(),
				error.getThumbnail(), error.getContent(), error.getSource());
	}

	/**
	 * Sets visibility to 1 for every copy made from a local record.
	 */
	private News(String objectId, String updatedAt, String title, String brief, String thumbnail,
			String content, String source) {
		setObjectId(objectId);
		setUpdatedAt(updatedAt);
		this.title = title;
		this.brief = brief;
		this.thumbnail = thumbnail;
		this.content = content;
		this.source = source;
		this.visibility = 1;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	@Override
	public String toString() {
		return "News [objectId=" + getObjectId() + ", title=" + title + ", brief=" + brief
				+ ", thumbnail=" + thumbnail + ", source=" + source + ", visibility=" + visibility + "]";
	}

	/**
	 * Writes objectId, updatedAt, title, brief, thumbnail, content and source; null as "".
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				// nonNull turns null into "" because writeUTF needs a value, so a null field reads
				// back as "".
				oos.writeUTF(nonNull(getObjectId()));
				oos.writeUTF(nonNull(getUpdatedAt()));
				oos.writeUTF(nonNull(title));
				oos.writeUTF(nonNull(brief));
				oos.writeUTF(nonNull(thumbnail));
				oos.writeUTF(nonNull(content));
				oos.writeUTF(nonNull(source));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			// An empty stream leaves the object unchanged. Otherwise exactly seven strings are
			// read, in the order saveData writes them.
			if (ois != null && ois.available() > 0) {
				setObjectId(ois.readUTF());
				setUpdatedAt(ois.readUTF());
				title = ois.readUTF();
				brief = ois.readUTF();
				thumbnail = ois.readUTF();
				content = ois.readUTF();
				source = ois.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		brief = TranslateUtils.translate(context, brief);
		content = TranslateUtils.translate(context, content);
		source = TranslateUtils.translate(context, source);
	}

	/**
	 * Shared by saveData for every string it writes.
	 */
	private static String nonNull(String s) {
		return s != null ? s : "";
	}

}
