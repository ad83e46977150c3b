/*
 * Carries a short video's file and its thumbnail on top of the common chat fields, which it copies
 * from a BaseChat. Each value is set through its setter and starts as zero or null.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A short video message: the video and its thumbnail picture.
 */
public class VideoChat extends BaseChat {
    /**
     * Ids are longs and stay 0 until set.
     */
    private long videoId;
    private String videoName;
    private String videoPath;
    private long thumbId;
    private String thumbPath;
    private long fileSize;
    /**
     * Kept as a string; nothing here computes or checks it against the file.
     */
    private String md5;
    /**
     * Width and height each stay 0 until set.
     */
    private int width;
    private int height;
    /**
     * Whole seconds, as SessionDBManager.getSessionDesc reads it: it splits the value into minutes
     * and seconds, so 75 shows as 01:15.
     */
    private int duration;

    public VideoChat(BaseChat chat) {
        super(chat);
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getThumbId() {
        return thumbId;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
