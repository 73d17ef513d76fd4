package net.dalberen.calendar_01.calendar_01;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IntentService_file_del extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
