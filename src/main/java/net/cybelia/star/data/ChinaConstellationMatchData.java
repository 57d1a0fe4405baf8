/*
 * Holds one pairing result for a man's and a woman's Chinese zodiac sign, read from a database
 * row, and can translate all three strings in place.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 中国星座配对
 * 
 */
public class ChinaConstellationMatchData implements Translate {
	
	private String mMan; // 男生肖
	private String mWoman; // 女生肖
	private String mResult; // 配对结果
	
	/**
	 * Reads the man, woman and result columns of the cursor's current row; a missing column throws
	 * IllegalArgumentException.
	 */
	public ChinaConstellationMatchData(Cursor cursor) {
		mMan = cursor.getString(cursor.getColumnIndexOrThrow("man"));
		mWoman = cursor.getString(cursor.getColumnIndexOrThrow("woman"));
		mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
	}
	
	public String getMan() {
		return mMan;
	}
	
	public void setMan(String man) {
		mMan = man;
	}
	
	public String getWoman() {
		return mWoman;
	}
	
	public void setWoman(String woman) {
		mWoman = woman;
	}
	
	public String getResult() {
		return mResult;
	}
	
	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "ChinaConstellationMatchData [男生肖=" + mMan + ", 女生肖="
				+ mWoman + ", 配对结果=" + mResult + "]";
	}

	@Override
	public void translate(Context cx) {
		// Each of the three fields is replaced by its translation, so calling this twice
		// translates the already translated text again.
		mMan = TranslateUtils.translate(cx, mMan);
		mWoman = TranslateUtils.translate(cx, mWoman);
		mResult = TranslateUtils.translate(cx, mResult);
	}

}
