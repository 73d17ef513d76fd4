/*
 * A periodic job, scheduled by wg_Provider, that refreshes the widget. Each run sends an explicit
 * ACTION_UPDATE broadcast to wg_Provider, which rebuilds the widget views. On Android 8.0 and
 * later, onCreate and onStartJob both raise the service to the foreground with a notification, and
 * onStartJob drops the foreground state again once the broadcast is sent. The job finishes inside
 * onStartJob, so nothing runs after it returns.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

public class wg_JobService extends JobService {
    private AppWidgetManager mAppWidgetManager;
    private ComponentName mComponentName;
    private RemoteViews mRemoteViews;

    @Override
    public void onCreate() {
        super.onCreate();

        call_startForeground();

        mAppWidgetManager = AppWidgetManager.getInstance(wg_JobService.this);
        mComponentName = new ComponentName(wg_JobService.this, wg_Provider.class);
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.wg_cl_gr_layout);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        call_startForeground();

        Intent intent = new Intent(wg_Provider.ACTION_UPDATE);
        // Naming the receiver makes the broadcast explicit, which Android 8.0 and later require
        // for delivery to a manifest-declared receiver.
        intent.setComponent(new ComponentName(getApplicationContext(), wg_Provider.class));
        getApplicationContext().sendBroadcast(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false leaves the notification in place while ending foreground state.
            stopForeground(false);
        }else{
            stopService(intent);
        }

        Log.v("wg_JobService", "wg_JobService seccessfully: ");
        // false tells JobScheduler the work is already done, so the job is released at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to reschedule this run if it is stopped early.
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    public void call_startForeground(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            Notification.Builder builder = notificationHelper.getNotification();
            builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
            // Notification id 1 is the same one used by wg_Service and wg_cl_JobService.
            startForeground(1, builder.build());
        }
    }
}
