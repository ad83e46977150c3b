/*
 * Builds a byte array by appending big-endian unsigned values into a buffer that grows as needed.
 * size is both the count of written bytes and the next write index. The ensureCapacity calls
 * before each append keep that index inside the buffer. The *At methods overwrite bytes already
 * written, for example to fill in a length once the following data is known. toByteArray then
 * returns just the written prefix.
 */
package cn.jiguang.c.a;

import java.math.BigInteger;

/**
 * Allows writing of data into arbitrary sequence of bytes.
 *
 */
public class ByteWriter {
    /**
     * Capacity may exceed size, and bytes at or past size are never part of the output.
     */
    private byte[] buffer;
    private int size;
    private int mark;
    private static final BigInteger UNSIGNED_LONG_LIMIT; // 2^64

    /**
     * Create a new {@link ByteWriter} with the default length: 32 bytes
     */
    public ByteWriter() {
        this(32);
    }

    /**
     * Create a new {@link ByteWriter} with the given length
     */
    public ByteWriter(int length) {
        // A negative length throws NegativeArraySizeException, while zero is accepted and grown on
        // the first write.
        buffer = new byte[length];
        size = 0;
        mark = -1;
    }

    /**
     * Doubles the capacity, or grows to exactly size + cap if doubling is not enough. For example,
     * length 32, size 30, cap 8 grows to 64, while length 4, size 4, cap 100 grows to 104.
     */
    private void ensureCapacity(int cap) {
        int free = buffer.length - size;
        if (free >= cap)
            return;

        int grow = buffer.length * 2;
        if (grow < size + cap) grow = size + cap;

        byte[] newb = new byte[grow];
        System.arraycopy(buffer, 0, newb, 0, size);
        buffer = newb;
    }

    /**
     * Rejects negative values and values greater than 1L << bits. For bits 16 the bound is 65536.
     */
    private static void checkRange(long val, int bits) {
        long max = 1L << bits;
        if (val < 0 || val > max)
            throw new IllegalArgumentException(val + strings[1] + bits + strings[2] + max);
    }

    public int getSize() {
        return size;
    }

    /**
     * Write a {@code UInt8} value.
     * @throws IllegalArgumentException if the value is out of range.
     */
    public void writeByte(int data) {
        checkRange(data, 8);
        ensureCapacity(1);
        // Masking keeps the low 8 bits of the int.
        buffer[size++] = (byte) (data & 0xff);
    }

    // at [i, i+1]
    public void writeShortAt(int data, int at) {
        // Only overwrites bytes already written and never changes size. With size 10, at 8 is
        // accepted and at 9 is rejected.
        checkRange(data, 16);
        if (at > size - 2)
            throw new IllegalArgumentException(strings[0]);
        buffer[at]     = (byte) ((data >>> 8) & 0xff);
        buffer[at + 1] = (byte) (data & 0xff);
    }

    /**
     * Write a {@code UInt32} value.
     * @throws IllegalArgumentException if the value is out of range.
     */
    public void writeInt(long data) {
        // Takes a long so that unsigned values up to 0xFFFFFFFF fit. 0xDEADBEEFL is written as DE
        // AD BE EF.
        checkRange(data, 32);
        ensureCapacity(4);
        buffer[size++] = (byte) ((data >>> 24) & 0xff);
        buffer[size++] = (byte) ((data >>> 16) & 0xff);
        buffer[size++] = (byte) ((data >>> 8) & 0xff);
        buffer[size++] = (byte) (data & 0xff);
    }

    // at [i, i+1, i+2, i+3]
    public void writeIntAt(long d, int at) {
        checkRange(d, 32);
        // The four target bytes must already be written, so at can be at most size - 4.
        if (at > size - 4)
            throw new IllegalArgumentException(strings[0]);
        buffer[at++] = (byte) ((d >>> 24) & 0xff);
        buffer[at++] = (byte) ((d >>> 16) & 0xff);
        buffer[at++] = (byte) ((d >>> 8) & 0xff);
        buffer[at++] = (byte) (d & 0xff);
    }

    public void writeVarBytes(byte[] data) {
        // The 2-byte length goes first. An array longer than the 16-bit range is rejected by
        // checkRange before any byte is appended.
        writeShort(data.length);
        writeBytes(data, 0, data.length);
    }

    /**
     * The parameter size shadows the field, so the cursor is this.size. off and size are checked
     * only by arraycopy.
     */
    public void writeBytes(byte[] data, int off, int size) {
        ensureCapacity(size);
        System.arraycopy(data, off, buffer, this.size, size);
        this.size += size;
    }

    public void writeShort(int data) {
        checkRange(data, 16);
        ensureCapacity(2);
        buffer[size++] = (byte) ((data >>> 8) & 0xff);
        buffer[size++] = (byte) (data & 0xff);
    }


    /**
     * No range check: any signed long is written as eight two's-complement bytes, so -1 becomes
     * eight 0xFF bytes.
     */
    public void writeLong(long l) {
        ensureCapacity(8);
        buffer[size++] = (byte)((l >>> 56) & 0xff);
        buffer[size++] = (byte)((l >>> 48) & 0xff);
        buffer[size++] = (byte)((l >>> 40) & 0xff);
        buffer[size++] = (byte)((l >>> 32) & 0xff);
        buffer[size++] = (byte)((l >>> 24) & 0xff);
        buffer[size++] = (byte)((l >>> 16) & 0xff);
        buffer[size++] = (byte)((l >>> 8) & 0xff);
        buffer[size++] = (byte)((l >>> 0) & 0xff);
    }

    /**
     * Neither grows the buffer nor checks against size. It needs at + 8 <= buffer.length, and
     * bytes written past size are left out of toByteArray.
     */
    public void writeLongAt(long l, int at) {
        buffer[at++] = (byte)((l >>> 56) & 0xff);
        buffer[at++] = (byte)((l >>> 48) & 0xff);
        buffer[at++] = (byte)((l >>> 40) & 0xff);
        buffer[at++] = (byte)((l >>> 32) & 0xff);
        buffer[at++] = (byte)((l >>> 24) & 0xff);
        buffer[at++] = (byte)((l >>> 16) & 0xff);
        buffer[at++] = (byte)((l >>> 8) & 0xff);
        buffer[at++] = (byte)((l >>> 0) & 0xff);
    }

    /**
     * Write raw bytes, without a preceding length word.
     */
    public void writeRawBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    public byte[] toByteArray() {
        // A separate copy, so later writes do not affect the returned array.
        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, size);
        return result;
    }

    private static final String[] strings;

    static {
        // Fills six slots using the same state machine as the other table builders, with a third
        // XOR key cycle.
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
                            key = ' ';
                            break;
                        case 1:
                            key = '[';
                            break;
                        case 2:
                            key = '|';
                            break;
                        case 3:
                            key = 'K';
                            break;
                        default:
                            key = '3';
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

                            // Both static finals are assigned in this branch because break decode
                            // is the only exit from the loop, so each one gets exactly one
                            // assignment.
                            UNSIGNED_LONG_LIMIT = BigInteger.ONE.shiftLeft(64); // 2^64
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
