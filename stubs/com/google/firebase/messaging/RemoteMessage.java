// Stand-in for Firebase Cloud Messaging's message (not served by any registry): the data map and the sender.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String from;

    public RemoteMessage(Map<String, String> data, String from) {
        this.data = new HashMap<>(data);
        this.from = from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
