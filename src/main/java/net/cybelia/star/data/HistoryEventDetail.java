/*
 * Adds a no-argument constructor that passes null, null and 0 to the parent constructor.
 */
package net.cybelia.star.data;

/**
 * The "today in history" event detail, under the name JuheUtils and HistoryTodayDetailedActivity
 * use. All fields and members, including the nested EventDetailItem and PicData types, come from
 * {@link HistoryEventListDetail}.
 */
public class HistoryEventDetail extends HistoryEventListDetail {

	public HistoryEventDetail() {
		super(null, null, 0);
	}
}
