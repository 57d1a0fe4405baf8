/*
 * Read-only set of four display values for a horoscope row, fixed at construction and read through
 * getters.
 */
package net.cybelia.star.data;

/**
 * Styling of one horoscope row: key and value text colours, value text size in pixels and the
 * drawable shown left of the key (0 for none).
 */
public class ConstellationStyle {

	private int mKeyColor;
	private int mValueColor;
	private float mValueSize;
	private int mKeyIcon;

	/**
	 * Arguments are stored as given with no checks; the size is not converted from sp or dp here,
	 * so callers must pass pixels.
	 */
	public ConstellationStyle(int keyColor, int valueColor, float valueSize, int keyIcon) {
		mKeyColor = keyColor;
		mValueColor = valueColor;
		mValueSize = valueSize;
		mKeyIcon = keyIcon;
	}

	public int getKeyColor() {
		return mKeyColor;
	}

	public int getValueColor() {
		return mValueColor;
	}

	/**
	 * @return the value text size in pixels
	 */
	public float getValueSize() {
		return mValueSize;
	}

	/**
	 * @return the drawable id of the key icon, 0 for none
	 */
	public int getKeyIcon() {
		return mKeyIcon;
	}

	@Override
	public String toString() {
		return "ConstellationStyle [keyColor=" + mKeyColor + ", valueColor=" + mValueColor
				+ ", valueSize=" + mValueSize + ", keyIcon=" + mKeyIcon + "]";
	}
}
