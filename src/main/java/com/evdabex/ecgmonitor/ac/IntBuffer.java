/*
 * Ring buffer of ints whose size is rounded up to a power of two, so an index can be wrapped with
 * a bit mask. position counts every put and never wraps. get therefore takes the same absolute
 * index that put used and returns that value while it is among the newest capacity values.
 * setCapacity keeps the newest values and renumbers them from zero.
 */
package com.evdabex.ecgmonitor.ac;

public class IntBuffer {
	public IntBuffer(int maxSize)
	{
	  // init with next power of 2, required power of 2
	  maxSize = ceil(maxSize);
    this.limit = maxSize - 1;
		this.capacity=maxSize;
		this.buffer = new int[maxSize];
		this.position = 0;
	}

  /**
   * Smallest power of two not below maxSize: 100 gives 128, 128 stays 128, 1 gives 1.
   */
  private static int ceil(int maxSize) { return 1 << (32 - Integer.numberOfLeadingZeros(maxSize - 1)); }

	public void rewind()
	{
		this.position = 0;
	}

  public void setCapacity(int dim) {
    int new_capacity = dim;
    new_capacity = ceil(new_capacity);
    if (new_capacity == capacity)
      return;
    int[] new_buff = new int[new_capacity];
    // Keeps the newest min(old, new) capacity values. Example: capacity 8, position 20 and new
    // size 4 copy indices 16 to 19 and set position to 4.
    int si;
    if (new_capacity > capacity)
      si = position - capacity;
    else
      si = position - new_capacity;
    if (si < 0)
      si = 0;

    int nidx = 0;
    while (si < position) {
      new_buff[nidx++] = get(si++);
    }

    buffer = null;
    buffer = new_buff;
    limit = new_capacity - 1;
    position = nidx;
    capacity = new_capacity;
  }

  public void put(int value){
	  buffer[(position & (limit)) % capacity] = value;
		position++;
	}
	
	public int length()
	{
	  return position;		
	}

  public int get(int index)
  {
    return buffer[(limit & index) % capacity];
  }

	private int position;
	private int capacity;
	private int[] buffer;

  private int limit;
}
