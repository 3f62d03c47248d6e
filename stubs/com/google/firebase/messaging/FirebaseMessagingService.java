// Stand-in for Firebase Cloud Messaging's service base class (not served by any registry): a plain Service whose callbacks do nothing until overridden.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    /**
     * Nothing here calls it, while the real SDK calls it when the token changes.
     */
    public void onNewToken(@NonNull String token) {
    }

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
