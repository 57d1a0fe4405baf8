/*
 * Stand-in for the jzxiang TimePickerDialog fork the app was written against (no registry serves
 * it). Written for this project: the wheel sets the picker can show.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    /** Year, month and day. */
    YEAR_MONTH_DAY,
    /** Month and day (the year is not picked). */
    MONTH_DAY,
    /** Hour of day and minute. */
    HOURS_MINS
}
