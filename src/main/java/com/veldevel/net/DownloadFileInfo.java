package com.veldevel.net;

/**
 * A download request: the file id on the server, its type and the uid whose file it is.
 */
public class DownloadFileInfo {
    int devUid;
    long fileId;
    int fileType;

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
