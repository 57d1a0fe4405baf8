/*
 * Holds one star-sign pairing read from JSON: the two signs, three int indexes and four texts.
 * Only the texts go through translate, so the numbers keep their JSON values. There are no
 * setters, so fields change only through the JSON reader or translate.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 星座配对
 *
 * Read from a bundled JSON file with JsonUtils.toObject, so the field names are the JSON keys.
 */
public class ConstellationMatch extends BmobObject implements ITranslate {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ints default to 0, so an unset value cannot be told apart from a real 0.
	 */
	private int man;

	private int woman;

	private int matchIndex;

	private int loveIndex;

	private int timeIndex;

	private String result;

	private String matchScale;

	private String loveAdvise;

	private String attention;

	public int getMan() {
		return man;
	}

	public int getWoman() {
		return woman;
	}

	public int getMatchIndex() {
		return matchIndex;
	}

	public int getLoveIndex() {
		return loveIndex;
	}

	public int getTimeIndex() {
		return timeIndex;
	}

	public String getResult() {
		return result;
	}

	public String getMatchScale() {
		return matchScale;
	}

	public String getLoveAdvise() {
		return loveAdvise;
	}

	public String getAttention() {
		return attention;
	}

	@Override
	public String toString() {
		return "ConstellationMatch [man=" + man + ", woman=" + woman + ", matchIndex=" + matchIndex + ", loveIndex=" + loveIndex + ", timeIndex=" + timeIndex + ", result=" + result + ", matchScale=" + matchScale + ", loveAdvise=" + loveAdvise + ", attention=" + attention + "]";
	}

	@Override
	public void translate(Context context) {
		// The texts are translated independently; man, woman and the indexes are left alone.
		result = TranslateUtils.translate(context, result);
		matchScale = TranslateUtils.translate(context, matchScale);
		loveAdvise = TranslateUtils.translate(context, loveAdvise);
		attention = TranslateUtils.translate(context, attention);
	}

}
