/*
 * Stand-in for the JPush SDK's packet base class (cn.jiguang.c.BasePacket, not served) that the
 * tree's CodePacket extends: a packet built from its head fields or read from a buffer, with a
 * body that the subclass parses or writes.
 */
package cn.jiguang.c;

import java.nio.ByteBuffer;

public abstract class BasePacket {
    protected final boolean isRequest;
    protected int flag;
    protected int xid;
    protected long recipientId;
    protected int command;
    protected long localId;
    protected ByteBuffer body;
    private final ByteBuffer out = ByteBuffer.allocate(8192);

    protected BasePacket(boolean isRequest, int flag, int xid, long recipientId, int command, long localId) {
        this.isRequest = isRequest;
        this.flag = flag;
        this.xid = xid;
        this.recipientId = recipientId;
        this.command = command;
        this.localId = localId;
    }

    protected BasePacket(boolean isRequest, Object src, ByteBuffer b) {
        this.isRequest = isRequest;
        this.body = b;
        parseBody();
    }

    protected BasePacket(boolean isRequest, ByteBuffer b, byte[] rawbytes) {
        this.isRequest = isRequest;
        this.body = b != null ? b : ByteBuffer.wrap(rawbytes);
        parseBody();
    }

    /** A reply's body starts with its result code; a request's does not. */
    protected boolean isNeedParseeErrorMsg() {
        return !isRequest;
    }

    protected abstract void parseBody();

    protected abstract void writeBody();

    protected void writeInt2(int value) {
        out.putShort((short) value);
    }

    /** The written body. */
    public byte[] getBody() {
        out.clear();
        writeBody();
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }
}
