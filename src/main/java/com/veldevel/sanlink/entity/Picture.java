package com.veldevel.sanlink.entity;

/**
 * An image of the phone's gallery: display name, file path and size in bytes.
 */
public class Picture {
    private String name;
    private String path;
    private long size;

    public Picture(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }
}
