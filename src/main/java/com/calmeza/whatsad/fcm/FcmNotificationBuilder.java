/*
 * Builds a chat push message as JSON and posts it to the Firebase Cloud Messaging send endpoint. A
 * caller gets an instance from initialize(), chains the setters to fill the fields, then calls
 * send(), which builds the body through getValidJsonBody() and enqueues an OkHttp POST that
 * carries the server key in the Authorization header. The message is addressed to
 * mReceiverFirebaseToken, and the chat fields are nested under a key chosen from
 * Globals.devicetype each time the body is built. The payload keys match the ones
 * MyFirebaseMessagingService.onMessageReceived reads, so renaming a key on one side breaks the
 * other.
 */
package com.calmeza.whatsad.fcm;

import android.util.Log;

import com.calmeza.whatsad.Globals;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationBuilder {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "FcmNotificationBuilder";
    private static final String SERVER_API_KEY = "YOUR_FCM_SERVER_KEY";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String AUTHORIZATION = "Authorization";
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";
    private static final String KEY_TO = "to";
    private static final String KEY_TITLE = "title";
    private static final String KEY_RECIEVER_NAME = "recievername";
    private static final String KEY_SENDER_ID = "senderid";
    private static final String KEY_RECIEVER_ID = "recieverid";
    private static final String KEY_TEXT = "text";
    private static final String KEY_ISBUYER = "isbuyer";
    private static final String KEY_AD_ID = "adid";
    private static final String KEY_AD_TITLE = "adtitle";
    private static final String KEY_SENDER_NAME = "sendername";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    // "data" for Android receivers and an unknown device type, "notification" otherwise
    private static String KEY_DATA;

    /**
     * Header value in the "key=" plus server key form that the send endpoint checks.
     */
    private static final String AUTH_KEY = "key=" + SERVER_API_KEY;
    private String mTitle;
    private String mRecievername;
    private String mSenderid;
    private String mRecieverid;
    private String mMessage;
    /**
     * Goes out as a JSON boolean, but data payload values arrive as strings, so the receiver turns
     * it back with Boolean.parseBoolean.
     */
    private boolean isbuyer;
    private String mAd_id;
    private String mAd_title;
    private String mSendername;
    private String mFirebaseToken;
    /**
     * The token the message is addressed to; mFirebaseToken instead travels inside the payload as
     * fcm_token and becomes the opened chat's firebaseToken extra on the receiving device.
     */
    private String mReceiverFirebaseToken;

    

    /**
     * Private, so instances only come from initialize().
     */
    private FcmNotificationBuilder() {
    }

    public static FcmNotificationBuilder initialize() {
        return new FcmNotificationBuilder();
    }

    /**
     * Every setter returns this for chaining; a field never set stays null, and org.json's put
     * with a null value leaves that key out, so the receiver's lookup for it returns null.
     */
    public FcmNotificationBuilder title(String title) {
        mTitle = title;
        return this;
    }
   public FcmNotificationBuilder recievername(String name) {
        mRecievername = name;
        return this;
    }

  public FcmNotificationBuilder senderid(String id) {
        mSenderid = id;
        return this;
    }
 public FcmNotificationBuilder recieverid(String receiverId) {
        mRecieverid = receiverId;
        return this;
    }

   public FcmNotificationBuilder message(String mes) {
        mMessage = mes;
        return this;
    }
public FcmNotificationBuilder isbuyer(boolean isBuyer) {
        isbuyer = isBuyer;
        return this;
    }
    public FcmNotificationBuilder ad_id(String ad_id) {
        mAd_id = ad_id;
        return this;
    }
    public FcmNotificationBuilder ad_title(String ad_title) {
        mAd_title = ad_title;
        return this;
    }

    public FcmNotificationBuilder sendername(String sendername) {
        mSendername = sendername;
        return this;
    }

    public FcmNotificationBuilder firebaseToken(String firebaseToken) {
        mFirebaseToken = firebaseToken;
        return this;
    }
    public FcmNotificationBuilder receiverFirebaseToken(String recieverFirebaseToken) {
        mReceiverFirebaseToken = recieverFirebaseToken;
        return this;
    }


    /**
     * Fire-and-forget: the method returns before the network call finishes and tells the caller
     * nothing about success or failure.
     */
    public void send() {
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(MEDIA_TYPE_JSON, getValidJsonBody().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException while building leaves requestBody null, and then nothing is sent.
        if (requestBody == null) {
            return;
        }

        Request request = new Request.Builder()
                .addHeader(CONTENT_TYPE, APPLICATION_JSON)
                .addHeader(AUTHORIZATION, AUTH_KEY)
                .url(FCM_URL)
                .post(requestBody)
                .build();

        // A new client is created for every send.
        OkHttpClient client = new OkHttpClient();
        // enqueue runs the call on an OkHttp background thread, so both callbacks run off the main
        // thread and only log.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onGetAllUsersFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole response body and closes it.
                Log.e(TAG, "onResponse: " + response.body().string());
            }
        });
    }

    /**
     * With a device type of "ios", for example, the result is {"to": receiver token,
     * "notification": {"title": ..., "text": ..., "isbuyer": false, ...}}.
     */
    private JSONObject getValidJsonBody() throws JSONException {
        JSONObject jsonObjectBody = new JSONObject();
        jsonObjectBody.put(KEY_TO, mReceiverFirebaseToken);
        // Reset on every call because KEY_DATA is static, and an earlier build may have left it
        // set to "notification".
        KEY_DATA = "data";
if(Globals.devicetype!=null) {
    // The comparison ignores case, so "Android" or "ANDROID" also selects "data".
    if (Globals.devicetype.toLowerCase().equalsIgnoreCase("android")) {
        KEY_DATA = "data";
    } else {
        KEY_DATA = "notification";
    }
}
        JSONObject jsonObjectData = new JSONObject();
        jsonObjectData.put(KEY_TITLE, mTitle);
        jsonObjectData.put(KEY_RECIEVER_NAME, mRecievername);
        jsonObjectData.put(KEY_SENDER_ID, mSenderid);
        jsonObjectData.put(KEY_RECIEVER_ID, mRecieverid);
        jsonObjectData.put(KEY_TEXT, mMessage);
        jsonObjectData.put(KEY_ISBUYER, isbuyer);
        jsonObjectData.put(KEY_AD_ID, mAd_id);
        jsonObjectData.put(KEY_AD_TITLE, mAd_title);
        jsonObjectData.put(KEY_SENDER_NAME, mSendername);
        jsonObjectData.put(KEY_FCM_TOKEN, mFirebaseToken);
        // The chat fields are attached last, under whichever key the device-type check picked.
        jsonObjectBody.put(KEY_DATA, jsonObjectData);

        return jsonObjectBody;
    }
}
