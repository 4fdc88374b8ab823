/*
 * Plain holder with three public fields and no methods: a key, a path and a creation time string.
 */
package com.gc.app.jsk.entity;

public class ConsultFile {
	public Integer obj_key;
	public String path; 
	public String createTime;
}
