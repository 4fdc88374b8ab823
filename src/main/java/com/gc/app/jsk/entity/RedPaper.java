/*
 * Holds one red envelope record: an int id, the owner's int UserID, its number, amount, balance
 * and status, four date fields (active, effect, invalid, used), a schema id and an explanation.
 * Everything except the two int ids is a string. Arithmetic on amount or balance, or any date
 * comparison, therefore needs parsing first, and this class does none.
 */
package com.gc.app.jsk.entity;

public class RedPaper {
	/**
	 * Unset int ids default to 0, so an unset id reads the same as a real id of 0.
	 */
	private int RedEnvID;
	private String RedEnvNo;//红包编号
	private int UserID;
	/**
	 * Amount and balance are separate strings. Setting one never updates the other.
	 */
	private String RedEnvAmount;
	private String RedEnvBalance;
	private String RedEnvStatus;
	/**
	 * The four dates are independent strings with no format or ordering check. Each setter stores
	 * exactly what it is given.
	 */
	private String ActiveDate;
	private String EffectDate;
	private String InvalidDate;
	private String UsedDate;
	private String RedEnvSchemaID;
	private String ApplyExplain;

	public int getRedEnvID() {
		return RedEnvID;
	}

	public void setRedEnvID(int redEnvID) {
		RedEnvID = redEnvID;
	}

	public String getRedEnvNo() {
		return RedEnvNo;
	}

	public void setRedEnvNo(String redEnvNo) {
		RedEnvNo = redEnvNo;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getRedEnvAmount() {
		return RedEnvAmount;
	}

	public void setRedEnvAmount(String redEnvAmount) {
		RedEnvAmount = redEnvAmount;
	}

	public String getRedEnvBalance() {
		return RedEnvBalance;
	}

	public void setRedEnvBalance(String redEnvBalance) {
		RedEnvBalance = redEnvBalance;
	}

	public String getRedEnvStatus() {
		return RedEnvStatus;
	}

	public void setRedEnvStatus(String redEnvStatus) {
		RedEnvStatus = redEnvStatus;
	}

	public String getActiveDate() {
		return ActiveDate;
	}

	public void setActiveDate(String activeDate) {
		ActiveDate = activeDate;
	}

	public String getEffectDate() {
		return EffectDate;
	}

	public void setEffectDate(String effectDate) {
		EffectDate = effectDate;
	}

	public String getInvalidDate() {
		return InvalidDate;
	}

	public void setInvalidDate(String invalidDate) {
		InvalidDate = invalidDate;
	}

	public String getUsedDate() {
		return UsedDate;
	}

	public void setUsedDate(String usedDate) {
		UsedDate = usedDate;
	}

	public String getRedEnvSchemaID() {
		return RedEnvSchemaID;
	}

	public void setRedEnvSchemaID(String redEnvSchemaID) {
		RedEnvSchemaID = redEnvSchemaID;
	}

	public String getApplyExplain() {
		return ApplyExplain;
	}

	public void setApplyExplain(String applyExplain) {
		ApplyExplain = applyExplain;
	}

}
