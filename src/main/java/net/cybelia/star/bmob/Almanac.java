/*
 * Holds one day of almanac data as a Bmob object: the date as three nullable Integers and thirteen
 * text fields. The getters turn a missing date part into 0, and getCalendar builds a Calendar for
 * the day from those getters. translate runs every text field through TranslateUtils in place,
 * leaving the date untouched. Calling translate a second time passes already translated text back
 * in.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.util.Calendar;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 黄历（某一天）
 */
public class Almanac extends BmobObject implements ITranslate {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed types let a column missing from the server stay null; the getters below read it as 0.
	 */
	private Integer year;

	// 1..12
	private Integer month;

	private Integer day;
	// 干支：年 月 日，空白分隔
	private String tiangan;
	// 农历
	private String nongli;
	// 宜
	private String yi;
	// 忌
	private String ji;
	// 冲煞（生肖）
	private String chongxiao;
	// 冲煞（方位）
	private String chongfang;
	// 正冲
	private String zhengchong;
	// 星宿
	private String xingxiu;
	// 胎神
	private String taishen;
	// 吉神
	private String jishen;
	// 彭祖百忌
	private String pengzu;
	// 五行
	private String wuxing;
	// 凶神
	private String xiongshen;

	/**
	 * A null year reads as 0, whereas unboxing the field directly would throw a
	 * NullPointerException.
	 */
	public int getYear() {
		return year != null ? year : 0;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month != null ? month : 0;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day != null ? day : 0;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * The day as a Calendar at midnight (month is 1-based here, 0-based in Calendar).
	 */
	public Calendar getCalendar() {
		// clear() resets every field, including the time of day, so the result is midnight with no
		// leftover time from getInstance.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// For example, month 3 is set as index 2, which Calendar reads as March. With the default
		// lenient Calendar, a missing month (0) becomes -1, and the date rolls back into December
		// of the previous year.
		calendar.set(getYear(), getMonth() - 1, getDay());
		return calendar;
	}

	public String getTiangan() {
		return tiangan;
	}

	public void setTiangan(String tiangan) {
		this.tiangan = tiangan;
	}

	public String getNongli() {
		return nongli;
	}

	public void setNongli(String nongli) {
		this.nongli = nongli;
	}

	public String getYi() {
		return yi;
	}

	public void setYi(String yi) {
		this.yi = yi;
	}

	public String getJi() {
		return ji;
	}

	public void setJi(String ji) {
		this.ji = ji;
	}

	public String getChongxiao() {
		return chongxiao;
	}

	public void setChongxiao(String chongxiao) {
		this.chongxiao = chongxiao;
	}

	public String getChongfang() {
		return chongfang;
	}

	public void setChongfang(String chongfang) {
		this.chongfang = chongfang;
	}

	public String getZhengchong() {
		return zhengchong;
	}

	public void setZhengchong(String zhengchong) {
		this.zhengchong = zhengchong;
	}

	public String getXingxiu() {
		return xingxiu;
	}

	public void setXingxiu(String xingxiu) {
		this.xingxiu = xingxiu;
	}

	public String getTaishen() {
		return taishen;
	}

	public void setTaishen(String taishen) {
		this.taishen = taishen;
	}

	public String getJishen() {
		return jishen;
	}

	public void setJishen(String jishen) {
		this.jishen = jishen;
	}

	public String getPengzu() {
		return pengzu;
	}

	public void setPengzu(String pengzu) {
		this.pengzu = pengzu;
	}

	public String getWuxing() {
		return wuxing;
	}

	public void setWuxing(String wuxing) {
		this.wuxing = wuxing;
	}

	public String getXiongshen() {
		return xiongshen;
	}

	public void setXiongshen(String xiongshen) {
		this.xiongshen = xiongshen;
	}

	@Override
	public String toString() {
		// Prints the raw boxed fields, so a missing date part shows as null here but as 0 through
		// the getters.
		return "Almanac [year=" + year + ", month=" + month + ", day=" + day
				+ ", tiangan=" + tiangan
				+ ", nongli=" + nongli
				+ ", yi=" + yi
				+ ", ji=" + ji
				+ ", chongxiao=" + chongxiao
				+ ", chongfang=" + chongfang
				+ ", zhengchong=" + zhengchong
				+ ", xingxiu=" + xingxiu
				+ ", taishen=" + taishen
				+ ", jishen=" + jishen
				+ ", pengzu=" + pengzu
				+ ", wuxing=" + wuxing
				+ ", xiongshen=" + xiongshen + "]";
	}

	@Override
	public void translate(Context context) {
		// Each field is replaced by the translated text. The order of these lines does not matter,
		// because no field feeds another.
		tiangan = TranslateUtils.translate(context, tiangan);
		nongli = TranslateUtils.translate(context, nongli);
		yi = TranslateUtils.translate(context, yi);
		ji = TranslateUtils.translate(context, ji);
		chongxiao = TranslateUtils.translate(context, chongxiao);
		chongfang = TranslateUtils.translate(context, chongfang);
		zhengchong = TranslateUtils.translate(context, zhengchong);
		xingxiu = TranslateUtils.translate(context, xingxiu);
		taishen = TranslateUtils.translate(context, taishen);
		jishen = TranslateUtils.translate(context, jishen);
		pengzu = TranslateUtils.translate(context, pengzu);
		wuxing = TranslateUtils.translate(context, wuxing);
		xiongshen = TranslateUtils.translate(context, xiongshen);
	}

}
