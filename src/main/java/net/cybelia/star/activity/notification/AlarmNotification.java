/*
 * Builds and posts one notification with the inherited title and message that opens
 * LoadingActivity when tapped, through the context and notificationManager held by
 * AbstractNotification.
 */
package net.cybelia.star.activity.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.cybelia.star.R;
import net.cybelia.star.activity.LoadingActivity;

public class AlarmNotification extends AbstractNotification {

    public AlarmNotification(Context context, String title, String message) {
        super(context, title, message);
    }

    @Override
    public void sendNotification() {

        Notification notification = new Notification(R.drawable.ic_launcher,
                title, System.currentTimeMillis());
        // Plain assignment replaces any other flags; auto-cancel removes the notification once it
        // is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // open the app when user clicks notification
        Intent mainIntent = new Intent(context, LoadingActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP drops activities above
        // an existing LoadingActivity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, message, contentIntent);
        // The id is fixed at 200, so a later alarm replaces this one instead of stacking.
        notificationManager.notify(200, notification);
    }
}
