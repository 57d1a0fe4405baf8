/*
 * Single-method contract for objects that rewrite their own text fields in place using a Context.
 */
package net.cybelia.star.data;

import android.content.Context;

public interface Translate {
	void translate(Context context);
}
