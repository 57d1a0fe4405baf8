/*
 * Keeps one favoured psychology test as a LitePal row: a snapshot of the test, its own category as
 * an int and the time it was favoured. The getters read back every test field except createdAt.
 * favoredAt appears only in toString. Unlike the cached list rows, no list category is stored.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

import org.litepal.crud.LitePalSupport;

/**
 * 心理测试收藏
 */
public class PsychologicalTestFavorites extends LitePalSupport {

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

	private String favoredAt;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public PsychologicalTestFavorites() {
	}

	/**
	 * favoredAt is stored as passed, with no format applied; the other values are copied from test
	 * once, so later changes to test do not reach this row.
	 */
	public PsychologicalTestFavorites(PsychologicalTest test, String favoredAt) {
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
		// Example: getCategory() 4 stores 4, and null stores -1, matching the other test rows.
		testCategory = ownCategory != null ? ownCategory : -1;
		this.favoredAt = favoredAt;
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

	@Override
	public String toString() {
		return "PsychologicalTestFavorites [objectId=" + objectId + ", title=" + title + ", brief=" + brief + ", thumbnail=" + thumbnail + ", image=" + image + ", content=" + content + ", result=" + result + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", testCategory=" + testCategory + ", favoredAt=" + favoredAt + "]";
	}

}
