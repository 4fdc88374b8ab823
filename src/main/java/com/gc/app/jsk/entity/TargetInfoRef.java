/*
 * A response wrapper for a TargetInfo list. ret starts at "-1" with a failure message, and data is
 * null until a caller sets it.
 */
package com.gc.app.jsk.entity;

import java.util.ArrayList;

public class TargetInfoRef {
	
	public String ret = "-1";
	public String msg = "操作失败";
	public String createTime;
	public ArrayList<TargetInfo> data;
	
}
