/*
 * Public-field holder that pairs a user with a message count, one ChatMessage and one Record, with
 * the count kept as a String.
 */
package com.gc.app.jsk.entity;

public class ConsultingInfo {
	/**
	 * 消息条数
	 */
	public String count;
	/**
	 * 用户id
	 */
	public String userId;
	
	/**
	 * 用户名称
	 */
	public String userName;
	
	/**
	 * 某条消息
	 */
	public ChatMessage message;
	/**
	 * 某条咨询记录
	 */
	public Record record;
}
