/*
 * Wraps ByteBuffer relative reads so that a read never throws. Each read method catches any
 * exception, logs the packet, the buffer state and the stack trace, and sets the packet's code to
 * 10000. It then returns a fallback value instead of the data: -1, null or 0. Relative reads that
 * fail leave the buffer position unchanged, so later reads start at the same offset. The
 * five-entry strings table, filled once by the static initializer, supplies the log tag and
 * message parts for logError.
 */
package cn.jiguang.c.a;

import cn.jiguang.c.CodePacket;
import cn.jiguang.e.Logger;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteBufferReader {
    private static final String[] strings;

    static {
        // Fills slots 0 through 4 in order. Each outer pass decodes the current chars one per
        // inner iteration, XOR-ing with a key chosen by index modulo 5. When index reaches len,
        // the result is interned and stored, and state advances from -1 up to 3. The table is
        // published to strings only after slot 4 is written.
        String[] strs = new String[5];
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
                            key = 'N';
                            break;
                        case 1:
                            key = 'd';
                            break;
                        case 2:
                            key = 'X';
                            break;
                        case 3:
                            key = 't';
                            break;
                        default:
                            key = 'g';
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
                            slot = 4;
                            str0 = "";
                            state = 3;
                            break;
                        case 3:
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

    /**
     * Reads four bytes in the buffer's byte order. A genuine value of -1 looks the same as a
     * failure, so callers should check packet.code.
     */
    public static int readInt(ByteBuffer src, CodePacket packet) {
        try {
            return src.getInt();
        } catch (BufferUnderflowException e) {
            // fillInStackTrace returns the same exception, so t is simply the caught throwable
            // with its trace refilled.
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (BufferOverflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (Exception e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        }

        // A null packet is allowed: the error is still logged, but no packet state is touched.
        if (packet != null) {
            packet.code = 10000;
        }
        return -1;
    }

    /**
     * On success it returns src itself, and dst is completely filled. On failure dst is not filled
     * and the method returns null.
     */
    public static ByteBuffer readBytes(ByteBuffer src, byte[] dst, CodePacket packet) {
        try {
            return src.get(dst);
        } catch (BufferUnderflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (BufferOverflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (Exception e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        }
        if (packet != null) {
            packet.code = 10000;
        }
        return null;
    }

    public static short readShort(ByteBuffer src, CodePacket packet) {
        try {
            return src.getShort();
        } catch (BufferUnderflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (BufferOverflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (Exception e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        }
        if (packet != null) {
            packet.code = 10000;
        }
        return -1;
    }

    /**
     * Boxed so that null can signal failure, since every byte value is valid data.
     */
    public static Byte readByte(ByteBuffer src, CodePacket packet) {
        try {
            return src.get();
        } catch (BufferUnderflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (BufferOverflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (Exception e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        }
        if (packet != null) {
            packet.code = 10000;
        }
        return null;
    }

    /**
     * Unlike readInt and readShort, the fallback here is 0, so a real zero and a failure can only
     * be told apart through packet.code.
     */
    public static long readLong(ByteBuffer src, CodePacket packet) {
        try {
            return src.getLong();
        } catch (BufferUnderflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (BufferOverflowException e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        } catch (Exception e) {
            Throwable t = e.fillInStackTrace();
            logError(t, packet, src);
        }
        if (packet != null) {
            packet.code = 10000;
        }
        return 0;
    }

    /**
     * The packet and buffer summary appears only when packet is non-null. Two error lines are
     * logged under the strings[4] tag: the summary, then the stack trace printed through the
     * desugar runtime's ThrowableExtension. Any exception thrown while printing the trace is
     * swallowed. The returned summary is ignored by every read method here.
     */
    private static String logError(Throwable t, CodePacket packet, ByteBuffer src) {
        StringBuilder sb = new StringBuilder();
        if (packet != null) {
            sb.append(packet.toString());
            // A null buffer is reported with the strings[2] placeholder instead of calling
            // toString on it.
            sb.append(new StringBuilder(strings[3]).append(src == null ? strings[2] : src.toString()).toString());
        }
        Logger.error(strings[4],
                new StringBuilder(strings[1]).append(sb.toString()).toString());
        try {
            StringWriter errorWriter = new StringWriter();
            ThrowableExtension.printStackTrace(t, new PrintWriter(errorWriter));
            String err = errorWriter.toString();
            Logger.error(strings[4], new StringBuilder(strings[0]).append(err).toString());
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
