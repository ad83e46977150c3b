/*
 * Adds a text body to the common chat fields; it can be built empty or as a copy of another
 * BaseChat.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A text message.
 */
public class TextChat extends BaseChat {
    private String text;

    public TextChat() {
    }

    public TextChat(BaseChat chat) {
        super(chat);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
