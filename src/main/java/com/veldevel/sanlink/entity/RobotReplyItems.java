/*
 * Four text fields filled one by one through setters; the class declares no getter or constructor,
 * and each setter stores its value unchanged, null included.
 */
package com.veldevel.sanlink.entity;

/**
 * One entry (news or movie) of a robot's reply.
 */
public class RobotReplyItems {
    private String url;
    private String title;
    private String summary;
    private String image;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
