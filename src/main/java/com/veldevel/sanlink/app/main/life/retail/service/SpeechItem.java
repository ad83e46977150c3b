/*
 * Holds one speech entry, a numeric id and its text, through plain getters and setters.
 */
package com.veldevel.sanlink.app.main.life.retail.service;

public class SpeechItem {
    int id;
    String speech;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }
}
