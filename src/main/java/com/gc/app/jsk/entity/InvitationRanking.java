/*
 * Serializable ranking row holding a user's id and name, two award-fee sums, an invitee count and
 * a rank, with plain accessors and no sorting or ranking logic.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class InvitationRanking implements Serializable {

	private static final long serialVersionUID = 1L;
	private String UserID;
	private String UserName;
	/**
	 * Primitive float and int, so unset sums and counts read as 0 rather than null.
	 */
	private float AwardFee_SUM;
	private int  InviteeUserID_COUNT;
	
	private float  AwardFee_SUM_M;
	/**
	 * Rank is text, so comparing ranks numerically needs parsing by the caller.
	 */
	private String Rank;
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public float getAwardFee_SUM() {
		return AwardFee_SUM;
	}
	public void setAwardFee_SUM(float awardFee_SUM) {
		AwardFee_SUM = awardFee_SUM;
	}
	public int getInviteeUserID_COUNT() {
		return InviteeUserID_COUNT;
	}
	public void setInviteeUserID_COUNT(int inviteeUserID_COUNT) {
		InviteeUserID_COUNT = inviteeUserID_COUNT;
	}
	public float getAwardFee_SUM_M() {
		return AwardFee_SUM_M;
	}
	public void setAwardFee_SUM_M(float awardFee_SUM_M) {
		AwardFee_SUM_M = awardFee_SUM_M;
	}
	public String getRank() {
		return Rank;
	}
	public void setRank(String rank) {
		Rank = rank;
	}
	

	
	
}
