/*
 * Gathers the string keys the chat code refers to by name, such as users, presence, Chats, sender
 * and receiver ids and names, token, buyer flag and extra data. Each literal is written once here,
 * and any change to a value changes the key that is matched.
 */
package com.calmeza.whatsad.ChatModel;

public class Constants {
    public static final String ARG_USERS = "users";
    public static final String ARG_PRESENCE = "presence";
    public static final String ARG_BUYER_ROOM = "buyer_room";
    public static final String ARG_AD_ROOM = "ad_room";
    public static final String ARG_CHAT_ROOM = "Chats";
    public static final String ARG_SENDER_UID = "sender_uid";
    public static final String ARG_RECEIVER_UID = "receiver_uid";
    public static final String ARG_RECEIVER = "receiver";

    public static final String ARG_FIREBASE_TOKEN = "firebaseToken";
    public static final String ARG_IS_BUYER = "isbuyer";

    public static final String ARG_SENDER_NAME = "SenderName";

    public static final String ARG_RECEIVER_NAME = "RecieverName";
    public static final String ARG_AD_TITLE="title";

    public static final String ARG_UID = "uid";

    public static final String EXTRA_DATA = "extraData";

}
