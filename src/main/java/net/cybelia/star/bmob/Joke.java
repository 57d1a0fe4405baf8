/*
 * Holds one joke as a Bmob object: HTML content, an optional image location and two nullable
 * flags. getWithImage folds a missing flag into false. translate rewrites only the content,
 * leaving the image reference as it is.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 笑话
 */
public class Joke extends BmobObject implements ITranslate {

	private static final long serialVersionUID = 1L;

	// HTML 文本
	private String content;

	// 图片地址，可为空
	private String image;

	private Boolean withImage;

	private Boolean visibility;

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	/**
	 * A missing column reads as false.
	 */
	public boolean getWithImage() {
		// Both null and false give false; only a stored true gives true.
		return withImage != null && withImage;
	}

	@Override
	public String toString() {
		return "Joke [content=" + content + ", image=" + image + ", withImage=" + withImage
				+ ", visibility=" + visibility + "]";
	}

	@Override
	public void translate(Context context) {
		content = TranslateUtils.translate(context, content);
	}

}
