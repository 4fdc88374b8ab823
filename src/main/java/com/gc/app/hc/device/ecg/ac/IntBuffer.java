/*
 * Fixed ring of ints whose capacity is rounded up to a power of two. position counts every value
 * ever written and is masked into a slot, so length() is the write count and get takes that
 * running index. Only the newest capacity indices still hold their values.
 */
package com.gc.app.hc.device.ecg.ac;

public class IntBuffer{
	private	int capacity;
	private	int limit;
	private	int[] buffer;
	private	int position;
	
	public IntBuffer(int size){
		int capacity = ceil(size);
		this.limit = capacity - 1;
		this.capacity = capacity;
		this.buffer = new int[capacity];
		this.position = 0;
	}
	private	static int ceil(final int val){
		// Next power of two at or above val: 5 gives 8, 8 stays 8, and 1 gives 1.
		return 1 << (32 - Integer.numberOfLeadingZeros(val - 1));
	}
	
	public int length(){
		return this.position;
	}
	
	public void rewind(){
		this.position = 0;
	}
	
	public void setCapacity(int nCap){
		int capacity = ceil(nCap);
		if(capacity == this.capacity)
			return ;
		int[] buffer = new int[capacity];
		
		int start;
		// Copies the newest stored values, at most min(old, new), oldest first, starting at index 0. Shrinking
		// drops the oldest values.
		if(capacity > this.capacity)start = this.position - this.capacity;
		else start = this.position - capacity;
		if(start < 0 && this.position >= 0)start = 0;
		
		int length = 0;
		while(start < this.position){
			// get masks start, so the copy reads the old ring in write order.
			buffer[length++] = this.get(start++);
		}
		
		this.buffer = null;
		this.buffer = buffer;
		this.limit = capacity - 1;
		this.position = length;
		this.capacity = capacity;
	}
	
	public	void	put(int val){
		this.buffer[(this.position & this.limit) % this.capacity] = val;
		++this.position;
		return ;
	}
	
	public int get(int idx){
		return this.buffer[(this.limit & idx) % this.capacity];
	}
}
