// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging; the real
// one needs a configured FirebaseApp and Google's servers). Topic subscriptions are kept in this
// process; the host (tests, the start) reads them with subscribedTopics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** Host side: the topics this device is subscribed to. */
    public static List<String> subscribedTopics() {
        synchronized (topics) {
            return new ArrayList<>(topics);
        }
    }
}
