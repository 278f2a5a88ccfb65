// Stand-in for the unavailable Firebase Cloud Messaging library, written from its callers
// (MyFirebaseMessagingService) only.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message: the string extras of the delivering Intent form its data map.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /**
     * Every string extra, "from" included, lands in this map; the library's getData leaves out
     * reserved keys such as "from".
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The sender id, sent as the "from" extra; null when absent.
     */
    public String getFrom() {
        return data.get("from");
    }

    /**
     * Data-only messages carry no notification part, so this is always null.
     */
    public Notification getNotification() {
        return null;
    }

    /**
     * Notification part of a message; never built by this stand-in.
     */
    public static class Notification {
        public String getBody() {
            return null;
        }
    }
}
