/*
 * Saves an error report about a psychology test as a LitePal row: the test's fields, its own
 * category, the reason and the report time. Unlike the cached list rows, it keeps no list
 * category. translate rewrites title and reason in place through TranslateUtils. The object
 * therefore shows translated text from then on, and a later save writes that text into the row.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的心理测试错误报告
 */
public class LocalPsychologicalTestError extends LitePalSupport implements ITranslate {

	private String objectId;

	private String title;

	private String brief;

	private String thumbnail;

	private String image;

	private String content;

	private String result;

	private String createdAt;

	private String updatedAt;

	private int testCategory;

	private String reason;

	private String reportedAt;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public LocalPsychologicalTestError() {
	}

	/**
	 * reason and reportedAt are stored exactly as passed, nulls included; every other value is
	 * copied from test at this moment.
	 */
	public LocalPsychologicalTestError(PsychologicalTest test, String reason, String reportedAt) {
		objectId = test.getObjectId();
		title = test.getTitle();
		brief = test.getBrief();
		thumbnail = test.getThumbnail();
		image = test.getImage();
		content = test.getContent();
		result = test.getResult();
		createdAt = test.getCreatedAt();
		updatedAt = test.getUpdatedAt();
		// -1 = no category
		Integer ownCategory = test.getCategory();
		// The same mapping as in the other test rows: category 5 stays 5 and a null becomes -1, so
		// the int column never has to hold a null.
		testCategory = ownCategory != null ? ownCategory : -1;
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

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getResult() {
		return result;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public int getTestCategory() {
		return testCategory;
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
		return "LocalPsychologicalTestError [objectId=" + objectId + ", title=" + title + ", brief=" + brief + ", thumbnail=" + thumbnail + ", image=" + image + ", content=" + content + ", result=" + result + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", testCategory=" + testCategory + ", reason=" + reason + ", reportedAt=" + reportedAt + "]";
	}

}
