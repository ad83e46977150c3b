/*
 * A voice chat made from a base chat, adding file fields and a duration that can be set from
 * either an int or a long.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A voice message; ChatManager reads its fields from the JSON in data.
 */
public class RecordChat extends BaseChat {
    private long fileId;
    private long fileSize;
    private String md5;
    private String path;
    private int duration;

    public RecordChat(BaseChat chat) {
        super(chat);
    }

    public void setDuration(long duration) {
        // The cast keeps the low 32 bits, so a long within the int range is stored exactly; both
        // setDuration overloads write the same int field.
        this.duration = (int) duration;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
