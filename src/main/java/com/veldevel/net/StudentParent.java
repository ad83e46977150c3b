package com.veldevel.net;

/**
 * A guardian of a student.
 */
public class StudentParent {
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
