/*
 * Describes one discover-grid entry: display text and icons, an action made of a type and a value,
 * optional extras and a mutable new flag. Identity is the id alone, so equals and hashCode ignore
 * every other field.
 */
package net.cybelia.star.data;

import android.os.Bundle;

/**
 * One tile of the discover grid. Two tiles are equal when their ids are equal, so a probe holding
 * only an id finds its entry with List.indexOf.
 */
public class DiscoverData {

	private int mId; // resource id of the entry
	private String mName;
	private String mDesc;
	private int mIcon; // drawable id
	private int mFlagIcon; // drawable id of the corner flag, 0 for none
	private String mType; // "activity" or "web"
	private String mValue; // activity key or URL
	private Bundle mExtras;
	private boolean mNew;

	/**
	 * Leaves every field empty; together with setId it builds an id-only probe for List.indexOf.
	 */
	public DiscoverData() {
	}

	public DiscoverData(int id, String name, String desc, int icon, int flagIcon, String type,
			String value, Bundle extras) {
		mId = id;
		mName = name;
		mDesc = desc;
		mIcon = icon;
		mFlagIcon = flagIcon;
		mType = type;
		mValue = value;
		mExtras = extras;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public String getDesc() {
		return mDesc;
	}

	public int getIcon() {
		return mIcon;
	}

	public int getFlagIcon() {
		return mFlagIcon;
	}

	public String getType() {
		return mType;
	}

	public String getValue() {
		return mValue;
	}

	public Bundle getExtras() {
		return mExtras;
	}

	public boolean isNew() {
		// Not a constructor argument, so it starts false until setNew is called.
		return mNew;
	}

	public void setNew(boolean isNew) {
		mNew = isNew;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DiscoverData)) {
			return false;
		}
		// Example: entries with id 5 but different names or new flags are equal.
		return mId == ((DiscoverData) o).mId;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals for hash-based collections.
		return mId;
	}

	@Override
	public String toString() {
		return "DiscoverData [id=" + mId + ", name=" + mName + ", type=" + mType + ", value="
				+ mValue + ", new=" + mNew + "]";
	}
}
