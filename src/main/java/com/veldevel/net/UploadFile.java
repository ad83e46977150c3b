/*
 * Upload request describing a file by name, destination uid, long size, file type and md5 string.
 * Of these, only fileName has a getter; the rest are set and left for code in this package or
 * reflection.
 */
package com.veldevel.net;

public class UploadFile {
    String fileName;
    int dst_uid;
    long fileSize;
    int fileType;
    String md5;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDst_uid(int dst_uid) {
        this.dst_uid = dst_uid;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
