// Stand-in for the push-messaging service base class (the messaging client needs an app
// configured with the maker's project keys, which can't be had). A plain Service that delivers
// no messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
