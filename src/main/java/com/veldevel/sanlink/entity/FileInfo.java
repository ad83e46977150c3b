package com.veldevel.sanlink.entity;

import com.veldevel.net.DownloadFile;
import com.veldevel.net.DownloadFileInfo;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A file that is uploaded or downloaded, kept under the request's sequence number until the reply comes: kind above 0 is the uid of the robot whose file it is.
 */
public class FileInfo {
    private int id;
    private int kind;
    private String path;
    private long fileId;
    private int type;
    private long resId;
    private String url;

    /** Marks an int that holds a file type (the fileType of the server's file requests). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    public FileInfo() {
    }

    public FileInfo(int kind, String path, long fileId, int type) {
        this.kind = kind;
        this.path = path;
        this.fileId = fileId;
        this.type = type;
    }

    /** The request for a plain download. */
    public DownloadFile getDownloadFile() {
        DownloadFile file = new DownloadFile();
        file.setDst_uid(kind);
        file.setFileId(fileId);
        file.setFileType(type);
        return file;
    }

    /** The request for a file of the robot whose uid is kind. */
    public DownloadFileInfo getDownloadFileInfo() {
        DownloadFileInfo file = new DownloadFileInfo();
        file.setDevUid(kind);
        file.setFileId(fileId);
        file.setFileType(type);
        return file;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getResId() {
        return resId;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
