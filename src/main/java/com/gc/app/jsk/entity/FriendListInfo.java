/*
 * Holds one friend-list entry whose public string fields are assigned directly. sortLetters is
 * private, is set only through its setter, and toString prints every field.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/***
 * 我的好友信息
 * 
 * */
public class FriendListInfo implements Serializable {
	public String FDPhoto;
	public String FDID;
	public String UserID;
	public String FDNickName;
	public String FDMobile;
	private static final long serialVersionUID = 1L;
	public String TS;
	public String FDUserID;
	
	
	
	/**
	 * No code here assigns sortLetters, so it stays null until setSortLetters is called.
	 */
	private String sortLetters;
	
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	@Override
	public String toString() {
		return "FriendListInfo [FDPhoto=" + FDPhoto + ", FDID=" + FDID
				+ ", UserID=" + UserID + ", FDNickName=" + FDNickName
				+ ", FDMobile=" + FDMobile + ", TS=" + TS + ", FDUserID="
				+ FDUserID + ", sortLetters=" + sortLetters + "]";
	}

	
}
