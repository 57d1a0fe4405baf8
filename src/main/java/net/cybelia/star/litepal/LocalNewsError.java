/*
 * Saves an error report about a news item as a LitePal row: the item's fields, the reason and when
 * it was reported. translate rewrites title and reason in place through TranslateUtils. The object
 * therefore shows translated text afterwards, and saving it later writes that text into the row.
 * reportedAt has no getter.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.News;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的资讯错误报告
 */
public class LocalNewsError extends LitePalSupport implements ITranslate {

	private String objectId;

	private String title;

	private String brief;

	private String thumbnail;

	private String content;

	private String source;

	private String createdAt;

	private String updatedAt;

	private String reason;

	private String reportedAt;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public LocalNewsError() {
	}

	/**
	 * reason and reportedAt are stored as passed, with no format applied; everything else is a
	 * snapshot of news.
	 */
	public LocalNewsError(News news, String reason, String reportedAt) {
		objectId = news.getObjectId();
		title = news.getTitle();
		brief = news.getBrief();
		thumbnail = news.getThumbnail();
		content = news.getContent();
		source = news.getSource();
		createdAt = news.getCreatedAt();
		updatedAt = news.getUpdatedAt();
		this.reason = reason;
		this.reportedAt = reportedAt;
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

	public String getReason() {
		return reason;
	}

	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		reason = TranslateUtils.translate(context, reason);
	}

	@Override
	public String toString() {
		return "LocalNewsError [objectId=" + objectId + ", title=" + title + ", brief=" + brief + ", thumbnail=" + thumbnail + ", content=" + content + ", source=" + source + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", reason=" + reason + ", reportedAt=" + reportedAt + "]";
	}

}
