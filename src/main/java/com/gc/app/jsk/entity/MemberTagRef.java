/*
 * Public-field reply wrapping member tag items; until it is filled, items is null and ret is "-1"
 * with its failure message.
 */
package com.gc.app.jsk.entity;

import java.util.List;

public class MemberTagRef {
	public String createTime;
	public List<MemberTagInfo> items = null;
	public String ret = "-1";
	public String msg = "操作失败";
}
