/*
 * Maps a yearly Juhe horoscope to ConstellationData. Each section is a list of paragraphs joined
 * into one vertical row, and the lucky stone becomes a short horizontal row.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.util.List;

import net.cybelia.star.R;

/**
 * Juhe horoscope of a year.
 */
public class JuheYearConstellation extends AbstractJuheConstellation {

	public int year;
	public Mima mima;
	public String[] career;
	public String[] love;
	public String[] health;
	public String[] finance;
	public String luckeyStone;

	/**
	 * The year's key word (info) and its explanation (text).
	 */
	public static class Mima {
		public String info;
		public String[] text;
	}

	@Override
	public ConstellationData toConstellationData(Context context) {
		List<ConstellationData.ConstellationItem> items = newItems();
		if (mima != null) {
			String[] all = mima.text;
			if (mima.info != null) {
				// Example: info "key" with a text of two paragraphs gives a three-element array
				// with info first; a null text gives an array holding only info.
				String[] withInfo = new String[(all != null ? all.length : 0) + 1];
				withInfo[0] = mima.info;
				if (all != null) {
					System.arraycopy(all, 0, withInfo, 1, all.length);
				}
				all = withInfo;
			}
			// When mima is present but both of its parts are null, all stays null and addItem adds
			// nothing.
			addItem(context, items, R.string.data_juhe_all, all);
		}
		addItem(context, items, R.string.data_juhe_career, career);
		addItem(context, items, R.string.data_juhe_love, love);
		addItem(context, items, R.string.data_juhe_health, health);
		addItem(context, items, R.string.data_juhe_finance, finance);
		addItem(context, items, R.string.data_juhe_stone, luckeyStone,
				ConstellationData.ConstellationItem.TYPE_HORIZONTAL);
		return newConstellationData(date, items);
	}
}
