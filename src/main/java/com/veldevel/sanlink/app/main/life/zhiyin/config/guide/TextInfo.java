/*
 * Carries one text entry, made of an integer id, the text_speech string and an integer type,
 * through plain accessors with no checks and no defaults beyond Java's zero and null.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide;

public class TextInfo {
    int id;
    String text_speech;
    int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText_speech() {
        return text_speech;
    }

    public void setText_speech(String text_speech) {
        this.text_speech = text_speech;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
