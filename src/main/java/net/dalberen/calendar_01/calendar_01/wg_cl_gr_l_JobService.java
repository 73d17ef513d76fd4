/*
 * Periodic job that asks wg_cl_gr_l_Provider to redraw by sending it an explicit WG_CL_GR_L_UPDATE
 * broadcast. On Android 8 and later, it enters the foreground with a notification both on creation
 * and when the job starts. It leaves foreground state once the broadcast is sent.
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

public class wg_cl_gr_l_JobService extends JobService {

    // RemoteViewsクラスの宣言
    private RemoteViews mRemoteViews;
    // AppWidgetManagerクラスの宣言
    private AppWidgetManager mAppWidgetManager;
    // ComponentNameクラスの宣言
    private ComponentName mComponentName;

    @Override
    public void onCreate() {
        // Runs once per service instance; onStartJob repeats the foreground call for each run.
        super.onCreate();

        // フォアグランドで実行
        call_startForeground();

        // AppWidgetManagerオブジェクトの取得
        mAppWidgetManager = AppWidgetManager.getInstance(this);

        // ComponentName情報の取得
        mComponentName = new ComponentName(this, wg_cl_gr_l_Provider.class);
        // RemoteViewsクラスの取得
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.wg_cl_gr_layout);

    }

    @Override
    public boolean onStartJob(JobParameters params) {

        // フォアグランド起動
        call_startForeground();

        // setComponent makes the broadcast explicit, which manifest-declared receivers need for
        // custom actions on Android 8 and later.
        Intent i = new Intent("net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_UPDATE");
        i.setComponent(new ComponentName(getApplicationContext(), wg_cl_gr_l_Provider.class));
        getApplicationContext().sendBroadcast(i);

        // フォアグランドでの実行をやめる
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing false leaves foreground state but keeps the notification shown.
            stopForeground(false);
        } else {
            stopService(i);
        }

        Log.v("wg_cl_gr_l_JobService", "wg_cl_gr_l_JobService seccessfully: ");

        // All work is done synchronously, so false tells the scheduler this run is already
        // finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped run is not retried, as there is no pending work to resume.
        return false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // フォアグランドの設定
    public void call_startForeground(){
        // Below Android 8 nothing is shown. Both calls use notification id 1, so a repeated call
        // reuses the same notification.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new NotificationHelper(getApplicationContext()).getNotification();
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
            startForeground(1,notificationBuilder.build());
        }

    }
}
