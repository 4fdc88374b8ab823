/*
 * Serializable record of one invited user, holding id, name, creation date and award fee, with
 * plain accessors only.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class InvitationRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String InvitedUserID;
	private String InvitedUserName;
	/**
	 * Date and award fee are both strings, shown as given and never parsed or summed here.
	 */
	private String  CreateDate;
	private String AwardFee;
	public String getInvitedUserID() {
		return InvitedUserID;
	}
	public void setInvitedUserID(String invitedUserID) {
		InvitedUserID = invitedUserID;
	}
	public String getInvitedUserName() {
		return InvitedUserName;
	}
	public void setInvitedUserName(String invitedUserName) {
		InvitedUserName = invitedUserName;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getAwardFee() {
		return AwardFee;
	}
	public void setAwardFee(String awardFee) {
		AwardFee = awardFee;
	}
}
