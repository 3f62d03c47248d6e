/*
 * Plain message holder, filled field by field by ChatFragment's room listener; getText returns
 * message and getImageUrl returns imageUrl.
 */
package com.calmeza.whatsad.ChatModel;

/**
 * One chat message: text, or an image when message is null.
 */
public class ChatModel {

    public String senderUid;
    public String message;
    public String imageUrl;

    public String getText() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
