/*
 * One chat message: sender and receiver ids, source and destination group ids, date and usec,
 * event type, an int and a string parameter, a byte payload, seq, encrypt and version. Everything
 * is set in the constructor and only type can change afterwards.
 */
package com.veldevel.net;

public class ChatMessage {
    byte[] data;
    int date;
    int dstGroupId;
    int evType;
    int fromId;
    int intParam;
    long seq;
    String stringParam;
    int toId;
    int type;
    int usec;
    int encrypt;
    int srcGroupId;
    int version;

    /**
     * Parameters come in a different order from the field list (fromId, usec, date, toId, and so
     * on), so callers must follow this order; swapping two int arguments still compiles.
     */
    public ChatMessage(int fromId, int usec, int date, int toId, int type, int encrypt,
                       int srcGroupId, int dstGroupId, int evType, int intParam, String stringParam,
                       byte[] data, long seq, int version) {
        this.fromId = fromId;
        this.usec = usec;
        this.date = date;
        this.toId = toId;
        this.type = type;
        this.encrypt = encrypt;
        this.srcGroupId = srcGroupId;
        this.dstGroupId = dstGroupId;
        this.evType = evType;
        this.intParam = intParam;
        this.stringParam = stringParam;
        // Stores the caller's array itself, so later writes to it, or to the array getData
        // returns, change this message.
        this.data = data;
        this.seq = seq;
        this.version = version;
    }

    public byte[] getData() {
        return data;
    }

    public int getDate() {
        return date;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    public int getEvType() {
        return evType;
    }

    public int getFromId() {
        return fromId;
    }

    public int getIntParam() {
        return intParam;
    }

    public long getSeq() {
        return seq;
    }

    public String getStringParam() {
        return stringParam;
    }

    public int getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    /**
     * The only setter; every other field is fixed once the message is built.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getUsec() {
        return usec;
    }
}
