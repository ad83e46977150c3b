/*
 * Converts between Java values and big-endian byte arrays and length-prefixed strings. Strings are
 * framed as a 16-bit length followed by their bytes in the charset named by strings[2]. readString
 * and stringToBytes are mirror images of this framing. readString reads through ByteBufferReader
 * so failures mark the packet, while readPrefixedString turns any failure into null. The six-entry
 * strings table comes from the static initializer at the end of the class.
 */
package cn.jiguang.c.a;

import cn.jiguang.c.CodePacket;
import cn.jiguang.e.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteCodecUtil {
    /**
     * Reads the string from {@code b} at the current position. The underlying
     * bytes are interpreted using strings[2] encoding. First, a short is read. This short
     * denotes the number of bytes in the string. After that, bytes are consumed
     * by calling {@link ByteBufferReader#readBytes} with a buffer of the appropriate size.
     * <p>
     * <strong>Note:</strong> If the length read is negative,
     * {@code null} will be returned.
     *
     * @param b the buffer to read the string from.
     */
    public static String readString(ByteBuffer b, CodePacket packet) {
        short len = ByteBufferReader.readShort(b, packet);
        // Also catches a failed length read, because readShort returns -1 on error.
        if (len < 0) {
            Logger.warn(strings[1], strings[0]);
            return null;
        }

        byte[] bytes = new byte[len];
        ByteBufferReader.readBytes(b, bytes, packet);
        try {
            return new String(bytes, strings[2]);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String readPrefixedString(ByteBuffer b) {
        try {
            // The sign-extended length turns a prefix above 0x7FFF negative. The resulting
            // NegativeArraySizeException, like an underflow, is caught and yields null.
            int len = b.getShort();
            byte[] bytes = new byte[len];
            b.get(bytes);
            return new String(bytes, strings[2]);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static byte[] stringToBytes(String s) {
        // Null and empty strings both encode as a zero length with no data bytes.
        if (s == null || "".equals(s)) {
            return new byte[]{0, 0};
        }
        byte[] strData = null;
        try {
            strData = s.getBytes(strings[2]);
        } catch (UnsupportedEncodingException ignored) {
        }
        if (strData != null) {
            // The prefix is the encoded byte count, not the char count. For example, three data
            // bytes d0 d1 d2 give {0, 3, d0, d1, d2}.
            short strLen = (short) strData.length;
            byte[] target = new byte[strLen + 2];
            System.arraycopy(shortToBytes(strLen), 0, target, 0, 2);
            System.arraycopy(strData, 0, target, 2, strLen);
            return target;
        }
        return new byte[]{0, 0};
    }

    /**
     * Big-endian: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        return bytes;
    }

    public static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        // The shift sign-extends the short to int, but the byte cast keeps only the low 8 bits, so
        // 0x1234 gives {0x12, 0x34}.
        bytes[0] = (byte) (value >>> 8);
        bytes[1] = (byte) value;
        return bytes;
    }

    public static byte[] bufferToBytes(ByteBuffer src) {
        try {
            // Copies from the current position to the limit, advancing src's position to its
            // limit.
            byte[] data = new byte[src.remaining()];
            src.asReadOnlyBuffer().flip();
            src.get(data);
            return data;
        } catch (NegativeArraySizeException e) {
            Logger.warn(strings[1], strings[5]);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] remainingToBytes(ByteBuffer src) {
        try {
            // Takes the bytes between position and limit and consumes them from src.
            byte[] data = new byte[src.remaining()];
            src.get(data);
            return data;
        } catch (NegativeArraySizeException e) {
            Logger.warn(strings[1], strings[4]);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes value big-endian into bytes[pos..pos+3]. arraycopy throws if fewer than four bytes
     * remain after pos.
     */
    public static void copyInt(byte[] bytes, int value, int pos) {
        byte[] intBytes = intToBytes(value);
        System.arraycopy(intBytes, 0, bytes, pos, 4);
    }

    public static void copyString(byte[] bytes, String value, int pos) {
        // Uses the platform default charset, not strings[2], and writes no length prefix.
        byte[] valueBytes = value.getBytes();
        System.arraycopy(valueBytes, 0, bytes, pos, valueBytes.length);
    }

    private static final String[] strings;

    static {
        // Same slot-filling state machine as in ByteBufferReader, but with a different five-char
        // XOR cycle and one more step, filling slots 0 through 5. strings is assigned only after
        // the last slot is stored.
        String[] strs = new String[6];
        String str0 = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = str0.toCharArray();
            int len = chars.length;
            int index;
            int pending;
            if (len <= 1) {
                index = 0;
                pending = 1;
            } else {
                index = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = index;
                    while (true) {
                        char ch = chars[index];
                        char key;
                        switch (keyIndex % 5) {
                        case 0:
                            key = '<';
                            break;
                        case 1:
                            key = 'U';
                            break;
                        case 2:
                            key = ',';
                            break;
                        case 3:
                            key = '(';
                            break;
                        default:
                            key = '\016';
                            break;
                        }
                        chars[index] = (char) (ch ^ key);
                        keyIndex++;
                        if (len != 0) {
                            break;
                        }
                        index = len;
                    }
                    index = keyIndex;
                    pending = 0;
                    continue;
                }
                if (len <= index) {
                    String intern = new String(chars).intern();
                    switch (state) {
                        case 0:
                            strs[slot] = intern;
                            str0 = "";
                            slot = 2;
                            state = 1;
                            break;
                        case 1:
                            strs[slot] = intern;
                            str0 = "";
                            state = 2;
                            slot = 3;
                            break;
                        case 2:
                            strs[slot] = intern;
                            str0 = "";
                            state = 3;
                            slot = 4;
                            break;
                        case 3:
                            strs[slot] = intern;
                            str0 = "";
                            slot = 5;
                            state = 4;
                            break;
                        case 4:
                            strs[slot] = intern;
                            strings = strs;
                            break decode;
                        default:
                            strs[slot] = intern;
                            str0 = "";
                            state = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }
}
