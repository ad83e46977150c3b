/*
 * Adds a numeric result code to the BasePacket framing. When isNeedParseeErrorMsg() is true,
 * parseBody reads the code as a 16-bit value through ByteBufferReader. writeBody sends the code
 * only when it is non-negative. toString appends the code to a prefix that the static initializer
 * builds once.
 */
package cn.jiguang.c;

import cn.jiguang.c.a.ByteBufferReader;

import java.nio.ByteBuffer;

/**
 * A packet whose body carries a numeric result code.
 */
public abstract class CodePacket extends BasePacket {
    private static final String toStringPrefix;

    /**
     * Public and writable because ByteBufferReader sets it to 10000 when a read on this packet
     * fails.
     */
    public int code;

    public CodePacket(int flag, int xid, long recipientId, long localId, int code, String seq) {
        super(false, flag, xid, recipientId, -1, localId);
        this.code = code;
    }

    public CodePacket(Object src, ByteBuffer b) {
        super(false, src, b);
    }

    public CodePacket(ByteBuffer b, byte[] rawbytes) {
        super(false, b, rawbytes);
    }

    @Override
    protected void parseBody() {
        if (this.isNeedParseeErrorMsg()) {
            // A failed read has readShort set code to 10000 and then return -1, so this assignment
            // leaves code at -1. A short is sign-extended, so wire values above 0x7FFF arrive
            // negative.
            this.code = ByteBufferReader.readShort(body, this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(toStringPrefix).append(this.code).append('}').toString();
    }

    @Override
    protected void writeBody() {
        // Negative codes, including the -1 left by a failed parse, add nothing to the body.
        if (this.code >= 0) {
            writeInt2(this.code);
        }
    }

    static {
        // Builds toStringPrefix by XOR-ing each char with a key picked by its index modulo 5 from
        // a fixed five-char cycle, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int keyIndex = index;
                while (true) {
                    char ch = chars[index];
                    char key;
                    switch (keyIndex % 5) {
                    case 0:
                        key = '4';
                        break;
                    case 1:
                        key = '7';
                        break;
                    case 2:
                        key = '\001';
                        break;
                    case 3:
                        key = '{';
                        break;
                    default:
                        key = '\036';
                        break;
                    }
                    chars[index] = (char) (ch ^ key);
                    keyIndex++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = keyIndex;
            } while (length > index);
        }
        toStringPrefix = new String(chars).intern();
    }
}
