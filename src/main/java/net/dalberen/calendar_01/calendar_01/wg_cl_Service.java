/*
 * Backs the widget's list: onGetViewFactory returns a wg_Factory built from the binding intent,
 * with wg_mode_flg set to 1. On Android O and later, onCreate and onStartCommand put the service
 * in the foreground with a notification from NotificationHelper. onDestroy leaves the foreground
 * state without removing that notification.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * services
 */

public class wg_cl_Service extends RemoteViewsService {
        private Intent intent = null;

        @Override
        public void onCreate() {
                super.onCreate();
                call_startForeground();
        }

        @Override
        public int onStartCommand(Intent intent, int flag, int startId) {
                this.intent = intent;
                call_startForeground();
                return super.onStartCommand(intent, flag, startId);
        }

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
                this.intent = intent;

                wg_Factory wgFactory = new wg_Factory(this.getApplicationContext(), intent);
                // The mode value is set after construction and before the factory is returned to
                // the system.
                wgFactory.wg_mode_flg = 1;

                return wgFactory;
        }

        @Override
        public void onDestroy() {
                // Passing false leaves the notification posted while the service leaves the
                // foreground state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //フォアグラウンド状態を解除
                        stopForeground(false);
                }
        }

        //Oreo以上ではフォアグラウンドサービスとして開始する
        public void call_startForeground() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper helper = new NotificationHelper(getApplicationContext());
                        Notification.Builder builder = helper.getNotification();

                        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                                .setContentTitle(getString(R.string.app_svc_title))
                                .setContentText(getString(R.string.app_svc_con));
                        // Notification id 1 is also used by wg_cl_gr_JobService, so both services
                        // post to the same notification slot.
                        startForeground(1, builder.build());
                }
        }
}
