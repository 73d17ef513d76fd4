/*
 * Creates the app's notification channel on construction and builds notifications for it.
 * getNotification chooses what to build from set_tid, which callers set beforehand together with
 * get_aldate. At 0 or below it builds a fixed service notice; above 0 it builds a reminder from
 * that task's row in DatabaseHelper. notify posts a built notification under the id the caller
 * gives.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

/**
 * Builds the app's notifications on its own channel: the foreground-service notice, or, when
 * set_tid is above 0, the reminder of that task (title, alarm time get_aldate) that opens the
 * task form in MainActivity ("tid_remind") when tapped.
 */
public class NotificationHelper extends ContextWrapper {
    static final String CHANNEL_ID = "calendar_01";
    int set_tid = 0;
    String get_aldate = "";
    /**
     * Used both to create the channel and to post notifications.
     */
    NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on; creating one again with an existing id does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    public Notification.Builder getNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            // Before API 26 builders take no channel.
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        if (set_tid <= 0) {
            return builder.setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
        }
        // Index 10 of the task row is shown as the title.
        String[] task_data_ary = new DatabaseHelper(getApplicationContext()).sel_task_data(set_tid);
        // CLEAR_TASK makes MainActivity run onCreate, which reads tid_remind, also when it is open.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tid_remind", set_tid);
        // The task id is the request code, so each reminder keeps its own extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), set_tid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notice once it is tapped and the task opens.
        return builder.setContentTitle(task_data_ary[10])
                .setContentText(get_aldate)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    public void notify(int id, Notification.Builder builder) {
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, builder.build());
    }
}
