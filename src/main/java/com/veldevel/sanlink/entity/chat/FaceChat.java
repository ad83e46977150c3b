/*
 * A face sticker chat made from a base chat, adding an int resId and two strings, text and
 * showText; resId starts at 0 and the strings at null until they are set.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A face sticker message: data holds the face name, resId its picture.
 */
public class FaceChat extends BaseChat {
    private int resId;
    private String text;
    private String showText;

    public FaceChat(BaseChat chat) {
        super(chat);
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
