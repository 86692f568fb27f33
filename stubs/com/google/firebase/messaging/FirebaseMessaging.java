// Stands in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): the
// registration token and the topic subscriptions are kept on the device; no message arrives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();
    private String token;
    private boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // Unlike the real SDK, which gets its registration token from the FCM server, this
            // returns a random UUID that lasts only for this process.
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    public synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
