/*
 * Power-of-two ring of shorts in which pos counts every value written and is masked to a slot.
 * length() returns that count, and get takes a running index.
 */
package com.gc.app.hc.device.ecg.ac;

public class ShortBuffer{
	private	int capacity;
	private	int limit;
	private	short[] buffer;
	private	int pos;
	
	public ShortBuffer(int capacity){
		int cap = ceil(capacity);
		this.limit = cap - 1;
		this.capacity = cap;
		this.buffer = new short[cap];
		this.pos = 0;
	}
	private	static int ceil(final int val){
		return 1 << (32 - Integer.numberOfLeadingZeros(val - 1));
	}
	
	public void rewind(){
		this.pos = 0;
	}
	
	public void setCapacity(int nCap){
		int cap = ceil(nCap);
		if(cap == this.capacity)
			return ;
		short[] buffer = new short[cap];
		
		int start;
		if(cap > this.capacity)start = this.pos - this.capacity;
		else start = this.pos - cap;
		// Growing from capacity 4 with pos 6 copies indices 2 to 5 into slots 0 to 3 and sets pos
		// to 4.
		if(start < 0)start = 0;
		
		int i = 0;
		while(start < this.pos){
			buffer[i++] = this.get(start++);
		}
		
		this.buffer = null;
		this.buffer = buffer;
		this.limit = cap - 1;
		this.pos = i;
		this.capacity = cap;
	}
	
	public	void	put(short val){
		this.buffer[this.pos & this.limit] = val;
		++this.pos;
		return ;
	}
	
	/**
	 * Writes buff[off] through buff[off + len - 1] in order. When len exceeds the capacity, only
	 * the last capacity values remain.
	 */
	public void put(short[] buff, int off, int len){
		int endPos = off + len;
		int i = off;
		while(i < endPos){
			this.buffer[this.pos & this.limit] = buff[i];
			++this.pos;
			++i;
		}
	}
	
	
	public int length(){
		return this.pos;
	}
	
	public short get(int idx){
		return this.buffer[this.limit & idx];
	}
}
