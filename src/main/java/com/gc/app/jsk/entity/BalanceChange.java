/*
 * Serializable record of one balance change, with six String fields and a getter and setter for
 * each. All fields start null.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class BalanceChange implements Serializable{
    private static final long serialVersionUID = 1L;

    private String BalanceLogID;

    /**
     * The amount is kept as text, so no numeric, sign or range checks happen here.
     */
    private String ChangeFee;

    private String ChangeType;

    private String CreateDate;

    private String EventDesc;

    /**
     * EventType and ChangeType are separate strings; setting one does not set the other.
     */
    private String EventType;

	public String getBalanceLogID() {
		return BalanceLogID;
	}

	public void setBalanceLogID(String balanceLogID) {
		BalanceLogID = balanceLogID;
	}

	public String getEventType() {
		return EventType;
	}

	public void setEventType(String eventType) {
		EventType = eventType;
	}

	public String getEventDesc() {
		return EventDesc;
	}

	public void setEventDesc(String eventDesc) {
		EventDesc = eventDesc;
	}

	public String getChangeType() {
		return ChangeType;
	}

	public void setChangeType(String changeType) {
		ChangeType = changeType;
	}

	public String getChangeFee() {
		return ChangeFee;
	}

	public void setChangeFee(String changeFee) {
		ChangeFee = changeFee;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

}
