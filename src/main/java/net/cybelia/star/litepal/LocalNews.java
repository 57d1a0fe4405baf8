/*
 * Keeps one news item as a LitePal row for the offline list. The constructor snapshots the News
 * fields, and the getters read them back. createdAt is stored but has no getter, so it shows only
 * in toString.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

import org.litepal.crud.LitePalSupport;

/**
 * 资讯的本地缓存（列表离线显示）
 */
public class LocalNews extends LitePalSupport {

	private String objectId;

	private String title;

	private String brief;

	private String thumbnail;

	private String content;

	private String source;

	private String createdAt;

	private String updatedAt;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public LocalNews() {
	}

	/**
	 * Copies the fields as they are; any null in news becomes a null column.
	 */
	public LocalNews(News news) {
		objectId = news.getObjectId();
		title = news.getTitle();
		brief = news.getBrief();
		thumbnail = news.getThumbnail();
		content = news.getContent();
		source = news.getSource();
		createdAt = news.getCreatedAt();
		updatedAt = news.getUpdatedAt();
	}

	public String getObjectId() {
		return objectId;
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

	public String getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public String toString() {
		return "LocalNews [objectId=" + objectId + ", title=" + title + ", brief=" + brief + ", thumbnail=" + thumbnail + ", content=" + content + ", source=" + source + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + "]";
	}

}
