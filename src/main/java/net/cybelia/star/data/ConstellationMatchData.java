package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 星座配对: one row of the constellation_match table (columns man, woman, match_index, result,
 * match_scale, love_index, time_index, love_advise). A column missing from the row leaves its
 * field null or 0.
 */
public class ConstellationMatchData implements ITranslate {

	private String mMan; // 男星座
	private String mWoman; // 女星座
	private int mMatchIndex; // 配对指数
	private String mResult; // 配对结果
	private String mMatchScale; // 配对比重
	private int mLoveIndex; // 两情相悦指数
	private int mTimeIndex; // 天长地久指数
	private String mLoveAdvise; // 恋爱建议

	public ConstellationMatchData(Cursor cursor) {
		mMan = getString(cursor, "man");
		mWoman = getString(cursor, "woman");
		mMatchIndex = getInt(cursor, "match_index");
		mResult = getString(cursor, "result");
		mMatchScale = getString(cursor, "match_scale");
		mLoveIndex = getInt(cursor, "love_index");
		mTimeIndex = getInt(cursor, "time_index");
		mLoveAdvise = getString(cursor, "love_advise");
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}

	private static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getInt(index) : 0;
	}

	public String getMan() {
		return mMan;
	}

	public String getWoman() {
		return mWoman;
	}

	public int getMatchIndex() {
		return mMatchIndex;
	}

	public String getResult() {
		return mResult;
	}

	public String getMatchScale() {
		return mMatchScale;
	}

	public int getLoveIndex() {
		return mLoveIndex;
	}

	public int getTimeIndex() {
		return mTimeIndex;
	}

	public String getLoveAdvise() {
		return mLoveAdvise;
	}

	@Override
	public String toString() {
		return "ConstellationMatchData [男星座=" + mMan + ", 女星座=" + mWoman
				+ ", 配对指数=" + mMatchIndex + ", 配对结果=" + mResult + "]";
	}

	@Override
	public void translate(Context cx) {
		mMan = TranslateUtils.translate(cx, mMan);
		mWoman = TranslateUtils.translate(cx, mWoman);
		mResult = TranslateUtils.translate(cx, mResult);
		mMatchScale = TranslateUtils.translate(cx, mMatchScale);
		mLoveAdvise = TranslateUtils.translate(cx, mLoveAdvise);
	}

}
