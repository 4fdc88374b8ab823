/*
 * Serializable summary of a user's invitations: total award fee, invited-user count, invite code
 * and reward description, with plain accessors.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 *邀请有奖"活动的记录，第一部分
 *
 */
public class InvitationStatus implements Serializable {

	private static final long serialVersionUID = 8735625159674772834L;

	/**
	 * Sum and count are strings, unlike the float and int in InvitationRanking, so callers convert
	 * them before any arithmetic.
	 */
	private String AwardFeeSUM;
	
	private String InvitedUserIDCOUNT;
	
	private String InviteCode;
	
	private String InviteRewardDesc;

	public String getAwardFeeSUM() {
		return AwardFeeSUM;
	}

	public void setAwardFeeSUM(String awardFeeSUM) {
		AwardFeeSUM = awardFeeSUM;
	}

	public String getInvitedUserIDCOUNT() {
		return InvitedUserIDCOUNT;
	}

	public void setInvitedUserIDCOUNT(String invitedUserIDCOUNT) {
		InvitedUserIDCOUNT = invitedUserIDCOUNT;
	}

	public String getInviteCode() {
		return InviteCode;
	}

	public void setInviteCode(String inviteCode) {
		InviteCode = inviteCode;
	}

	public String getInviteRewardDesc() {
		return InviteRewardDesc;
	}

	public void setInviteRewardDesc(String inviteRewardDesc) {
		InviteRewardDesc = inviteRewardDesc;
	}
	
	
}
