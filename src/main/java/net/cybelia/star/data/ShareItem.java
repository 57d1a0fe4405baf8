package net.cybelia.star.data;

import android.content.Context;
import android.text.TextUtils;

/**
 * One target of the share grid: id (0 WeChat friend, 1 WeChat moments, 2 Weibo, 3 Qzone, 4 QQ,
 * 5 copy), name and icon, given either as a drawable id or as a drawable name.
 */
public class ShareItem {

	private int mId;
	private String mName;
	private String mIcon; // drawable name
	private int mIconId; // drawable id, used when not 0

	public ShareItem(int id, String name, String icon) {
		mId = id;
		mName = name;
		mIcon = icon;
	}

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
	 * @return the drawable id of the icon, 0 when there is none
	 */
	public int getIcon(Context context) {
		if (mIconId != 0) {
			return mIconId;
		}
		if (TextUtils.isEmpty(mIcon)) {
			return 0;
		}
		return context.getResources().getIdentifier(mIcon, "drawable", context.getPackageName());
	}

	@Override
	public String toString() {
		return "ShareItem [id=" + mId + ", name=" + mName + ", icon=" + mIcon + "]";
	}
}
