/*
 * Schedules a once-a-day reminder and posts it when the alarm fires. open rebuilds the alarm
 * PendingIntent, cancels any earlier alarm made with it, and re-arms an inexact daily repeat from
 * getNextTime only when both switches are on. getAlarmIntent picks the target by API level, so
 * delivery reaches either onStartCommand or AlarmReceiver.onReceive. Both end in postReminder,
 * which builds the notification (creating the channel first on Android 8+) and may record an
 * analytics event. The alarm intent and the notification's tap intent share one request code and
 * action. They stay distinct because one targets a service or broadcast and the other an activity.
 */
package net.cybelia.star;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;

/**
 * Daily horoscope reminder. {@link #open(Context)} schedules a daily alarm at the time set in the
 * settings (Configuration alarm hour/minute/second), or cancels it when the reminder is off
 * (Constants.OPEN_NOTIFY_SERVICE or the alarm setting). Before Android 8 the alarm starts this
 * service, which posts the notification (id Constants.NOTIFICATION_ID) opening LoadingActivity, and
 * stops. From Android 8 a service may not be started from the background, so the alarm goes to
 * {@link AlarmReceiver}, which posts the same notification.
 */
public class NotifyService extends Service {

    /**
     * Must equal the id given to NotificationChannel in buildNotification, because on Android 8+
     * the builder posts to this channel.
     */
    private static final String CHANNEL_ID = "daily_luck";

    /**
     * (Re)schedules the daily reminder, or cancels it when it is off.
     */
    public static void open(Context context) {
        // The application context is used for the system service and the PendingIntent, so any
        // Context the caller holds will do.
        Context app = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent operation = getAlarmIntent(app);
        // getAlarmIntent yields an equal PendingIntent on each call (same target, action and
        // request code), so this cancel removes the previous alarm. Repeated calls therefore never
        // stack alarms, and turning the reminder off leaves none.
        alarmManager.cancel(operation);
        Configuration config = Configuration.getInstance(app);
        if (Constants.OPEN_NOTIFY_SERVICE && config.getAlarmConstellation()) {
            // Example: a time of 07:00:00 set at 08:30 gives tomorrow 07:00, while the same time
            // set at 06:59 gives today 07:00.
            long triggerAt = getNextTime(config.getAlarmHour(), config.getAlarmMinute(), config.getAlarmSecond());
            // Inexact repeating lets the system shift each delivery. RTC_WAKEUP counts in
            // wall-clock time and wakes the device.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY,
                    operation);
        }
    }

    /**
     * @return the next moment, today or tomorrow, at hour:minute:second
     */
    private static long getNextTime(int hour, int minute, int second) {
        // Copies the current moment, overwrites only the time of day and zeroes the milliseconds,
        // keeping today's date.
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, second);
        next.set(Calendar.MILLISECOND, 0);
        // after is strict, so a target exactly equal to now also moves to tomorrow. Adding to
        // DAY_OF_MONTH rolls over month and year ends.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    private static int immutable() {
        // FLAG_IMMUTABLE exists only from API 23, so older devices get no extra flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotifyService.class);
        intent.setAction(Constants.ACTION_NOTIFICATION);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and target, refreshing its
        // extras instead of creating a second one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | immutable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the same intent, with its action kept, is redirected to the receiver
            // and wrapped with getBroadcast. Below that, getService starts this service.
            intent.setClass(context, AlarmReceiver.class);
            return PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_NOTIFICATION, intent, flags);
        }
        return PendingIntent.getService(context, Constants.REQUEST_CODE_NOTIFICATION, intent, flags);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) ends the service right after posting. START_NOT_STICKY means a killed
        // service is not restarted without a new start request.
        postReminder(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void postReminder(Context context) {
        // A missing NotificationManager skips only the post; the analytics event is still
        // recorded.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(Constants.NOTIFICATION_ID, buildNotification(context));
        }
        if (Constants.RECORD_UMENG_EVENT) {
            MobclickAgent.onEvent(context, Constants.EVENT_NOTIFICATION_MESSAGE);
        }
    }

    private static Notification buildNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Runs on every post. Creating a channel whose id already exists keeps any
                // importance the user has changed.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.util_notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(Constants.ACTION_NOTIFICATION);
        // NEW_TASK is needed because the context here is a service or receiver, not an activity.
        // CLEAR_TOP reuses a LoadingActivity already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.REQUEST_CODE_NOTIFICATION,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
        // Auto-cancel clears the notification on tap. DEFAULT_ALL asks for default sound,
        // vibration and lights, which the channel governs instead on Android 8+.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.util_notify_message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service, so binding returns no interface.
        return null;
    }

    /**
     * Posts the reminder when the alarm fires on Android 8+.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, and posting one notification is short enough for onReceive.
            postReminder(context);
        }
    }
}
