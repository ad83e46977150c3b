/*
 * Holds a file entry as a name, a path, a numeric type and a uid, set and read through plain
 * accessors. It is not java.io.File, despite sharing that simple name.
 */
package com.veldevel.sanlink.app.main.life.trumpet.util;

public class File {
    String name;
    String path;
    int type;
    int uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
