/*
 * A voice-assistant card built on top of a stored chat. The constructor takes over every base
 * field from the given chat, and the five card fields start null until their setters fill them.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A card message (title, text, picture and link) from the voice assistant.
 */
public class DumiChat extends BaseChat {
    private String title;
    private String desc;
    private String imageUrl;
    private String link;
    private String origin;

    public DumiChat(BaseChat chat) {
        // Shares the source chat's UserInfo and GroupChatInfo objects rather than duplicating
        // them.
        super(chat);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
