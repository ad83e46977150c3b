/*
 * Holds a name, an int resource id and a text string through plain getters and setters, with no
 * validation and no defaults beyond null and 0.
 */
package com.veldevel.net;

public class Face {
    String name;
    int resId;
    String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
