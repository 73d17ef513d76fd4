/*
 * Subscribes the device to a language push topic through the static messaging client.
 */
package net.dalberen.calendar_01.calendar_01;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's push-message service. set_lang is called on a plain new instance (no Context), so it
 * only uses the static messaging client.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Subscribes to the push topic of the language id (option 9 values, "0" = default).
     */
    public void set_lang(String lang) {
        // The topic name is lang_ plus the id text, e.g. id "1" gives lang_1.
        FirebaseMessaging.getInstance().subscribeToTopic("lang_" + lang);
    }
}
