package com.veldevel.sanlink.app.main.life.inventory.data.setting;

/**
 * A speech text of the inventory service settings and its id.
 */
public class SpeechTextItem {
    private int id;
    private String speechText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpeechText() {
        return speechText;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }
}
