/*
 * Holds a path with int width, height and frame rate that can be set but not read back; values are
 * stored as given with no range checks.
 */
package com.veldevel.net;

public class Mp4FileInfo {
    int height;
    int width;
    int frameRate;
    String path;

    public void setPath(String path) {
        this.path = path;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
