/*
 * Stand-in for the Phoenix picker's MediaEntity (com.guoxiaoxing.phoenix.core.model), which no
 * registry serves: one picked picture or video.
 */
package com.guoxiaoxing.phoenix.core.model;

public class MediaEntity {

    private final String localPath;
    private final long size;

    public MediaEntity(String localPath, long size) {
        this.localPath = localPath;
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }
}
