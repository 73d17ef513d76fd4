// Stand-in for the push-messaging client (not served here). subscribeToTopic keeps the topic
// names in memory only; no server is told.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns void; the real method returns a Task<Void>.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
