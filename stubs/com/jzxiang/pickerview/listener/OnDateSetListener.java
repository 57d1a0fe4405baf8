/*
 * Stand-in for the jzxiang TimePickerDialog fork the app was written against (no registry serves
 * it). Written for this project.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/** Called when the user confirms a TimePickerDialog. */
public interface OnDateSetListener {

    /**
     * @param timePickerView the dialog that was confirmed
     * @param millseconds the picked moment, in milliseconds since the epoch
     */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
