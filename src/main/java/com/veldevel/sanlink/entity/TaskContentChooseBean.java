/*
 * Holds one choosable task-content item: its text, list position, id, type, mode and checked
 * state. All of these are public mutable fields, and the constructor sets them in the order of its
 * parameters.
 */
package com.veldevel.sanlink.entity;

public class TaskContentChooseBean {
    public String mContent;
    public int mPosition;
    public int mId;
    public int mType;
    public int mMode;
    public boolean mIsChecked;

    public TaskContentChooseBean(String mContent, int mPosition, int mId, int mType, int mMode, boolean mIsChecked) {
        this.mContent = mContent;
        this.mPosition = mPosition;
        this.mId = mId;
        this.mType = mType;
        this.mMode = mMode;
        this.mIsChecked = mIsChecked;
    }
}
