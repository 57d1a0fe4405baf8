/*
 * Caches one psychology test as a LitePal row, tagged with the list it was loaded for. Because of
 * that tag, the same test can be saved once for each list category. The constructor snapshots the
 * PsychologicalTest and turns its nullable category into an int. The getters read back everything
 * except createdAt and the list category.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

import org.litepal.crud.LitePalSupport;

/**
 * 心理测试的本地缓存（按列表分类保存）
 */
public class LocalPsychologicalTest extends LitePalSupport {

	private String objectId;

	private String title;

	private String brief;

	private String thumbnail;

	private String image;

	private String content;

	private String result;

	private String createdAt;

	private String updatedAt;

	// 测试自身的分类，-1 表示无
	private int testCategory;

	// 所在列表的分类 id（0 = 全部），不是测试自身的分类
	private int category;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public LocalPsychologicalTest() {
	}

	/**
	 * category is the list id chosen by the caller, separate from test.getCategory(). For example,
	 * a test whose own category is 3, loaded for the all list, gets testCategory 3 and category 0.
	 */
	public LocalPsychologicalTest(PsychologicalTest test, int category) {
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
		// Example: getCategory() 2 stores 2, and null stores -1, so getTestCategory never returns
		// a missing value.
		testCategory = ownCategory != null ? ownCategory : -1;
		this.category = category;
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
		return "LocalPsychologicalTest [objectId=" + objectId + ", title=" + title + ", brief=" + brief + ", thumbnail=" + thumbnail + ", image=" + image + ", content=" + content + ", result=" + result + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", testCategory=" + testCategory + ", category=" + category + "]";
	}

}
