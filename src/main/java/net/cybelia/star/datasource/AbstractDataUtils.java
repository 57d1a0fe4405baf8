/*
 * Contract for a horoscope data source. Each reading getter takes a constellation index and
 * returns a ConstellationData for one period, and each matching DataName getter returns the label
 * text for that period. getDataSourceName identifies the source, while getConstellationByDay and
 * getDayDataName take an explicit year, month and day instead of the current time. The subclasses
 * here return null when they obtain no data.
 */
package net.cybelia.star.datasource;

import net.cybelia.star.data.ConstellationData;

public abstract class AbstractDataUtils {
	/**
	 * 获取数据源名称
	 */
	public abstract String getDataSourceName();

	/**
	 * 获取今日星座
	 */
	public abstract ConstellationData getTodayConstellation(int index);

	/**
	 * 获取明天星座
	 */
	public abstract ConstellationData getTomorrowConstellation(int index);

	/**
	 * 获取本周星座
	 */
	public abstract ConstellationData getWeekConstellation(int index);

	/**
	 * 获取本月星座
	 */
	public abstract ConstellationData getMonthConstellation(int index);

	/**
	 * 获取年度星座
	 */
	public abstract ConstellationData getYearConstellation(int index);

	/**
	 * 获取爱情星座
	 */
	public abstract ConstellationData getLoveConstellation(int index);
	
	/**
	 * 获取指定日期的星座
	 */
	public abstract ConstellationData getConstellationByDay(int index, int year, int month, int day);
	
	/**
	 * 获取今日星座时间
	 */
	public abstract CharSequence getTodayDataName();

	/**
	 * 获取明天星座时间
	 */
	public abstract CharSequence getTomorrowDataName();

	/**
	 * 获取本周星座时间
	 */
	public abstract CharSequence getWeekDataName();

	/**
	 * 获取本月星座时间
	 */
	public abstract CharSequence getMonthDataName();

	/**
	 * 获取年度星座时间
	 */
	public abstract CharSequence getYearDataName();

	/**
	 * 获取爱情星座时间
	 */
	public abstract CharSequence getLoveDataName();
	
	/**
	 * 获取指定日期星座时间
	 */
	public abstract CharSequence getDayDataName(int year, int month, int day);
}
