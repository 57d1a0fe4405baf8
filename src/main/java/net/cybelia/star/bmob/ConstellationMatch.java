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

	public void setMan(int man) {
		this.man = man;
	}

	public int getWoman() {
		return woman;
	}

	public void setWoman(int woman) {
		this.woman = woman;
	}

	public int getMatchIndex() {
		return matchIndex;
	}

	public void setMatchIndex(int matchIndex) {
		this.matchIndex = matchIndex;
	}

	public int getLoveIndex() {
		return loveIndex;
	}

	public void setLoveIndex(int loveIndex) {
		this.loveIndex = loveIndex;
	}

	public int getTimeIndex() {
		return timeIndex;
	}

	public void setTimeIndex(int timeIndex) {
		this.timeIndex = timeIndex;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMatchScale() {
		return matchScale;
	}

	public void setMatchScale(String matchScale) {
		this.matchScale = matchScale;
	}

	public String getLoveAdvise() {
		return loveAdvise;
	}

	public void setLoveAdvise(String loveAdvise) {
		this.loveAdvise = loveAdvise;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	@Override
	public String toString() {
		return "ConstellationMatch [man=" + man + ", woman=" + woman + ", matchIndex=" + matchIndex + ", loveIndex=" + loveIndex + ", timeIndex=" + timeIndex + ", result=" + result + ", matchScale=" + matchScale + ", loveAdvise=" + loveAdvise + ", attention=" + attention + "]";
	}

	@Override
	public void translate(Context context) {
		result = TranslateUtils.translate(context, result);
		matchScale = TranslateUtils.translate(context, matchScale);
		loveAdvise = TranslateUtils.translate(context, loveAdvise);
		attention = TranslateUtils.translate(context, attention);
	}

}
