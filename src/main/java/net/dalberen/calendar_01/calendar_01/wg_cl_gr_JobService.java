/*
 * Periodic job that refreshes the "gr" calendar widget. Each run sends the WG_CL_GR_UPDATE
 * broadcast directly to wg_cl_gr_Provider, which does the redraw, and then leaves the foreground
 * state on O and later. onStartJob returns false, so each run counts as finished at once, and the
 * next run comes from the job's own schedule. On O and later, onCreate and every run call
 * call_startForeground, which posts the service notification through NotificationHelper.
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

public class wg_cl_gr_JobService extends JobService  {
        private AppWidgetManager mAppWidgetManager;
        private ComponentName mComponentName;
        private RemoteViews mRemoteViews;

        @Override
        public void onCreate() {
                super.onCreate();
                call_startForeground();

                mAppWidgetManager = AppWidgetManager.getInstance(this);
                mComponentName = new ComponentName(this, wg_cl_gr_Provider.class);
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.wg_cl_gr_layout);
        }

        @Override
        public int onStartCommand(Intent intent, int flag, int startId) {
                return super.onStartCommand(intent, flag, startId);
        }

        @Override
        public boolean onStartJob(JobParameters params) {
                call_startForeground();

                // The action is given as a literal string, so it must match exactly what
                // wg_cl_gr_Provider checks for.
                Intent intent = new Intent("net.dalberen.calendar_01.calendar_01.WG_CL_GR_UPDATE");
                // An explicit component makes the broadcast go straight to that provider, which
                // newer Android versions require for broadcasts to manifest receivers.
                intent.setComponent(new ComponentName(getApplicationContext(), wg_cl_gr_Provider.class));
                getApplicationContext().sendBroadcast(intent);

                // Passing false leaves the notification shown while the service leaves the
                // foreground state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //フォアグラウンド状態を解除
                        stopForeground(false);
                }
                else {
                        stopService(intent);
                }

                Log.v("wg_cl_gr_JobService", "wg_cl_gr_Provider seccessfully: ");

                // Returning false tells JobScheduler the work finished inside this call, so no
                // jobFinished call is needed.
                return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
                // Returning false asks JobScheduler not to retry a run that was stopped early.
                return false;
        }

        //Oreo以上ではフォアグラウンドサービスとして開始する
        public void call_startForeground() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper helper = new NotificationHelper(getApplicationContext());
                        Notification.Builder builder = helper.getNotification();

                        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                                .setContentTitle(getString(R.string.app_svc_title))
                                .setContentText(getString(R.string.app_svc_con));
                        // Notification id 1 is shared with wg_cl_Service, so both post to one
                        // notification slot.
                        startForeground(1, builder.build());
                }
        }
}
