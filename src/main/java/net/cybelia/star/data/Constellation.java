/*
 * Read-only description of one western sign: names, date range, numeric id, icon name and three
 * page references, all fixed at construction. The two getIcon overloads resolve the stored
 * drawable name at call time, one into a resource id and the other into a Drawable. An empty name
 * short-circuits to 0 or null without a lookup.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

import net.cybelia.star.R;

/**
 * One of the twelve western signs as defined in R.xml.constellations. The icon is kept as a
 * drawable name and resolved with Resources.getIdentifier; description, analysis and character are
 * asset paths or URLs of the descriptive pages.
 */
public class Constellation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName; // 星座名称
	private String mValue; // 星座值
	private String mTime; // 星座时间, e.g. "3.21–4.19"
	private int mDataId; // 星座编号
	private String mIcon; // 星座图标 (drawable name)
	private String mDescription; // 星座描述
	private String mAnalysis; // 星座解释
	private String mCharacter; // 星座性格

	public Constellation(String name, String value, String time, int dataId, String icon,
			String description, String analysis, String character) {
		mName = name;
		mValue = value;
		mTime = time;
		mDataId = dataId;
		mIcon = icon;
		mDescription = description;
		mAnalysis = analysis;
		mCharacter = character;
	}

	public String getName() {
		return mName;
	}

	public String getTime() {
		return mTime;
	}

	public int getDataId() {
		return mDataId;
	}

	/**
	 * @return the drawable id of the icon, 0 when there is no drawable of that name
	 */
	public int getIcon(Context context) {
		if (TextUtils.isEmpty(mIcon)) {
			return 0;
		}
		// Resolved under the context's package name; getIdentifier yields 0 for an unknown name.
		return context.getResources().getIdentifier(mIcon, "drawable", context.getPackageName());
	}

	/**
	 * @return the icon, null when there is no drawable of that name
	 */
	public Drawable getIcon(Resources res) {
		if (TextUtils.isEmpty(mIcon)) {
			return null;
		}
		// Resolved under the package of the generated R class rather than a Context's package
		// name; the two match unless the application id differs from the code package.
		int id = res.getIdentifier(mIcon, "drawable", R.class.getPackage().getName());
		// getDrawable is called with a null theme, so theme attributes in the drawable are not
		// resolved.
		return id != 0 ? res.getDrawable(id, null) : null;
	}

	public String getAnalysis() {
		return mAnalysis;
	}

	public String getCharacter() {
		return mCharacter;
	}

	/**
	 * The detailed page is the analysis page.
	 */
	public String getDetailed() {
		return mAnalysis;
	}

	/**
	 * The feature page is the character attribute.
	 */
	public String getFeature() {
		return mCharacter;
	}

	@Override
	public String toString() {
		return "Constellation [name=" + mName + ", value=" + mValue + ", time=" + mTime
				+ ", dataId=" + mDataId + ", icon=" + mIcon + "]";
	}
}
