/*
 * Test helpers that drive the app under Robolectric the way a user would. launch builds
 * LoadingActivity from a launcher intent. toMain then agrees to the privacy dialog, advances the
 * paused main looper past the splash delay and builds whatever activity LoadingActivity asked to
 * start. The other helpers tap dialogs and grids, run the looper until work finishes, seed Bmob
 * tables, register fake packages and collect visible texts or number pickers from a view tree.
 * Most actions end with idle(), so posted work has run before the caller checks results.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.bmob.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * setup() takes the activity through create, start, resume and visible. Its first dialog may
     * therefore already be showing when this returns.
     */
    public static ActivityController<LoadingActivity> launch() {
        return Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup();
    }

    /** Taps a button of the newest app dialog (1 = left, 2 = right). */
    public static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buttons are found by the app dialog's own view ids, so this works only for dialogs built
        // from that layout. A dialog without them causes a NullPointerException.
        dialog.findViewById(which == 1 ? R.id.appDialogButton1 : R.id.appDialogButton2).performClick();
        idle();
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void passTime(long millis) {
        // Moves the looper clock forward by millis and runs each task that falls due along the
        // way. This is how delayed posts, such as the splash delay, are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the launcher to MainActivity, agreeing to the privacy dialog when it shows. */
    public static MainActivity toMain() {
        LoadingActivity loading = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog may be absent, so button 2 is tapped only when the latest dialog
        // exists and is still showing.
        if (dialog != null && dialog.isShowing()) {
            tapDialogButton(2);
        }
        // If LoadingActivity waits longer than 3000 ms, getNextStartedActivity returns null here
        // and the build below fails.
        passTime(3000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper until the condition holds (up to 30 s: work may run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // 3000 rounds with a 10 ms sleep give the 30 s limit. The sleep lets background threads
        // make progress, while idle() delivers their results to the main looper.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    /** Builds the activity of class cls from intent, checking that the intent names cls. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails before building when the intent names another class, so an activity of the wrong
        // type is never returned.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity that from started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, shadowOf(from).getNextStartedActivity());
    }

    /** Taps a sign (0 = Aries) in the newest constellation picker dialog. */
    public static void pickSign(int sign) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridConstellation);
        // The child at index sign is taken as that sign's cell, so the grid's first visible child
        // must be position 0.
        grid.performItemClick(grid.getChildAt(sign), sign, sign);
        idle();
    }

    /** Signs up (and so logs in) a user with this name and nickname; returns its objectId. */
    public static String signUp(String name, Date vipDeadline) {
        User user = new User();
        user.setUsername(name);
        user.setPassword("secret12");
        user.setNickname(name);
        if (vipDeadline != null) {
            user.setVipDeadline(new BmobDate(vipDeadline));
        }
        // The listener only asserts that there is no error. The objectId is read afterwards from
        // the current user, so sign-up must be complete once idle() returns.
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User result, BmobException e) {
                assertNull(e);
            }
        });
        idle();
        return User.getCurrentUser(User.class).getObjectId();
    }

    /** Replaces a Bmob table with the rows of a JSON array. */
    public static void seed(String table, String json) throws Exception {
        // Gson's JsonParser reads leniently, which is why the tests can pass single-quoted JSON.
        BmobStore.writeTable(table, JsonParser.parseString(json).getAsJsonArray());
    }

    /** Makes the package manager know an installed app. */
    public static void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The text of the TextView id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The NumberPickers in a view tree, in order. */
    public static List<NumberPicker> numberPickers(View root) {
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        // Depth-first, parent before children, so pickers come back in layout order. The children
        // of a picker are not searched.
        if (root instanceof NumberPicker) {
            pickers.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                pickers.addAll(numberPickers(((ViewGroup) root).getChildAt(i)));
            }
        }
        return pickers;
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
        // A hidden or gone view prunes its whole subtree, so texts inside a hidden group never
        // appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest are trimmed, so assertions can compare exact
            // strings.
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
