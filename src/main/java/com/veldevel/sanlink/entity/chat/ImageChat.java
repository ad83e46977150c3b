/*
 * A picture chat made from a base chat by copying every base field, with eight picture fields on
 * top, each set through its own setter with no checks. Numbers start at 0, strings at null and
 * thumbnail at false until they are set.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A picture message.
 */
public class ImageChat extends BaseChat {
    private long fileId;
    private long fileSize;
    private String md5;
    private String name;
    private String path;
    /**
     * Width and height are plain ints with no unit or range enforced here, and both stay 0 until
     * set.
     */
    private int width;
    private int height;
    /**
     * False on a new ImageChat until setThumbnail(true) is called.
     */
    private boolean thumbnail;

    public ImageChat(BaseChat chat) {
        super(chat);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
