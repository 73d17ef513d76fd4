/*
 * Turns Service_file_mv into a foreground service: creation and every start are reported to an
 * IntentService_fg helper first, and each stopService the base makes is answered by that helper
 * alone.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Intent;

// Service_file_mv as a foreground service (started with startForegroundService on API 26 and up)
public class IntentService_file_mv extends Service_file_mv {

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

    // Service_file_mv ends each start with stopService(intent)
    @Override
    public boolean stopService(Intent intent) {
        return fg.done(intent);
    }
}
