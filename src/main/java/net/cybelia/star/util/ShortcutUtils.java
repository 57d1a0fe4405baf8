/*
 * Asks the launcher, through the AndroidX compat shortcut API, to pin a home-screen shortcut. It
 * fills in a default intent action and an optional bitmap icon first, and it swallows builder or
 * request errors so that pinning never crashes the caller.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts.
 */
public class ShortcutUtils {

    /**
     * Every shortcut built here carries this same id, whatever its title or intent.
     */
    private static final String SHORTCUT_ID = "shortcut_main";

    /**
     * Asks the launcher to pin a shortcut that starts shortcutIntent (ACTION_MAIN is set when the
     * intent has no action). Does nothing when the launcher does not support pinning.
     */
    public static void addShortcut(Context context, String title, Bitmap icon, Intent shortcutIntent) {
        if (context == null || shortcutIntent == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        // The caller's intent object is changed in place, so it still carries ACTION_MAIN after
        // this call returns.
        if (shortcutIntent.getAction() == null) {
            shortcutIntent.setAction(Intent.ACTION_MAIN);
        }
        try {
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                    .setShortLabel(title)
                    .setIntent(shortcutIntent);
            if (icon != null) {
                builder.setIcon(IconCompat.createWithBitmap(icon));
            }
            // With a null callback the app is never told whether the user accepted the pin
            // request.
            ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
        } catch (RuntimeException e) {
            // e.g. an empty title, which a shortcut does not accept
            e.printStackTrace();
        }
    }
}
