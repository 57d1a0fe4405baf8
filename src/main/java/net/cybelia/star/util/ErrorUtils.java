/*
 * Maps seven error codes from 202 to 211 to their own string resource ids, and returns 0 for any
 * other code; 0 is not a usable resource id.
 */
package net.cybelia.star.util;

import android.content.Context;

import net.cybelia.star.R;

public class ErrorUtils {

    public static int getError(Context context, int code) {
        int id = 0;
        if (code == 202) {
            id = R.string.error202;
        } else if (code == 203) {
            id = R.string.error203;
        } else if (code == 205) {
            id = R.string.error205;
        } else if (code == 207) {
            id = R.string.error207;
        } else if (code == 209) {
            id = R.string.error209;
        } else if (code == 210) {
            id = R.string.error210;
        } else if (code == 211) {
            id = R.string.error211;
        }
        return id;
    }
}
