/*
 * Holds the fields of a robot's reply on top of the common chat fields, which it copies from a
 * BaseChat through the superclass constructor; each reply field stays null until its setter is
 * called.
 */
package com.veldevel.sanlink.entity.chat;

import com.veldevel.sanlink.app.main.message.chat.DuerMsg;
import com.veldevel.sanlink.entity.RobotReplyItems;

import java.util.List;

/**
 * A robot's spoken reply (message type 25): its reply type, the Duer (Baidu) result, a Xunfei
 * weather report, or a text, title, picture and link.
 */
public class RobotReplyChat extends BaseChat {
    /**
     * Kept as a plain string; this class gives it no fixed set of values.
     */
    private String replyType;
    private DuerMsg duerMsg;
    private XunfeiWeather xunfeiWeather;
    private String text;
    private String title;
    private String imgUrl;
    private String url;
    /**
     * Stored only through setList; the class has no getter for it.
     */
    private List<RobotReplyItems> list;

    /**
     * Copies the common fields through BaseChat's copy constructor, so the new chat has the same
     * room, sender, data and state, and no reply fields yet.
     */
    public RobotReplyChat(BaseChat chat) {
        super(chat);
    }

    public String getReplyType() {
        return replyType;
    }

    /**
     * Named setReplytype: code that pairs getters and setters by name sees this as property
     * replytype, apart from getReplyType's replyType.
     */
    public void setReplytype(String replyType) {
        this.replyType = replyType;
    }

    public DuerMsg getDuerMsg() {
        return duerMsg;
    }

    public void setDuerMsg(DuerMsg duerMsg) {
        this.duerMsg = duerMsg;
    }

    public XunfeiWeather getXunfeiWeather() {
        return xunfeiWeather;
    }

    public void setXunfeiWeather(XunfeiWeather xunfeiWeather) {
        this.xunfeiWeather = xunfeiWeather;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setList(List<RobotReplyItems> list) {
        this.list = list;
    }
}
