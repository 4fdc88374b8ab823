/*
 * A serializable chat message holding the ids, timestamp, content, type and send/upload state of
 * one record. equals and hashCode compare only the timestamp, sender type, content and message
 * type, so a copy, or the same message read twice, counts as equal.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 咨询聊天消息 (本地表 GC_Consulting_Record 的一行, 也随广播 "jsk_message" 传递)
 */
public class ChatMessage implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized messages readable after field-free changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String doctorUserId;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;
	private String content;
	private String msgType;
	private String readStatus;
	private String orderNo;
	private String packetId;
	private String objKey;
	private String userFrom;
	/** 0 医生, 1 用户 */
	private int type;
	private int sendState;
	private int uploadState;
	/** 语音秒数 */
	private int second;
	/** 消息时间戳, 未设置时为 -1 */
	private long ts = -1;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDoctorUserId() {
		return doctorUserId;
	}

	public void setDoctorUserId(String doctorUserId) {
		this.doctorUserId = doctorUserId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public String getUserFrom() {
		return userFrom;
	}

	public void setUserFrom(String userFrom) {
		this.userFrom = userFrom;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	/**
	 * 同一条消息 (反序列化的副本或重复读出的记录) 按内容判断相等
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChatMessage)) {
			return false;
		}
		ChatMessage m = (ChatMessage) o;
		// Ids, read status, order number and send/upload states are ignored. Two records that
		// differ only in send state are equal.
		return ts == m.ts && type == m.type && eq(content, m.content) && eq(msgType, m.msgType);
	}

	@Override
	public int hashCode() {
		// Uses ts and content, a subset of the fields in equals, so equal messages hash alike. An
		// unset ts of -1 folds to (int)0xFFFFFFFF00000000 = 0, leaving only the content hash.
		return (int) (ts ^ (ts >>> 32)) * 31 + (content == null ? 0 : content.hashCode());
	}

	private static boolean eq(String a, String b) {
		// Two nulls count as equal. A null and a non-null value do not.
		return a == null ? b == null : a.equals(b);
	}
}
