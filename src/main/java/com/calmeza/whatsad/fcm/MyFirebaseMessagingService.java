/*
 * Receives chat push messages and turns each one into either a system notification or an in-app
 * event. onNewToken stores a refreshed token in SharedPrefUtil and, if a user is logged in, under
 * presence/firebase_id/firebaseToken in the Realtime Database. onMessageReceived reads the data
 * keys written by FcmNotificationBuilder. While the chat activity is reported open, it posts a
 * PushNotificationEvent on EventBus. Otherwise, for a logged-in user only, sendNotification shows
 * a notification that opens Chat with sender and receiver swapped and raises the launcher badge
 * count kept in shared preferences.
 */
package com.calmeza.whatsad.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calmeza.whatsad.Chat;
import com.calmeza.whatsad.ChatModel.FirebaseChatMainApp;
import com.calmeza.whatsad.ChatModel.SharedPrefUtil;
import com.calmeza.whatsad.Globals;
import com.calmeza.whatsad.R;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "chat";
    /**
     * Starts at 0 and only grows while this service instance lives; sendNotification uses it to
     * replace the previous notification.
     */
    private int notificationId = 0;
    SharedPreferences loginPrefs;
    int badgeCount;
    String currentUserId;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Saved locally even when no user is logged in.
        new SharedPrefUtil(getApplicationContext()).saveString("firebaseToken",token);
        /* Read the logged in user's Firebase id from the Shared Preferences */
        SharedPreferences mPreferences = getApplicationContext().getSharedPreferences("Login", MODE_PRIVATE);

        String firebaseId = mPreferences.getString("firebase_id", "");
        // Before any login there is no user to store it under; Home stores it at login.
        if (!firebaseId.equalsIgnoreCase("")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("presence")
                    .child(firebaseId)
                    .child("firebaseToken").setValue(token);
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The login prefs are read only for data messages; "id" is a different key from the
            // firebase_id used in onNewToken.
            loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
            currentUserId = loginPrefs.getString("id", "");
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String title = remoteMessage.getData().get("title");
            String recievername = remoteMessage.getData().get("recievername");
            String senderid = remoteMessage.getData().get("senderid");
            String receiverid = remoteMessage.getData().get("recieverid");
            String message = remoteMessage.getData().get("text");
            // A missing value, or anything other than "true" in any case, gives false.
            boolean isbuyer = Boolean.parseBoolean(remoteMessage.getData().get("isbuyer"));
            String adid = remoteMessage.getData().get("adid");
            String adtitle = remoteMessage.getData().get("adtitle");
            String senderName = remoteMessage.getData().get("sendername");
            String senderFirebaseToken = remoteMessage.getData().get("fcm_token");
            if (!FirebaseChatMainApp.isChatActivityOpen()) {
                // With no logged-in id, the message is dropped without any notification.
                if(currentUserId!=null&&!currentUserId.equalsIgnoreCase("")) {
                    sendNotification(title, recievername, senderid, receiverid, message,isbuyer, adid,adtitle,senderName,senderFirebaseToken);
                }
            } else {
                EventBus.getDefault().post(new PushNotificationEvent(title, recievername, senderid, receiverid, message,isbuyer, adid,adtitle,senderName,senderFirebaseToken));
            }

        }

    }


    private void sendNotification(String title, String recievernam, String senderid, String receiverid, String message, boolean isbuyer, String adid, String adtitle, String sendername, String senderfirebaseToken) {
        // The incoming message is turned around for a reply: if A sent to B, the chat opens on B's
        // device with sender_uid B, receiver_uid A and the buyer flag flipped, since the roles
        // reverse.
        Intent intent = new Intent(this, Chat.class);
        intent.putExtra("RecieverName", sendername);
        intent.putExtra("sender_uid", receiverid);
        intent.putExtra("receiver_uid", senderid);
        // A global side effect: Globals.senderfirebaseid is overwritten with every notification
        // shown.
        Globals.senderfirebaseid = receiverid;
        intent.putExtra("isbuyer", !isbuyer);
        intent.putExtra("ad_room", adid);
        intent.putExtra("title", adtitle);
        intent.putExtra("SenderName", recievernam);
        intent.putExtra("firebaseToken", senderfirebaseToken);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A request code of its own per chat, so each notification opens its own chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (adid + senderid).hashCode() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notificationicon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating a channel whose id already exists
        // doesn't add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Cancels the notification this instance posted last, before moving the id on. For
        // example, the first message cancels 0 (nothing) and posts 1, and the second cancels 1 and
        // posts 2, so only the newest one stays visible.
        notificationManager.cancel(notificationId);
        notificationId++;
        // The badge total survives restarts through the "messagecount" pref, read, incremented and
        // written back on every notification.
        badgeCount = new SharedPrefUtil(getApplicationContext()).getInt("messagecount",0);
        badgeCount++;

        ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
        // Also attaches the count to the notification itself, for launchers that read the badge
        // from there.
        ShortcutBadger.applyNotification(getApplicationContext(), notificationBuilder.build(), badgeCount);

        new SharedPrefUtil(getApplicationContext()).saveInt("messagecount",badgeCount);

        // Posted under the incremented id, which the next call will cancel.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
