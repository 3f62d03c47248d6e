/*
 * Read-only holder for one conversation row: the ad's images and title, a name, a read flag kept
 * as text, the sender id, message and date, and the ad and conversation ids. There are no setters,
 * and each getter returns its field as it stands, so a value never filled comes back null.
 */
package com.calmeza.whatsad;

import java.util.List;

/**
 * One conversation row of My Chat.
 */
public class ChatItems {

    private List<String> image;
    private String title;
    private String name;
    private String is_read;
    private String sender_id;
    private String msg;
    private String date;
    private String ad_id;
    private String conversation_id;

    public List<String> getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getIs_read() {
        return is_read;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getConversation_id() {
        return conversation_id;
    }
}
