/*
 * Maps a daily Juhe horoscope to ConstellationData. The five percentage scores become star
 * ratings; colour, number and friend become short text rows, and summary becomes a long text row.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.util.List;

import net.cybelia.star.R;

/**
 * Juhe horoscope of a day (today or tomorrow).
 */
public class JuheDayConstellation extends AbstractJuheConstellation {

	public String datetime;
	public String all;
	public String color;
	public String health;
	public String love;
	public String money;
	public String number;
	public String QFriend;
	public String summary;
	public String work;

	@Override
	public ConstellationData toConstellationData(Context context) {
		List<ConstellationData.ConstellationItem> items = newItems();
		// Call order is row order, so the ratings appear before the text rows.
		addRating(context, items, R.string.data_juhe_all, all);
		addRating(context, items, R.string.data_juhe_health, health);
		addRating(context, items, R.string.data_juhe_love, love);
		addRating(context, items, R.string.data_juhe_money, money);
		addRating(context, items, R.string.data_juhe_work, work);
		addItem(context, items, R.string.data_juhe_color, color, ConstellationData.ConstellationItem.TYPE_HORIZONTAL);
		addItem(context, items, R.string.data_juhe_number, number, ConstellationData.ConstellationItem.TYPE_HORIZONTAL);
		addItem(context, items, R.string.data_juhe_friend, QFriend, ConstellationData.ConstellationItem.TYPE_HORIZONTAL);
		addItem(context, items, R.string.data_juhe_summary, summary, ConstellationData.ConstellationItem.TYPE_VERTICAL);
		// datetime is preferred when present, with the inherited date as the fallback;
		// newConstellationData turns null in both into "".
		return newConstellationData(datetime != null ? datetime : date, items);
	}
}
