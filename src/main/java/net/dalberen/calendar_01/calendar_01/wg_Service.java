/*
 * Serves the widget's task list by handing a new wg_Factory to the widget host for each binding.
 * On Android 8.0 and later it raises itself to the foreground with a notification in onCreate and
 * in every onStartCommand. onDestroy then drops the foreground state without removing the
 * notification.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * listへのリストビューの作成
 */
public class wg_Service extends RemoteViewsService {
    private Intent intent = null;
    @Override
    public void onCreate() {
        super.onCreate();

        /*ForeGroundの設定*/
        call_startForeground();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        call_startForeground();

        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        this.intent = intent;
        // The factory gets the application context, and the intent, though passed along, is
        // ignored by wg_Factory.
        return new wg_Factory(getApplicationContext(), intent);
    }
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false keeps the notification shown after the service leaves the foreground.
            stopForeground(false);
        }
    }
    public void call_startForeground(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            Notification.Builder builder = notificationHelper.getNotification();
            builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
            // Uses notification id 1, shared with both job services, so their foreground
            // notifications share one id.
            startForeground(1, builder.build());
        }
    }
}
