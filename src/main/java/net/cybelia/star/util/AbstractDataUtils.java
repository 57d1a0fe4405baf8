/*
 * Declares the contract for a per-period data source: for today, tomorrow, the week, month, year,
 * a given date and love, one method gives the data set's display name and one returns the
 * ConstellationData for an int constellation argument.
 */
package net.cybelia.star.util;

import net.cybelia.star.data.ConstellationData;

public abstract class AbstractDataUtils {

	public abstract String getName();

	public abstract CharSequence getTodayDataName();
	
	public abstract CharSequence getTomorrowDataName();

	public abstract CharSequence getWeekDataName();

	public abstract CharSequence getMonthDataName();

	public abstract CharSequence getYearDataName();

	/**
	 * Takes the same year, month and day ints as getConstellationByDay, so a caller can label and
	 * fetch the same day.
	 */
	public abstract CharSequence getDayDataName(int year, int month, int day);

	public abstract CharSequence getLoveDataName();

	public abstract ConstellationData getTodayConstellation(int constellation);
	
	public abstract ConstellationData getTomorrowConstellation(int constellation);

	public abstract ConstellationData getWeekConstellation(int constellation);

	public abstract ConstellationData getMonthConstellation(int constellation);

	public abstract ConstellationData getYearConstellation(int constellation);

	public abstract ConstellationData getConstellationByDay(int constellation, int year, int month, int day);

	public abstract ConstellationData getLoveConstellation(int constellation);

}
