/*
 * Checks the hidden switch on the developer options screen. A run of quick taps on the channel
 * text reveals the option group, while taps spaced out in time do not. Taps are raw down and up
 * touch events rather than performClick. Time moves only when the test advances the Robolectric
 * looper clock, which the activity's clock follows.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.cybelia.star.activity.DeveloperOptionsActivity;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Developer options, started directly (nothing in the app opens them). The activity is
 * instrumented so that its System.currentTimeMillis follows the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.cybelia.star.activity.DeveloperOptionsActivity")
public class DeveloperOptionsTest {

    /**
     * Sends ACTION_DOWN and then ACTION_UP at (0, 0) with no delay between them. Any touch
     * listener on the view therefore sees a complete, instant tap.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void nineteenQuickTapsShowTheDeveloperOptionsAndTheConfigCopies() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting one config value first means the config list revealed below has at least one row
        // to show and copy.
        OnlineConfigAgent.getInstance().setConfigParams("location_service", "automatic");
        DeveloperOptionsActivity options = Robolectric.buildActivity(DeveloperOptionsActivity.class,
                new Intent(app, DeveloperOptionsActivity.class)).setup().get();
        View group = options.findViewById(R.id.groupDeveloperOptions);
        View channel = options.findViewById(R.id.textChannel);
        // Eighteen taps must leave the group hidden and the nineteenth must show it, which pins
        // the threshold at exactly nineteen.
        for (int i = 0; i < 18; i++) {
            tap(channel);
        }
        assertEquals(View.GONE, group.getVisibility());
        tap(channel);
        assertEquals(View.VISIBLE, group.getVisibility());
        String shown = AppStart.visibleTexts(group).toString();
        assertTrue(shown, shown.contains("v3.8.16"));

        // The config row is found by the fixed numeric view id the activity gives it.
        TextView config = options.findViewById(10000);
        assertTrue(config.getText().toString().contains("location_service"));
        config.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(config.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slowTapsDoNotShowTheDeveloperOptions() {
        DeveloperOptionsActivity options = Robolectric.buildActivity(DeveloperOptionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeveloperOptionsActivity.class)).setup().get();
        View channel = options.findViewById(R.id.textChannel);
        for (int i = 0; i < 19; i++) {
            tap(channel);
            // Advancing 300 ms after each of the 19 taps spreads them out far enough that the
            // group must stay hidden.
            AppStart.passTime(300);
        }
        assertEquals(View.GONE, options.findViewById(R.id.groupDeveloperOptions).getVisibility());
    }
}
