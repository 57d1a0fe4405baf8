/*
 * Maps a weekly Juhe horoscope to ConstellationData, with each present text field becoming a
 * vertical row.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.util.List;

import net.cybelia.star.R;

/**
 * Juhe horoscope of a week.
 */
public class JuheWeekConstellation extends AbstractJuheConstellation {

	public int weekth;
	public String health;
	public String job;
	public String love;
	public String money;
	public String work;

	@Override
	public ConstellationData toConstellationData(Context context) {
		List<ConstellationData.ConstellationItem> items = newItems();
		int type = ConstellationData.ConstellationItem.TYPE_VERTICAL;
		// Row order is love, work, money, health, job; job and work stay separate rows when both
		// are present.
		addItem(context, items, R.string.data_juhe_love, love, type);
		addItem(context, items, R.string.data_juhe_work, work, type);
		addItem(context, items, R.string.data_juhe_money, money, type);
		addItem(context, items, R.string.data_juhe_health, health, type);
		addItem(context, items, R.string.data_juhe_job, job, type);
		// The inherited date becomes mDate, or "" when it is null.
		return newConstellationData(date, items);
	}
}
