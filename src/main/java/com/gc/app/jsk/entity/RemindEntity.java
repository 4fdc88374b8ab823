/*
 * Holds one reminder subscription for a user: ids, the reminder's time, content, type and days,
 * four spare description fields, and creation and modification data. Every field is a String,
 * including the ids and TS. Every setter stores its argument unchanged, so parsing, defaults and
 * validation are left to callers. The class implements Serializable with a fixed id.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class RemindEntity implements Serializable{
	/**
	 * Java serialization matches stored instances to this class by this id. Changing it stops
	 * earlier serialized forms from loading.
	 */
	private static final long serialVersionUID = 8061777843063553294L;
    private String RemindSubsID;
    /**
     * UserID is a String here but an int in RedPaper, so moving a value between the two needs
     * conversion.
     */
    private String UserID;
    private String RemindTime;
    private String RemindContent;
    private String RemindType;
    /**
     * RemindDays is a single string. This class sets no encoding for listing several days in it.
     */
    private String RemindDays;
    /**
     * DescField1 to DescField4 are generic strings with no meaning assigned in this class.
     */
    private String DescField1;
    private String DescField2;
    /**
     * CreateDate, Creator and ModifiedBy are plain strings. Nothing here fills them, so they stay
     * null unless a caller sets them.
     */
    private String CreateDate;
    private String Creator;
    private String ModifiedBy;
    /**
     * TS is a String here, unlike VersionInfo, where TS is a long of epoch milliseconds.
     */
    private String TS;
    private String DescField3;
    private String DescField4;
	public String getRemindSubsID() {
		return RemindSubsID;
	}
	public void setRemindSubsID(String remindSubsID) {
		RemindSubsID = remindSubsID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getRemindTime() {
		return RemindTime;
	}
	public void setRemindTime(String remindTime) {
		RemindTime = remindTime;
	}
	public String getRemindContent() {
		return RemindContent;
	}
	public void setRemindContent(String remindContent) {
		RemindContent = remindContent;
	}
	public String getRemindType() {
		return RemindType;
	}
	public void setRemindType(String remindType) {
		RemindType = remindType;
	}
	public String getRemindDays() {
		return RemindDays;
	}
	public void setRemindDays(String remindDays) {
		RemindDays = remindDays;
	}
	public String getDescField1() {
		return DescField1;
	}
	public void setDescField1(String descField1) {
		DescField1 = descField1;
	}
	public String getDescField2() {
		return DescField2;
	}
	public void setDescField2(String descField2) {
		DescField2 = descField2;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public String getModifiedBy() {
		return ModifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		ModifiedBy = modifiedBy;
	}
	public String getTS() {
		return TS;
	}
	public void setTS(String tS) {
		TS = tS;
	}
	public String getDescField3() {
		return DescField3;
	}
	public void setDescField3(String descField3) {
		DescField3 = descField3;
	}
	public String getDescField4() {
		return DescField4;
	}
	public void setDescField4(String descField4) {
		DescField4 = descField4;
	}
	
    
    
}
