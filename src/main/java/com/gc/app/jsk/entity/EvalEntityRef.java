/*
 * Wraps a response that carries a list of evaluations. Until it is filled in, it reports failure:
 * ret is "-1", msg holds the failure text and data is null.
 */
package com.gc.app.jsk.entity;

import java.util.List;

public class EvalEntityRef {

	/**
	 * 数据
	 */
	public List<EvalEntity> data = null;

	/**
	 * 返回码，1：成功，其他失败
	 */
	public String ret = "-1";

	/**
	 * 返回的消息
	 */
	public String msg = "操作失败";
	
	public String createTime;
}
