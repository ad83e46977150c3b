/*
 * Read-only result holding one long file id.
 */
package com.veldevel.net;

public class UploadFileFihishiInfo {
    long fileId;

    public long getFileId() {
        return fileId;
    }
}
