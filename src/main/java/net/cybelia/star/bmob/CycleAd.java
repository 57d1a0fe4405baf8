/*
 * Holds one carousel advert as a Bmob object and moves it between three forms: the server object
 * itself, a CycleAdData built for display by toCycleAdData, and a compact binary record. saveData
 * writes that record and loadData reads it back, both in the same field order. translate rewrites
 * the title and description in place through TranslateUtils, so it should run after the fields are
 * filled, whether from the server or from loadData.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 轮播广告
 */
public class CycleAd extends BmobObject implements ITranslate, IDataCache {
	
	private static final long serialVersionUID = 1L;
	
	public static final String COLUMN_OBJECT_ID = "objectId";
	
	// 按order字段升序排序
	public static final String DEFAULT_ASC_ORDER = "order";
	
	public static final String COLUMN_VISIBILITY = "visibility";
	
	private String title;
	
	private String description;
	
	private BmobFile image;
	
	private String url;
	
	// 广告显示顺序
	private int order;
	
	/**
	 * Boxed, so it can be null; the cache record stores null as false.
	 */
	private Boolean visibility;
	
	public CycleAd() {
	}
	
	public CycleAd(String title, String description, BmobFile image, String url, int order,
			Boolean visibility) {
		super();
		this.title = title;
		this.description = description;
		this.image = image;
		this.url = url;
		this.order = order;
		this.visibility = visibility;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BmobFile getImage() {
		return image;
	}

	public void setImage(BmobFile image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Boolean getVisibility() {
		return visibility;
	}

	public void setVisibility(Boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	public String toString() {
		return "CycleAd [title=" + title + ", description=" + description
				+ ", image=" + image + ", url=" + url + ", order=" + order
				+ ", visibility=" + visibility + "]";
	}
	
	/**
	 * The first argument is the image file's URL and the last is the advert's own link; a missing
	 * image gives a null image URL instead of failing.
	 */
	public CycleAdData toCycleAdData() {
		// This local shadows the field, which is why the link is read as this.url below.
		String url = null;
		if (image != null) {
			url = image.getUrl();
		}
		
		return new CycleAdData(url, title, description, this.url);
	}
	
	/**
	 * Writes title, description, url, order and visibility in that order, and loadData must read
	 * the same sequence. Null strings are written as empty strings, so they come back as "" rather
	 * than null. The image is not written, so it is not restored by loadData.
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(title != null ? title : "");
				oos.writeUTF(description != null ? description : "");
				oos.writeUTF(url != null ? url : "");
				oos.writeInt(order);
				oos.writeBoolean(visibility != null && visibility);
			} catch (IOException e) {
				// Write errors are only printed; the record may be partly written and the caller
				// is not told.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			// An empty stream leaves every field as it was. A record cut short throws partway
			// through, and the fields read before that point stay set.
			if (ois != null && ois.available() > 0) {
				title = ois.readUTF();
				description = ois.readUTF();
				url = ois.readUTF();
				order = ois.readInt();
				visibility = ois.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		description = TranslateUtils.translate(context, description);
	}

}
