/*
 * Caches one horoscope luck record as a LitePal row. The constructor that takes a Luck copies its
 * values in, and toLuck copies them back out, so both must list the same fields. getKey is the
 * only accessor, so the key can be read without converting the whole row.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.Luck;

import org.litepal.crud.LitePalSupport;

/**
 * 星座运势的本地缓存
 */
public class LocalLuck extends LitePalSupport {

	private String objectId;

	private String key;

	private String updatedAt;

	private String cnName;

	private String enName;

	private String dataType;

	private String date;

	private String dataSource;

	private boolean real;

	private String items;

	/**
	 * LitePal builds rows read from the database through this no-argument constructor.
	 */
	public LocalLuck() {
	}

	public LocalLuck(Luck luck) {
		objectId = luck.getObjectId();
		key = luck.getKey();
		updatedAt = luck.getUpdatedAt();
		cnName = luck.getCnName();
		enName = luck.getEnName();
		dataType = luck.getDataType();
		date = luck.getDate();
		dataSource = luck.getDataSource();
		// Unlike the other boolean rows, a null real flag becomes true: a Luck with real unset
		// comes back from toLuck with real true.
		real = luck.getReal() == null || luck.getReal();
		items = luck.getItems();
	}

	public String getKey() {
		return key;
	}

	/**
	 * Creates a new Luck on each call; items is handed back as the single stored string.
	 */
	public Luck toLuck() {
		Luck luck = new Luck();
		luck.setObjectId(objectId);
		luck.setUpdatedAt(updatedAt);
		luck.setKey(key);
		luck.setCnName(cnName);
		luck.setEnName(enName);
		luck.setDataType(dataType);
		luck.setDate(date);
		luck.setDataSource(dataSource);
		luck.setReal(real);
		luck.setItems(items);
		return luck;
	}

	@Override
	public String toString() {
		return "LocalLuck [objectId=" + objectId + ", key=" + key + ", updatedAt=" + updatedAt + ", cnName=" + cnName + ", enName=" + enName + ", dataType=" + dataType + ", date=" + date + ", dataSource=" + dataSource + ", real=" + real + ", items=" + items + "]";
	}

}
