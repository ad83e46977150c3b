/*
 * A file chat made from a base chat by copying every base field. It adds five file fields that
 * start at 0 or null and are filled by their setters, each of which stores any value unchanged.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A file message.
 */
public class FileChat extends BaseChat {
    /**
     * fileId and fileSize are long, so values above Integer.MAX_VALUE (about 2 GiB as a byte
     * count) fit.
     */
    private long fileId;
    private String fileName;
    private long fileSize;
    private String md5;
    private String path;

    public FileChat(BaseChat chat) {
        super(chat);
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
}
