/*
 * Pairs a piece of text with an int position. Both fields are package-private and start as null
 * and 0.
 */
package com.veldevel.sanlink.app.main.life.visitor.add;

public class InputItem {
    String inputText;
    int position;

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
