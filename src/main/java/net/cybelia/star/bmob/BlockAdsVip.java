/*
 * Describes one ad-removal plan fetched as a Bmob object, and can write itself to and read itself
 * from a data stream for a local cache. saveData writes name, brief, money, length and unit in a
 * fixed order, and loadData reads them back in that same order. order and visibility are not part
 * of the cached form. translate changes only the display strings.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 去广告 VIP 套餐
 */
public class BlockAdsVip extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;

	private String name;

	private String brief;

	// 价格（元）
	private Double money;

	// 时长，单位为 unit
	private Long length;

	// second | minute | hour | day | month | year
	private String unit;

	// 显示顺序
	private Integer order;

	private Boolean visibility;

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	/**
	 * A missing price reads as 0.
	 */
	public Double getMoney() {
		// Returns a boxed Double, yet callers can still unbox it without a null check.
		return money != null ? money : 0d;
	}

	/**
	 * A missing length reads as 0.
	 */
	public Long getLength() {
		return length != null ? length : 0L;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return "BlockAdsVip [name=" + name + ", brief=" + brief + ", money=" + money + ", length=" + length
				+ ", unit=" + unit + ", order=" + order + ", visibility=" + visibility + "]";
	}

	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				// Null strings are written as "" because writeUTF needs a value, so a null name
				// comes back from the cache as "".
				oos.writeUTF(name != null ? name : "");
				oos.writeUTF(brief != null ? brief : "");
				oos.writeDouble(getMoney());
				oos.writeLong(getLength());
				oos.writeUTF(unit != null ? unit : "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			// The available() > 0 check treats an empty stream as having no cached record and
			// leaves the fields unchanged. The reads must stay in the exact order used by
			// saveData.
			if (ois != null && ois.available() > 0) {
				name = ois.readUTF();
				brief = ois.readUTF();
				money = ois.readDouble();
				length = ois.readLong();
				unit = ois.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		name = TranslateUtils.translate(context, name);
		brief = TranslateUtils.translate(context, brief);
	}

}
