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
 * 笑话
 */
public class Joke extends BmobObject implements ITranslate, IDataCache {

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
		return withImage != null && withImage;
	}

	public Boolean getVisibility() {
		return visibility;
	}

	@Override
	public String toString() {
		return "Joke [content=" + content + ", image=" + image + ", withImage=" + withImage
				+ ", visibility=" + visibility + "]";
	}

	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(content != null ? content : "");
				oos.writeUTF(image != null ? image : "");
				oos.writeBoolean(getWithImage());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			if (ois != null && ois.available() > 0) {
				content = ois.readUTF();
				image = ois.readUTF();
				withImage = ois.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		content = TranslateUtils.translate(context, content);
	}

}
