/*
 * Base of the Juhe horoscope response types. Subclasses hold the parsed fields and, in
 * toConstellationData, call addItem and addRating in display order on a list from newItems, then
 * wrap that list with newConstellationData. Each helper skips empty values, so missing response
 * fields produce no row.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;

/**
 * Common part of the Juhe (聚合数据) horoscope responses: sign name, date and status, plus helpers
 * that turn response fields into {@link ConstellationData.ConstellationItem}s.
 */
public abstract class AbstractJuheConstellation {

	public String name;
	public String date;
	public String resultcode;
	public int error_code;

	/**
	 * Fills mDate and mItems; the caller sets the names, the data type and the source.
	 */
	public abstract ConstellationData toConstellationData(Context context);

	protected ConstellationData newConstellationData(String date, List<ConstellationData.ConstellationItem> items) {
		ConstellationData data = new ConstellationData();
		// A null date becomes "" so mDate is never null; items must not be null, and its order
		// becomes the item order.
		data.mDate = date != null ? date : "";
		data.mItems = items.toArray(new ConstellationData.ConstellationItem[items.size()]);
		return data;
	}

	/**
	 * Adds a text item; empty values are skipped.
	 */
	protected static void addItem(Context context, List<ConstellationData.ConstellationItem> items,
			int titleRes, String value, int type) {
		if (!TextUtils.isEmpty(value)) {
			items.add(new ConstellationData.ConstellationItem(title(context, titleRes), 0, value, type, true));
		}
	}

	/**
	 * Adds a list of paragraphs as one vertical item; empty lists are skipped.
	 */
	protected static void addItem(Context context, List<ConstellationData.ConstellationItem> items,
			int titleRes, String[] values) {
		if (values != null && values.length > 0) {
			// Example: {"a","b"} becomes the single text "a\nb".
			addItem(context, items, titleRes, TextUtils.join("\n", values),
					ConstellationData.ConstellationItem.TYPE_VERTICAL);
		}
	}

	/**
	 * Adds a percentage such as "80%" as a rating of 0 to 5 stars; values that are not a
	 * percentage become a horizontal text item.
	 */
	protected static void addRating(Context context, List<ConstellationData.ConstellationItem> items,
			int titleRes, String percent) {
		if (TextUtils.isEmpty(percent)) {
			return;
		}
		// Only the % signs are removed, so "80%" gives "80", while "80.5%" or "-10%" fail the
		// digit check and fall back to plain text.
		String digits = percent.replace("%", "").trim();
		if (!digits.isEmpty() && TextUtils.isDigitsOnly(digits)) {
			// The percentage is divided by 20 and rounded half up: "80%" gives 4, "90%" gives 4.5
			// and rounds to 5, and "10%" gives 0.5 and rounds to 1.
			int rank = Math.round(Integer.parseInt(digits) / 20f);
			items.add(new ConstellationData.ConstellationItem(title(context, titleRes), rank, percent,
					ConstellationData.ConstellationItem.TYPE_RATING, true));
		} else {
			addItem(context, items, titleRes, percent, ConstellationData.ConstellationItem.TYPE_HORIZONTAL);
		}
	}

	private static String title(Context context, int titleRes) {
		// Every item title is the label followed by the title_separator string.
		return context.getString(titleRes) + context.getString(R.string.title_separator);
	}

	protected static List<ConstellationData.ConstellationItem> newItems() {
		return new ArrayList<ConstellationData.ConstellationItem>();
	}
}
