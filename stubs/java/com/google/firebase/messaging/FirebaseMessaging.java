// Stand-in for Firebase Messaging: topic subscriptions are only kept in memory (TOPICS, readable by tests).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    public static final Set<String> TOPICS = Collections.synchronizedSet(new LinkedHashSet<String>());

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Any topic name is kept here; Firebase rejects names that are not valid topic names.
     */
    public void subscribeToTopic(String topic) {
        TOPICS.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        TOPICS.remove(topic);
    }
}
