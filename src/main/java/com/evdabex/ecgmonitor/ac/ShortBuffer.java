/*
 * Ring buffer of shorts sized to a power of two and wrapped with a bit mask. pos counts every
 * stored value and never wraps. get takes the same absolute index that put assigned and returns
 * that value while it is among the newest capacity values. The array form of put stores count
 * values from start one at a time.
 */
package com.evdabex.ecgmonitor.ac;

public class ShortBuffer {
    public ShortBuffer(int _capacity)
    {
        // init with next power of 2, required power of 2
        _capacity = ceil(_capacity);
        this.limit = _capacity - 1;
        this.capacity=_capacity;
        this.buffer = new short[_capacity];
        this.pos = 0;
    }

    /**
     * Rounds up to a power of two: 300 becomes 512, 256 stays 256.
     */
    private static int ceil(int _capacity) { return 1 << (32 - Integer.numberOfLeadingZeros(_capacity - 1)); }

    public void rewind()
    {
        this.pos = 0;
    }

    public void setCapacity(int _dim) {
        int new_capacity = _dim;
        new_capacity = ceil(new_capacity);
        if (new_capacity == capacity)
            return;
        // Growing keeps up to the old capacity of newest values and shrinking keeps the newest
        // new_capacity; either way they are renumbered from 0.
        short[] new_buff = new short[new_capacity];
        int si;
        if (new_capacity > capacity)
            si = pos - capacity;
        else
            si = pos - new_capacity;
        if (si < 0)
            si = 0;

        int nidx = 0;
        while (si < pos) {
            new_buff[nidx++] = get(si++);
        }

        buffer = null;
        buffer = new_buff;
        limit = new_capacity - 1;
        pos = nidx;
        capacity = new_capacity;
    }

    public void put(short value){
        // limit is capacity minus one, so the mask alone wraps pos into range.
        buffer[pos & limit] = value;
        pos++;
    }

    public void put(short[] value, int start, int count){
        final int end = start+count;
        for(int i = start; i < end; ++i) {
            buffer[pos & limit] = value[i];
            pos++;
        }
    }

    public int length()
    {
        return pos;
    }

    public short get(int index)
    {
        return buffer[limit & index];
    }

    private int pos;
    private int capacity;
    private short[] buffer;

    private int limit;
}
