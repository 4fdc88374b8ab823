/*
 * Fixed-capacity little-endian byte buffer with one position cursor shared by writes and reads, so
 * rewind is needed between writing and reading back. Writes that would pass the capacity do
 * nothing. Reads do not check bounds.
 */
package com.evdabex.ecgmonitor.ac;

/**
 * A ByteBuffer class that simulates java.nio.ByteBuffer
 *
 */
public class ByteBuffer {
    private int position;
    private int capacity;
    private byte[] buffer;

    /**
     * Capacity -1 is clamped to 0, giving an empty array, so every put is dropped.
     */
    ByteBuffer() {
        this(-1);
    }

    private ByteBuffer(int capacity) {
        // this.capacity is still 0 here, so a requested capacity of 0 skips allocation and leaves
        // buffer null.
        if (capacity != this.capacity) {
            if (capacity < 0)
                capacity = 0;
            buffer = new byte[capacity];
            this.capacity = capacity;
        }
    }

    /**
     * Reads the first four bytes as a little-endian int, for example {1,0,0,0} gives 1. It returns
     * 0 for arrays shorter than four bytes.
     */
    public static int getInt(byte[] is) {
        if (is.length >= 4) {
            return (is[0] & 0xff) | ((is[1] & 0xff) << 8)
                    | ((is[2] & 0xff) << 16) | ((is[3] & 0xff) << 24);
        } else {
            return 0;
        }
    }

    /**
     * A negative size is stored as capacity 0, so the comparison fails and null is returned.
     */
    public static ByteBuffer allocate(int bufferSize) {
        ByteBuffer buffer = new ByteBuffer(bufferSize);
        if (buffer.capacity() != bufferSize)
            buffer = null;
        return buffer;
    }

    public int capacity() {
        return capacity;
    }

    /**
     * Only the low 32 bits of the long are written.
     */
    public void putInt(long value) {
        if (position + 4 <= capacity) {
            buffer[position++] = (byte) (value & 0xFF);
            buffer[position++] = (byte) ((value >> 8) & 0xFF);
            buffer[position++] = (byte) ((value >> 16) & 0xFF);
            buffer[position++] = (byte) ((value >> 24) & 0xFF);
        }
    }

    /**
     * Writes exactly maxLen bytes, keeping the low 8 bits of each char, truncating longer strings
     * and zero-padding shorter ones. For example, "AB" with maxLen 4 gives 'A','B',0,0.
     */
    public void putChars(String bytes, int maxLen) {
        if (bytes == null || position + bytes.length() > capacity) {
            return;
        }

        int copyLen = maxLen;
        for (int i = 0; i < copyLen; i++) {
            if (i < bytes.length()) {
                buffer[position++] = (byte) bytes.charAt(i);
            } else {
                buffer[position++] = 0;
            }
        }

    }

    public int length() {
        return position;
    }

    public void put(int b) {
        if (position + 1 <= capacity) {
            buffer[position++] = (byte) (b & 0xFF);
        }
    }

    public void putBytes(byte[] val) {
        final int length = val.length;
        if (position + length <= capacity) {
            System.arraycopy(val, 0, buffer, position, length);
            position += length;
        }
    }

    public void putChar(int value) {
        if (position + 2 <= capacity) {
            buffer[position++] = (byte) (value & 0xFF);
            buffer[position++] = (byte) ((value >> 8) & 0xFF);
        }
    }

    public boolean hasRemaining() {
        return position < capacity;
    }

    public void rewind() {
        position = 0;
    }

    public void putShort(int value) {
        if (position + 2 <= capacity) {
            buffer[position++] = (byte) (value & 0xFF);
            buffer[position++] = (byte) ((value >> 8) & 0xFF);
        }
    }

    public int getInt() {
        int value = (buffer[position] & 0xff) | ((buffer[position+1] & 0xff) << 8)
                | ((buffer[position+2] & 0xff) << 16) | ((buffer[position+3] & 0xff) << 24);
        position += 4;
        return value;
    }

    /**
     * Copying stops at the first zero byte, but the position always advances by count, which
     * matches the zero padding from putChars.
     */
    public String getChars(int count) {
        StringBuilder chars = new StringBuilder(count);
        for (int t = position; t < position + count && buffer[t] != 0; t++) {
            chars.append((char) buffer[t]);
        }
        position += count;
        return chars.toString();
    }

    /**
     * The value is unsigned, 0 to 65535, and is not sign-extended.
     */
    public int getShort() {
        int value = (buffer[position] & 0xff) | ((buffer[position+1] & 0xff) << 8);
        position += 2;
        return value;
    }

    /**
     * Absolute read at offset. The position is unchanged.
     */
    public int getInt(int offset) {
        return (buffer[offset] & 0xff) | ((buffer[offset+1] & 0xff) << 8)
                | ((buffer[offset+2] & 0xff) << 16) | ((buffer[offset+3] & 0xff) << 24);
    }

    /**
     * Returns the byte as unsigned, 0 to 255.
     */
    public int get() {
        return buffer[position++] & 0xFF;
    }

    /**
     * The whole backing array is returned, including bytes past the current position.
     */
    public byte[] getData() {
        return buffer;
    }
}
