package com.veldevel.net;

/**
 * A download request: the file id on the server, its type and the uid whose file it is.
 */
public class DownloadFile {
    int dst_uid;
    long fileId;
    int fileType;

    public void setDst_uid(int dst_uid) {
        this.dst_uid = dst_uid;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
