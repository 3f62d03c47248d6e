// Stand-in for Firebase Cloud Messaging on the device (not served by any registry): topic subscriptions, and delivery of the messages that the FCM send stand-in (backend.Backend) receives for this install's token or a subscribed topic to the app's messaging service.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
        backend.Backend.setFcmListener(this::deliver);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (this) {
            topics.add(topic);
        }
        // The topic name is stored unchecked and the task completes at once, while the real SDK
        // validates topic names and completes after the server subscription.
        return Tasks.forResult(null);
    }

    // A message for this install's token (or a subscribed topic) goes, on the main thread, to each
    // service that the manifest registers for com.google.firebase.MESSAGING_EVENT; other messages
    // are for other devices.
    private void deliver(String to, final Map<String, String> data) {
        boolean topic;
        synchronized (this) {
            topic = to != null && to.startsWith("/topics/") && topics.contains(to.substring("/topics/".length()));
        }
        if (to == null || !topic && !to.equals(FirebaseInstanceId.getInstance().getToken())) {
            return;
        }
        // For a token message getFrom() gives null here, while the real message gives the sender
        // ID.
        final String from = topic ? to : null;
        // Callbacks run on the main thread here, while the real service calls onMessageReceived on
        // a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Application app = application();
                Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                    try {
                        FirebaseMessagingService service = (FirebaseMessagingService)
                                Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                        attach.setAccessible(true);
                        attach.invoke(service, app);
                        service.onCreate();
                        service.onMessageReceived(new RemoteMessage(data, from));
                        service.onDestroy();
                    } catch (ReflectiveOperationException e) {
                        Log.e("FirebaseMessaging", "Can't start " + info.serviceInfo.name, e);
                    }
                }
            }
        });
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Test hook: the topics subscribed to so far.
    public synchronized Set<String> subscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}
