/*
 * Copies a string to the system clipboard as an unlabeled plain-text clip, and does nothing when
 * the context or the clipboard service is missing.
 */
package net.cybelia.star.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard. Callers show their own "copied" message.
 */
public class ClipboardUtils {

    /**
     * A null text is copied as an empty string.
     */
    public static void copy(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The new clip replaces whatever the clipboard held before.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text != null ? text : ""));
        }
    }
}
