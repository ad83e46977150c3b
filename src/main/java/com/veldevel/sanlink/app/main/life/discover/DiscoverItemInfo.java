/*
 * A plain data holder for one discover article: each field has one getter and one setter that read
 * or write it with no checks or conversion, so any value, null included, is kept exactly as given.
 */
package com.veldevel.sanlink.app.main.life.discover;

/**
 * An article of the discover list as the server lists it, and its position in the list.
 */
public class DiscoverItemInfo {
    /**
     * Stays 0 until set; this class does not tell a default 0 apart from a real id.
     */
    private int id;
    /**
     * Kept apart from id and not kept in step with the list by this class, so whoever reorders or
     * filters the list must set it again.
     */
    private int position;
    private String author;
    /**
     * Both times are kept as text, so there is no parsing or time-zone handling here; compare or
     * format them where they are used.
     */
    private String createTime;
    private String updateTime;
    private String desc;
    /**
     * The accessors keep the underscore spelling, getPreview_img and setPreview_img, so renaming
     * the field means renaming both.
     */
    private String preview_img;
    /**
     * The read and support counts are held as strings, not numbers; arithmetic on them needs
     * parsing first, and a null or non-numeric value would fail there.
     */
    private String readNum;
    private String supportNum;
    private String type;
    private String topic;
    /**
     * Like preview_img, these underscore names carry over into their accessors, such as
     * getTopic_sec and setTopic_size.
     */
    private String topic_sec;
    private String topic_size;
    private String memo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPreview_img() {
        return preview_img;
    }

    public void setPreview_img(String preview_img) {
        this.preview_img = preview_img;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(String supportNum) {
        this.supportNum = supportNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic_sec() {
        return topic_sec;
    }

    public void setTopic_sec(String topic_sec) {
        this.topic_sec = topic_sec;
    }

    public String getTopic_size() {
        return topic_size;
    }

    public void setTopic_size(String topic_size) {
        this.topic_size = topic_size;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
