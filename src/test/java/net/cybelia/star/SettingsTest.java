/*
 * Robolectric tests drive the settings screen through its views and check stored values, alarms,
 * notifications, toasts and started activities. freshProcess sends RxJava io work to the
 * single-thread mIo and clears the process-wide Glide and event-bus singletons, so each test
 * starts like a fresh process. drainIo then waits for queued io work and idles the app. reset
 * removes the scheduler hook, stops mIo and sets OPEN_NOTIFY_SERVICE back to false. openFromMyTab
 * and pickInDialog are the shared steps for reaching the screen and choosing an item in a list
 * dialog.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.bumptech.glide.Glide;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, reached from the My tab's settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The io work runs on this one thread, so a test can wait for it. */
    private final ExecutorService mIo = Executors.newSingleThreadExecutor();

    @Before
    public void freshProcess() throws Exception {
        // Every task scheduled on Schedulers.io runs on mIo, in submit order.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(mIo));
        // Glide and the event bus are process-wide: drop those of earlier tests' apps
        Glide.tearDown();
        for (Class<?> c : new Class<?>[]{com.ypy.eventbus.EventBus.class, de.greenrobot.event.EventBus.class}) {
            // The two bus libraries keep their default instance in differently named static
            // fields. Nulling both lets the next default lookup create a fresh bus.
            Field bus = c.getDeclaredField(c == com.ypy.eventbus.EventBus.class ? "sDefault" : "defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        }
    }

    private void drainIo() throws Exception {
        // mIo has one thread, so this empty task finishes only after all io work queued before it.
        // AppStart.idle then runs whatever that work posted back.
        mIo.submit(() -> { }).get();
        AppStart.idle();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        mIo.shutdown();
        // A static switch, so a test that turns it on must not leak it into other tests.
        Constants.OPEN_NOTIFY_SERVICE = false;
    }

    /** Start, pick a constellation, My tab, settings row: the SettingsActivity it starts. */
    static SettingsActivity openFromMyTab() {
        MainActivity main = AppStart.toMain();
        // The latest dialog shown over the main screen is closed before the tabs are tapped.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.btnMy).performClick();
        AppStart.idle();
        main.findViewById(R.id.groupSettings).performClick();
        return AppStart.next(main, SettingsActivity.class);
    }

    private static void pickInDialog(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
        // getChildAt counts visible children, so index matches the item only while the list is
        // shown from its top.
        list.performItemClick(list.getChildAt(index), index, index);
        AppStart.idle();
    }

    @Test
    public void choicesSurviveARestart() {
        SettingsActivity settings = openFromMyTab();
        // Starts unchecked, so the click below turns it on.
        assertFalse(((CheckBox) settings.findViewById(R.id.checkNoImageNoWifi)).isChecked());
        settings.findViewById(R.id.groupNoImageNoWifi).performClick();
        // Each click toggles one stored choice; personalized ads is read back as unchecked after
        // the restart.
        settings.findViewById(R.id.groupPersonalizedAds).performClick();
        settings.findViewById(R.id.groupContentTextSize).performClick();
        // Picks the fifth entry of the text-size list.
        pickInDialog(4);
        assertEquals("特大", AppStart.text(settings, R.id.textContentTextSize));
        settings.findViewById(R.id.groupLanguage).performClick();
        // Picks index 2 of the language list, read back below as getLanguageIndex 2.
        pickInDialog(2);
        // event_refresh_language recreates the screens
        assertTrue(settings.isDestroyed());

        // a new start reads them back
        SettingsActivity again = openFromMyTab();
        assertTrue(((CheckBox) again.findViewById(R.id.checkNoImageNoWifi)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkPersonalizedAds)).isChecked());
        assertEquals("特大", AppStart.text(again, R.id.textContentTextSize));
        assertEquals("繁體中文", AppStart.text(again, R.id.textLanguage));
        assertEquals(2, Configuration.getInstance(again).getLanguageIndex());
    }

    @Test
    public void reminderTimeIsStoredAndScheduledOnlyWhenTheServiceIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The stored reminder setting starts off, so the alarm asserted below follows from
        // choosing a time.
        Configuration.getInstance(app).setAlarmConstellation(false);
        Constants.OPEN_NOTIFY_SERVICE = true;
        SettingsActivity settings = AppStart.open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // The alarm row is visible only because OPEN_NOTIFY_SERVICE was set just before the screen
        // opened.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.groupAlarm).getVisibility());
        settings.findViewById(R.id.groupAlarm).performClick();
        AppStart.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in the dialog is the hour, as the stored value of 7 confirms.
        NumberPicker hour = AppStart.numberPickers(picker.getWindow().getDecorView()).get(0);
        hour.setValue(7);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(7, Configuration.getInstance(app).getAlarmHour());
        // The shown time pads the hour to two digits.
        assertTrue(AppStart.text(settings, R.id.textAlarmTime).contains("07"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // when it goes off, the reminder is posted
        alarm.operation.send();
        AppStart.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID));

        // with the service off (the first commit's value) the reminder is cancelled
        Constants.OPEN_NOTIFY_SERVICE = false;
        // open cancels first and, with the switch off, schedules nothing.
        NotifyService.open(app);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void updateCheckCacheClearingAndAbout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cacheDir = Glide.getPhotoCacheDir(app);
        // 5000 bytes is 5000/1024 ≈ 4.88, shown as 4.9, or 5 when counted in thousands; the regex
        // accepts both.
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "cached.0"))) {
            out.write(new byte[5000]);
        }
        SettingsActivity settings = AppStart.open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // The cache size is computed on the io scheduler, so the test waits before reading it.
        drainIo();
        assertTrue(AppStart.text(settings, R.id.textCacheSize).matches("(4\\.9|5).*"));

        settings.findViewById(R.id.groupCheckUpdate).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.groupClearCache).performClick();
        // Confirms the clear with dialog button index 2. Clearing runs on io, hence the drainIo
        // that follows.
        AppStart.tapDialogButton(2);
        drainIo();
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        String[] left = cacheDir.list();
        // Passes whether the directory is gone (list returns null) or left empty.
        assertTrue(left == null || left.length == 0);

        settings.findViewById(R.id.groupAbout).performClick();
        // The About row's click is checked through the next activity the settings screen started.
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
