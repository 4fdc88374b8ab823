/*
 * Serializable chat message record holding id, sender, recipient, creation date, size, body and
 * four spare property slots, all as strings, with plain accessors and no checks.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class ParentChatMessage implements Serializable{

	
	private static final long serialVersionUID = 1L;

	/**
	 * No id is generated here; it stays null until set.
	 */
	private String MessageID;
	private String UserFrom;
	private String UserTo;
	/**
	 * Date and size are text, so ordering messages by time or summing sizes needs parsing by the
	 * caller.
	 */
	private String CreationDate;
	private String MessageSize;
	private String MessageBody;
	/**
	 * Generic extra slots whose meaning is not fixed anywhere in this class.
	 */
	private String Prop01;
	private String Prop02;
	private String Prop03;
	private String Prop04;

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	public String getUserFrom() {
		return UserFrom;
	}

	public void setUserFrom(String userFrom) {
		UserFrom = userFrom;
	}

	public String getUserTo() {
		return UserTo;
	}

	public void setUserTo(String userTo) {
		UserTo = userTo;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}

	public String getMessageSize() {
		return MessageSize;
	}

	public void setMessageSize(String messageSize) {
		MessageSize = messageSize;
	}

	

	public String getMessageBody() {
		return MessageBody;
	}

	public void setMessageBody(String messageBody) {
		MessageBody = messageBody;
	}

	public String getProp01() {
		return Prop01;
	}

	public void setProp01(String prop01) {
		Prop01 = prop01;
	}

	public String getProp02() {
		return Prop02;
	}

	public void setProp02(String prop02) {
		Prop02 = prop02;
	}

	public String getProp03() {
		return Prop03;
	}

	public void setProp03(String prop03) {
		Prop03 = prop03;
	}

	public String getProp04() {
		return Prop04;
	}

	public void setProp04(String prop04) {
		Prop04 = prop04;
	}

}
