/*
 * Holds the text of one blood-type pairing result, filled from JSON by field name. translate swaps
 * that text in place for the output of TranslateUtils.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 血型配对
 *
 * Read from a bundled JSON file with JsonUtils.toObject, so the field names are the JSON keys.
 */
public class BloodMatch extends BmobObject implements ITranslate {

	private static final long serialVersionUID = 1L;

	/**
	 * This field has no setter, so it changes only through the JSON reader or translate.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "BloodMatch [result=" + result + "]";
	}

	@Override
	public void translate(Context context) {
		result = TranslateUtils.translate(context, result);
	}

}
