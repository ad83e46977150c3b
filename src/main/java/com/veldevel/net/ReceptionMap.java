/*
 * Holds one indexed entry with a description and a boolean isTitle flag, each read and written
 * through plain accessors; the boolean getter is named getIsTitle.
 */
package com.veldevel.net;

public class ReceptionMap {
    int index;
    String description;
    boolean isTitle;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
