/*
 * Carries one chat push from the point where it is received to an open chat screen. It is
 * immutable: all ten values are set once in the constructor. Only the sender id, message, ad id
 * and sender name can be read back. The other values are stored but have no getters.
 */
package com.calmeza.whatsad.fcm;

/**
 * A chat push that arrived while a chat screen is open.
 */
public class PushNotificationEvent {

    private final String title;
    private final String recievername;
    private final String senderid;
    private final String receiverid;
    private final String message;
    private final boolean isbuyer;
    private final String adid;
    private final String adtitle;
    private final String senderName;
    private final String senderFirebaseToken;

    /**
     * Eight of the ten arguments are Strings in a row, so swapping any two still compiles and
     * silently moves values between fields.
     */
    public PushNotificationEvent(String title, String recievername, String senderid, String receiverid, String message,
                                 boolean isbuyer, String adid, String adtitle, String senderName, String senderFirebaseToken) {
        this.title = title;
        this.recievername = recievername;
        this.senderid = senderid;
        this.receiverid = receiverid;
        this.message = message;
        this.isbuyer = isbuyer;
        this.adid = adid;
        this.adtitle = adtitle;
        this.senderName = senderName;
        this.senderFirebaseToken = senderFirebaseToken;
    }

    public String getSenderid() {
        return senderid;
    }

    public String getMessage() {
        return message;
    }

    public String getAdid() {
        return adid;
    }

    public String getSenderName() {
        return senderName;
    }
}
