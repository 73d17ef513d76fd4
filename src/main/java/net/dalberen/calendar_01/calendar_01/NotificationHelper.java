package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

public class NotificationHelper extends ContextWrapper {
    static final String CHANNEL_ID = "calendar_01";
    int set_tid = 0;
    String get_aldate = "";

    public NotificationHelper(Context base) {
        super(base);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public Notification.Builder getNotification() {
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_ic_notification);
    }

    public void notify(int id, Notification.Builder builder) {
        getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
