/*
 * Holds one day's almanac as a LitePal row, so the data can be read back without another fetch.
 * The constructor that takes an Almanac copies every value in, and toAlmanac copies them all back
 * out into a new Almanac. A round trip therefore returns the same values. A field added here must
 * be added to both methods, or it is lost in one direction. The fields need no getters because
 * LitePal maps each instance field to a column itself.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.Almanac;

import org.litepal.crud.LitePalSupport;

/**
 * 黄历的本地缓存
 */
public class LocalAlmanac extends LitePalSupport {

	private String objectId;

	private String updatedAt;

	private int year;

	private int month;

	private int day;

	private String tiangan;

	private String nongli;

	private String yi;

	private String ji;

	private String chongxiao;

	private String chongfang;

	private String zhengchong;

	private String xingxiu;

	private String taishen;

	private String jishen;

	private String pengzu;

	private String wuxing;

	private String xiongshen;

	/**
	 * LitePal creates the objects it reads from the database through this no-argument constructor,
	 * so it has to stay.
	 */
	public LocalAlmanac() {
	}

	/**
	 * Takes a snapshot of almanac, nulls included; changes made to almanac afterwards do not reach
	 * this row.
	 */
	public LocalAlmanac(Almanac almanac) {
		objectId = almanac.getObjectId();
		updatedAt = almanac.getUpdatedAt();
		year = almanac.getYear();
		month = almanac.getMonth();
		day = almanac.getDay();
		tiangan = almanac.getTiangan();
		nongli = almanac.getNongli();
		yi = almanac.getYi();
		ji = almanac.getJi();
		chongxiao = almanac.getChongxiao();
		chongfang = almanac.getChongfang();
		zhengchong = almanac.getZhengchong();
		xingxiu = almanac.getXingxiu();
		taishen = almanac.getTaishen();
		jishen = almanac.getJishen();
		pengzu = almanac.getPengzu();
		wuxing = almanac.getWuxing();
		xiongshen = almanac.getXiongshen();
	}

	/**
	 * Builds a fresh Almanac on every call, and carries objectId and updatedAt back too, so the
	 * result keeps the cached copy's identity and timestamp.
	 */
	public Almanac toAlmanac() {
		Almanac almanac = new Almanac();
		almanac.setObjectId(objectId);
		almanac.setUpdatedAt(updatedAt);
		almanac.setYear(year);
		almanac.setMonth(month);
		almanac.setDay(day);
		almanac.setTiangan(tiangan);
		almanac.setNongli(nongli);
		almanac.setYi(yi);
		almanac.setJi(ji);
		almanac.setChongxiao(chongxiao);
		almanac.setChongfang(chongfang);
		almanac.setZhengchong(zhengchong);
		almanac.setXingxiu(xingxiu);
		almanac.setTaishen(taishen);
		almanac.setJishen(jishen);
		almanac.setPengzu(pengzu);
		almanac.setWuxing(wuxing);
		almanac.setXiongshen(xiongshen);
		return almanac;
	}

	/**
	 * Prints every column, for logging.
	 */
	@Override
	public String toString() {
		return "LocalAlmanac [objectId=" + objectId + ", updatedAt=" + updatedAt + ", year=" + year + ", month=" + month + ", day=" + day + ", tiangan=" + tiangan + ", nongli=" + nongli + ", yi=" + yi + ", ji=" + ji + ", chongxiao=" + chongxiao + ", chongfang=" + chongfang + ", zhengchong=" + zhengchong + ", xingxiu=" + xingxiu + ", taishen=" + taishen + ", jishen=" + jishen + ", pengzu=" + pengzu + ", wuxing=" + wuxing + ", xiongshen=" + xiongshen + "]";
	}

}
