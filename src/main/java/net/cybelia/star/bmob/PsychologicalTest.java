/*
 * Represents one psychological test as a Bmob object: question text, answer text, images and an
 * optional category. Four constructors copy any of the local record types through one private
 * constructor, which turns a negative category into null and marks the test visible. saveData and
 * loadData move the strings and the category through a data stream in one fixed order, using -1 on
 * the stream for no category. translate rewrites title, brief, content and result, leaving the
 * image references alone.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.TranslateUtils;

/**
 * 心理测试
 */
public class PsychologicalTest extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;

	private String title;

	private String brief;

	private String thumbnail;

	private String image;

	// 题目
	private String content;

	// 答案
	private String result;

	// 分类 0..9
	private Integer category;

	// 1 表示可见
	private Integer visibility;

	/**
	 * Used when the server or loadData fills the fields.
	 */
	public PsychologicalTest() {
	}

	public PsychologicalTest(LocalPsychologicalTest local) {
		this(local.getObjectId(), local.getUpdatedAt(), local.getTitle(), local.getBrief(), local.getThumbnail(),
				local.getImage(), local.getContent(), local.getResult(), local.getTestCategory());
	}

	public PsychologicalTest(PsychologicalTestFavorites favorites) {
		this(favorites.getObjectId(), favorites.getUpdatedAt(), favorites.getTitle(), favorites.getBrief(),
				favorites.getThumbnail(), favorites.getImage(), favorites.getContent(), favorites.getResult(),
				favorites.getTestCategory());
	}

	public PsychologicalTest(PsychologicalTestReadRecord record) {
		this(record.getObjectId(), record.getUpdatedAt(), record.getTitle(), record.getBrief(),
				record.getThumbnail(), record.getImage(), record.getContent(), record.getResult(),
				record.getTestCategory());
	}

	public PsychologicalTest(LocalPsychologicalTestError error) {
		this(error.getObjectId(), error.getUpdatedAt(), error.getTitle(), error.getBrief(), error.getThumbnail(),
				error.getImage(), error.getContent(), error.getResult(), error.getTestCategory());
	}

	/**
	 * category is an int here because the local records hand over a primitive. Any negative
	 * number, not only -1, becomes null.
	 */
	private PsychologicalTest(String objectId, String updatedAt, String title, String brief, String thumbnail,
			String image, String content, String result, int category) {
		setObjectId(objectId);
		setUpdatedAt(updatedAt);
		this.title = title;
		this.brief = brief;
		this.thumbnail = thumbnail;
		this.image = image;
		this.content = content;
		this.result = result;
		// -1 in a local record means "no category"
		this.category = category >= 0 ? category : null;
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

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getResult() {
		return result;
	}

	public Integer getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return "PsychologicalTest [objectId=" + getObjectId() + ", title=" + title + ", brief=" + brief
				+ ", thumbnail=" + thumbnail + ", image=" + image + ", category=" + category
				+ ", visibility=" + visibility + "]";
	}

	/**
	 * Writes objectId, updatedAt, the six strings (null as "") and the category (-1 for none).
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				// The write order is objectId, updatedAt, title, brief, thumbnail, image, content,
				// result, then the category int. loadData must read in the same order.
				oos.writeUTF(nonNull(getObjectId()));
				oos.writeUTF(nonNull(getUpdatedAt()));
				oos.writeUTF(nonNull(title));
				oos.writeUTF(nonNull(brief));
				oos.writeUTF(nonNull(thumbnail));
				oos.writeUTF(nonNull(image));
				oos.writeUTF(nonNull(content));
				oos.writeUTF(nonNull(result));
				// For example, category 3 is written as 3 and read back as 3, while a null
				// category is written as -1 and read back as null.
				oos.writeInt(category != null ? category : -1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			// An empty stream leaves the fields as they were.
			if (ois != null && ois.available() > 0) {
				setObjectId(ois.readUTF());
				setUpdatedAt(ois.readUTF());
				title = ois.readUTF();
				brief = ois.readUTF();
				thumbnail = ois.readUTF();
				image = ois.readUTF();
				content = ois.readUTF();
				result = ois.readUTF();
				int c = ois.readInt();
				// Applies the same rule as the private constructor: a negative value means no
				// category.
				category = c >= 0 ? c : null;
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
		result = TranslateUtils.translate(context, result);
	}

	/**
	 * Maps null to "" for writeUTF, so a null string field comes back from the cache as "".
	 */
	private static String nonNull(String s) {
		return s != null ? s : "";
	}

}
