/*
 * Holds one share target whose id, label and icon drawable id are set once in the constructor and
 * only read afterwards.
 */
package net.cybelia.star.data;

import android.content.Context;

/**
 * One target of the share grid: id (0 WeChat friend, 1 WeChat moments, 2 Weibo, 3 Qzone, 4 QQ,
 * 5 copy), name and icon drawable.
 */
public class ShareItem {

	private int mId;
	private String mName;
	private int mIconId;

	public ShareItem(int id, String name, int iconId) {
		mId = id;
		mName = name;
		mIconId = iconId;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return the drawable id of the icon
	 */
	public int getIcon(Context context) {
		return mIconId;
	}

	@Override
	public String toString() {
		// Meant for logging; the icon shows up as the raw drawable id, not as a name.
		return "ShareItem [id=" + mId + ", name=" + mName + ", icon=" + mIconId + "]";
	}
}
