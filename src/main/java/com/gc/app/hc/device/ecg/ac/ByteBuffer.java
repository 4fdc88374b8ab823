package com.gc.app.hc.device.ecg.ac;

/**
 * Little-endian byte writer and reader. Put methods silently skip writes that would not fit; get
 * methods do no bounds check.
 */
public class ByteBuffer {

    private int position = 0;

    private byte[] buffer = null;
    private int capacity;

    /**
     * Creates an empty buffer of capacity 0; every put is ignored.
     */
    ByteBuffer(){
        int size = -1;
        if (size != this.capacity) {
            if (size < 0)
                size = 0;
            this.buffer = new byte[size];
            this.capacity = size;
        }
    }
    /**
     * Negative sizes become 0.
     */
    private ByteBuffer(int size) {
        if (size != this.capacity) {
            if (size < 0)
                size = 0;
            this.buffer = new byte[size];
            this.capacity = size;
        }
    }


    public static int getInt(byte[] data) {
        int result = 0;
        if (data.length >= 4)
            result = ((data[0]) & 255) | ((data[1] & 255) << 8)
                    | ((data[2] & 255) << 16) | ((data[3] & 255) << 24);
        return result;
    }

    /**
     * Returns null when the capacity differs from the request, which happens for negative sizes.
     */
    public static ByteBuffer allocate(int size) {
        ByteBuffer buff = new ByteBuffer(size);
        if (buff.capacity() != size)
            buff = null;
        return buff;
    }

    public int capacity() {
        return this.capacity;
    }

    /**
     * This method writes the int value as a 4 byte little-endian piece into the buffer
     *
     * @param val
     */
    public void putInt(long val) {
        // Only the low 32 bits of val are written, least significant byte first.
        if ((this.position + 4) <= capacity) {
            this.buffer[this.position++] = (byte) ((val) & 0xFF);
            this.buffer[this.position++] = (byte) ((val >> 8) & 0xFF);
            this.buffer[this.position++] = (byte) ((val >> 16) & 0xFF);
            this.buffer[this.position++] = (byte) ((val >> 24) & 0xFF);

        }
    }

    /**
     * This method writes the string as 1 byte chars into the buffer,
     * padded with zeros up to the given length
     *
     * @param str
     */
    public void putChars(String str, int length) {
        // Checks only str.length() against capacity; length bytes are written, with zero padding
        // when length exceeds the string.
        if (str == null || (this.position + str.length()) > capacity)
            return;
        for (int i = 0; i < length; i++) {
            if (i < str.length())
                this.buffer[this.position++] = (byte) (str.charAt(i));
            else
                this.buffer[this.position++] = 0;
        }
    }

    /**
     * This method can read out the current length of the buffer
     */
    public int length() {
        return this.position;
    }

    /**
     * This method can put the byte value into buffer (256 limit)
     *
     * @param val
     */
    public void put(int val) {
        if ((this.position + 1) <= this.capacity) {
            this.buffer[this.position++] = (byte) (val & 255);
        }
    }

    /**
     * This method can put a piece of byte value into buffer
     *
     * @param val
     */
    public void putBytes(byte[] val) {
        // A null array throws; an array that does not fit is dropped whole.
        int length = val.length;
        if ((this.position + length) > this.capacity)
            return;
        System.arraycopy(val, 0, this.buffer, this.position, length);
        this.position += length;
    }

    /**
     * This method can put the char value into buffer
     *
     * @param val
     */
    public void putChar(int val) {
        if ((this.position + 2) <= this.capacity) {
            this.buffer[this.position++] = (byte) (val & 255);
            this.buffer[this.position++] = (byte) ((val >> 8) & 255);
        }
    }

    /**
     * This method indicate whether the buffer still have remaining place
     */
    public boolean hasRemaining() {
        return this.position < this.capacity;
    }

    /**
     * This method can reset the position
     */
    public void rewind() {
        this.position = 0;
    }

    /**
     * This method can put a short value into buffer
     */
    public void putShort(int val) {
        if ((this.position + 2) <= this.capacity) {
            this.buffer[this.position++] = (byte) (val & 255);
            this.buffer[this.position++] = (byte) ((val >> 8) & 255);
        }
    }

    public int getInt() {
        int result = (this.buffer[this.position]) & 255
                | ((this.buffer[this.position + 1] & 255) << 8)
                | ((this.buffer[this.position + 2] & 255) << 16)
                | ((this.buffer[this.position + 3] & 255) << 24);
        this.position += 4;
        return result;
    }

    public String getChars(int length) {
        StringBuilder result = new StringBuilder(length);
        // Stops at the first zero byte, but position still advances by the full length.
        for (int i = this.position; (i < (this.position + length))
                && (this.buffer[i] != 0); i++)
            result.append((char) this.buffer[i]);
        this.position += length;
        return result.toString();
    }

    public int getShort() {
        int result = (this.buffer[this.position]) & 255
                | ((this.buffer[this.position + 1] & 255) << 8);
        this.position += 2;
        return result;
    }

    /**
     * Reads at an absolute index without moving position.
     */
    public int getInt(int index) {
        int result = (this.buffer[index]) & 255
                | ((this.buffer[index + 1] & 255) << 8)
                | ((this.buffer[index + 2] & 255) << 16)
                | ((this.buffer[index + 3] & 255) << 24);
        return result;
    }

    public int get() {
        return this.buffer[this.position++] & 255;
    }

    public byte[] getData() {
        return this.buffer;
    }
}
