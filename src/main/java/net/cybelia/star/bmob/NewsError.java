/*
 * Represents a user's error report against a news item, holding the news id, a title, a reason
 * and, optionally, the News object itself. Its cache record is three strings, followed by a News
 * record only when news is set. loadData treats any bytes left after the strings as that News
 * record. translate converts the title and reason and then passes the call on to the news, so a
 * loaded report is translated as a whole.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 新闻错误报告
 */
public class NewsError extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	public static final String INCLUDE_FIELD_NAME =  "news";
	
	// 按updatedAt字段升序排序
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
		
	// 按updatedAt字段降序排序
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	private String newsObjectId;
	
	private String title;
	
	private String reason;
	
	private News news;
	
	public NewsError() {
		
	}

	public NewsError(String newsObjectId, String title, String reason, News news) {
		super();
		this.newsObjectId = newsObjectId;
		this.title = title;
		this.reason = reason;
		this.news = news;
	}

	public String getNewsObjectId() {
		return newsObjectId;
	}

	public void setNewsObjectId(String newsObjectId) {
		this.newsObjectId = newsObjectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	@Override
	public String toString() {
		return "NewsError [newsObjectId=" + newsObjectId + ", title=" + title
				+ ", reason=" + reason + ", news=" + news + "]";
	}
	
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(newsObjectId != null ? newsObjectId : "");
				oos.writeUTF(title != null ? title : "");
				oos.writeUTF(reason != null ? reason : "");
				
				// No placeholder is written here, so for a report without news the record ends
				// right after the reason.
				if (news != null) {
					news.saveData(oos);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			if (ois != null && ois.available() > 0) {
				newsObjectId = ois.readUTF();
				title = ois.readUTF();
				reason = ois.readUTF();
				
				// Remaining bytes are the only sign that a News record follows, so whatever comes
				// after the reason is read as one.
				if (ois.available() > 0) {
					// An existing news object is filled in place rather than replaced.
					if (news == null) {
						news = new News();
					}
					news.loadData(ois);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		reason = TranslateUtils.translate(context, reason);
		
		if (news != null) {
			news.translate(context);
		}
	}

}
