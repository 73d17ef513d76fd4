/*
 * Shows a toast from a started service. onCreate and each onStartCommand put the service in the
 * foreground with a notification on Android O and later. The "toast_msg" extra is shown if it is
 * non-empty, with "length_flg" choosing the duration. Afterwards the service leaves the foreground
 * on O and later, or stops itself on earlier versions.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

// Toast表示
public class Service_disp_toast_msg extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        call_startForeground();
    }

    // サービス開始処理
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundを呼ぶ
        call_startForeground();

        int length_flg = intent.getIntExtra("length_flg",0);
        String toast_msg = intent.getStringExtra("toast_msg");

        if (toast_msg!=null&&!(toast_msg.equals(""))) {

            // Only length_flg 1 selects the long duration.
            int LENGTH = Toast.LENGTH_SHORT;
            if(length_flg==1) {
                LENGTH = Toast.LENGTH_LONG;
            }
            Toast.makeText(getApplicationContext(), toast_msg, LENGTH).show();
        }

        // On O and later this method does not stop the service; only the foreground state ends and
        // the notification stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground状態を解除する（通知は残す）
            stopForeground(false);
        }else {
            // サービスを停止します
            stopService(intent);
        }

        return Service.START_NOT_STICKY;
    }

    public void call_startForeground() {
        // 通知を表示する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notification_helper = new NotificationHelper(getApplicationContext());
            Notification.Builder builder = notification_helper.getNotification();
            // startForeground is given notification id 1 each time, so repeated starts update the
            // same notification instead of adding more.
            builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
            // startForeground()を呼び出して、通知を表示する
            startForeground(1, builder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
