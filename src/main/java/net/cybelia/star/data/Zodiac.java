/*
 * Carries one zodiac sign as plain serializable data, with the icon kept as a drawable name rather
 * than an id. Only getIcon touches resources, turning that name into an id each time it is called.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One of the twelve Chinese zodiac signs as defined in R.xml.zodiacs. The icon is kept as a
 * drawable name and resolved with Resources.getIdentifier.
 */
public class Zodiac implements Serializable {

	/**
	 * Kept at 1, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mName; // 属相名称
	private String mValue; // 属相值
	private int mDataId; // 属相编号
	private String mIcon; // 属相图标 (drawable name)

	public Zodiac(String name, String value, int dataId, String icon) {
		mName = name;
		mValue = value;
		mDataId = dataId;
		mIcon = icon;
	}

	public String getName() {
		return mName;
	}

	public int getDataId() {
		return mDataId;
	}

	/**
	 * @return the drawable id of the icon, 0 when there is no drawable of that name
	 */
	public int getIcon(Context context) {
		// A null or empty name skips the resource lookup entirely.
		if (TextUtils.isEmpty(mIcon)) {
			return 0;
		}
		// The lookup by name runs on every call, and a name with no matching drawable also yields
		// 0.
		return context.getResources().getIdentifier(mIcon, "drawable", context.getPackageName());
	}

	@Override
	public String toString() {
		return "Zodiac [name=" + mName + ", value=" + mValue + ", dataId=" + mDataId
				+ ", icon=" + mIcon + "]";
	}
}
