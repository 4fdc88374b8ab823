/*
 * Serializable points-log entry holding log id, user, amount changed, expiry, description,
 * creation and use dates, change type, and event type, key and description, all as strings, with
 * plain accessors.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class PointsChange implements Serializable {
	private static final long serialVersionUID = 1L;
	private String PointLogID;
	private String UserID;
	/**
	 * The change amount is text, so any total or sign check needs parsing by the caller.
	 */
	private String PointChange;
	/**
	 * Expiry and use dates are plain strings; nothing here compares them or marks points as
	 * expired.
	 */
	private String ExpiryDate;
	private String Description;
	private String CreateDate;
	private String UsedDate;
	/**
	 * Unchecked string; no set of allowed codes is defined in this class.
	 */
	private String ChangeType;
	
	/**
	 * These three event fields are independent strings; none is required or checked against the
	 * others.
	 */
	private String EventType;
	private String EventKeyID;
	private String EventDesc;
	
	public String getPointLogID() {
		return PointLogID;
	}
	public void setPointLogID(String pointLogID) {
		PointLogID = pointLogID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getPointChange() {
		return PointChange;
	}
	public void setPointChange(String pointChange) {
		PointChange = pointChange;
	}
	public String getExpiryDate() {
		return ExpiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getUsedDate() {
		return UsedDate;
	}
	public void setUsedDate(String usedDate) {
		UsedDate = usedDate;
	}
	public String getChangeType() {
		return ChangeType;
	}
	public void setChangeType(String changeType) {
		ChangeType = changeType;
	}
	public String getEventType() {
		return EventType;
	}
	public void setEventType(String eventType) {
		EventType = eventType;
	}
	public String getEventKeyID() {
		return EventKeyID;
	}
	public void setEventKeyID(String eventKeyID) {
		EventKeyID = eventKeyID;
	}
	public String getEventDesc() {
		return EventDesc;
	}
	public void setEventDesc(String eventDesc) {
		EventDesc = eventDesc;
	}
	
	
}
