/*
 * Read-only upload answer: an exist flag, a long file id, the file's md5, its type, the request id
 * and an upload URL string.
 */
package com.veldevel.net;

public class UploadFileResultInfo {
    int exist;
    long fileIds;
    String fileMd5;
    int fileType;
    String req_id;
    String uploadUrl;

    public int getExist() {
        return exist;
    }

    public long getFileIds() {
        return fileIds;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getFileType() {
        return fileType;
    }

    public String getReq_id() {
        return req_id;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
