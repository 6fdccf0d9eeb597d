package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's message: its data are the push intent's extras. */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<String, String>();

    RemoteMessage(Bundle extras) {
        // Every extra becomes data; FCM drops its reserved google.* keys.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            data.put(key, value != null ? value.toString() : null);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
