/*
 * Holds string data, date and usec, source and destination uids and group ids, type, version, an
 * encrypt value and a seq through getters. type is the only field that also has a setter.
 */
package com.veldevel.net;

public class MpsMessage {
    String data;
    int date;
    int dstGroupId;
    int dstUid;
    int encrypt;
    /**
     * seq is the only long field here; every other number is an int.
     */
    long seq;
    int srcGroupId;
    int srcUid;
    int type;
    int usec;
    int version;

    public String getData() {
        return data;
    }

    public int getDate() {
        return date;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    public int getDstUid() {
        return dstUid;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public long getSeq() {
        return seq;
    }

    public int getSrcGroupId() {
        return srcGroupId;
    }

    public int getSrcUid() {
        return srcUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUsec() {
        return usec;
    }

    public int getVersion() {
        return version;
    }
}
