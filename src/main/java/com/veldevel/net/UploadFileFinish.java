/*
 * Write-only request sent when an upload ends, with a cancel flag, file type, md5 string and
 * request id.
 */
package com.veldevel.net;

public class UploadFileFinish {
    int cancelFlag;
    int fileType;
    String md5;
    String req_id;

    public void setCancelFlag(int cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }
}
