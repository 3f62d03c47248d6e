// Stand-in for Firebase Instance ID (not served by any registry): one random token per process, standing for this install's token; the install starts receiving messages (FirebaseMessaging) when it is made.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Each process gets a new token here, while real Instance ID tokens persist across restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
            FirebaseMessaging.getInstance();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
