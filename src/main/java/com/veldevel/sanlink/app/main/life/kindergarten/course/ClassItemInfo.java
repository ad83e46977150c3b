/*
 * A plain holder for one item of a chapter, with one getter and setter per field and no checks.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

/**
 * One item of a course chapter: text, title and media url by type.
 */
public class ClassItemInfo {
    private int itemId;
    /**
     * An int with no range check here; a reader picks which of title, text and mediaUrl to use
     * from it, and the unused ones may stay null.
     */
    private int type;
    private String title;
    private String text;
    private String mediaUrl;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
