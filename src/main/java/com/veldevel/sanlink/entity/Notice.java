/*
 * A plain record of one notice: sixteen private fields, each with a getter and a setter that store
 * and return the value unchanged, with no checks and no other logic. The class declares no
 * constructor, so code builds an entry with the implicit no-argument one and fills it field by
 * field. Anything not set keeps its Java default of 0, null or false.
 */
package com.veldevel.sanlink.entity;

/**
 * An entry of the notice centre as the notice table holds it.
 */
public class Notice {
    private int id;
    private int fromId;
    private int toId;
    private int devId;
    private int msgId;
    /**
     * The only id held as a long; the other ids are int, so a value past Integer.MAX_VALUE fits
     * here but not in them.
     */
    private long avatarId;
    private String title;
    private String desc;
    /**
     * Both dates are plain long numbers: the class fixes no unit or time zone and does not keep
     * updateDate at or after createDate.
     */
    private long createDate;
    private long updateDate;
    private String userType;
    private int type;
    private int state;
    private int permission;
    private int position;
    /**
     * False on a new Notice, so an entry counts as unread until setRead(true) is called.
     */
    private boolean read;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
