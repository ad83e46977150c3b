/*
 * Holds an int seq, an int type and a text string with getters and setters; seq is an int here,
 * unlike the long seq in MpsMessage.
 */
package com.veldevel.net;

public class ReceptionReply {
    int seq;
    String text;
    int type;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
