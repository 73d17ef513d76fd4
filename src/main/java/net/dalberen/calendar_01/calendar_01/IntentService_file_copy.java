package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.content.Intent;

// Service_file_copy as a foreground service (started with startForegroundService on API 26 and up)
public class IntentService_file_copy extends Service_file_copy {

    IntentService_fg fg = new IntentService_fg(this);

    @Override
    public void onCreate() {
        super.onCreate();
        fg.call_startForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fg.start(intent, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    // Service_file_copy ends each start with stopService(intent)
    @Override
    public boolean stopService(Intent intent) {
        return fg.done(intent);
    }

    // Service_file_copy stops a start whose cp_file returns false too; done(intent) then does nothing.
    @Override
    public boolean cp_file(Intent intent, String moto_file_nm, String saki_file_nm,
                           String moto_dir, String saki_dir, Context mContext) {
        boolean rt = super.cp_file(intent, moto_file_nm, saki_file_nm, moto_dir, saki_dir, mContext);
        if (!rt) {
            fg.done(intent);
        }
        return rt;
    }
}
