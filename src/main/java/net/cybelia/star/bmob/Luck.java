/*
 * Carries one stored star-sign reading looked up by key: header strings, a nullable real flag, and
 * items, the entry list kept as one JSON array string. toConstellationData parses that string and
 * fills a new ConstellationData. It replaces null header fields with "" and a missing real flag
 * with true.
 */
package net.cybelia.star.bmob;

import android.text.TextUtils;

import cn.bmob.v3.BmobObject;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.data.ConstellationData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星座运势（预先计算好的一条运势，按 key 查询）
 *
 * The payload mirrors {@link ConstellationData}: the header fields plus {@code items}, a JSON array of
 * {@code {"title":..., "rank":..., "value":..., "type":...}} objects (type 0 rating, 1 vertical,
 * 2 horizontal), which {@link #toConstellationData()} turns back into ConstellationItems.
 */
public class Luck extends BmobObject {

	private static final long serialVersionUID = 1L;

	// 由 LuckUtils.getKey 生成，包含星座英文名
	private String key;

	private String cnName;

	private String enName;

	private String dataType;

	private String date;

	private String dataSource;

	private Boolean real;

	// JSON 数组
	private String items;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public Boolean getReal() {
		return real;
	}

	public void setReal(Boolean real) {
		this.real = real;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	/**
	 * Rebuilds the reading. Returns null when items is missing or is not a JSON array; entries that
	 * are not objects are skipped.
	 */
	public ConstellationData toConstellationData() {
		// A null or empty items string returns null before any parsing.
		if (TextUtils.isEmpty(items)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(items);
			List<ConstellationData.ConstellationItem> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for a non-object entry, which is then skipped. For
				// example, [{"title":"Love","rank":3,"type":0}, 7] yields one item with title
				// "Love", rank 3, value "" and type 0.
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					// A missing title or value becomes "", and a missing rank or type becomes 0
					// through optInt's default.
					list.add(new ConstellationData.ConstellationItem(object.optString("title", ""),
							object.optInt("rank"), object.optString("value", ""), object.optInt("type"), true));
				}
			}
			ConstellationData data = new ConstellationData();
			data.mCnName = cnName != null ? cnName : "";
			data.mEnName = enName != null ? enName : "";
			data.mDataType = dataType != null ? dataType : "";
			data.mDate = date != null ? date : "";
			data.mDataSource = dataSource != null ? dataSource : "";
			// A missing real flag counts as true; only a stored false gives false.
			data.mReal = real == null || real;
			// The array length equals the number of object entries kept, not array.length().
			data.mItems = list.toArray(new ConstellationData.ConstellationItem[list.size()]);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		return "Luck [key=" + key + ", cnName=" + cnName + ", enName=" + enName + ", dataType=" + dataType
				+ ", date=" + date + ", dataSource=" + dataSource + ", real=" + real + ", items=" + items + "]";
	}

}
