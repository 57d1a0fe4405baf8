package net.cybelia.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher does: LoadingActivity from a MAIN/LAUNCHER intent, the
 * privacy dialog agreed, the splash delay passed, then the MainActivity it opens.
 */
public final class AppStart {

    private AppStart() {
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.cybelia.star", LoadingActivity.class.getName());
    }

    public static ActivityController<LoadingActivity> launch() {
        return Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup();
    }

    /** Taps a button of the newest app dialog (1 = left, 2 = right). */
    public static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(which == 1 ? R.id.appDialogButton1 : R.id.appDialogButton2).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the launcher to MainActivity, agreeing to the privacy dialog when it shows. */
    public static MainActivity toMain() {
        LoadingActivity loading = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            tapDialogButton(2);
        }
        passTime(3000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
