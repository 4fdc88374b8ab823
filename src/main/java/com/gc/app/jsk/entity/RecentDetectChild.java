/*
 * Stores one detection result, which is also a RecentDetectGroup. It adds a result id, an int
 * grade, a normal string, a detection time, an int ecgImgPath and an expanded flag, all set and
 * read through plain accessors.
 */
package com.gc.app.jsk.entity;

public class RecentDetectChild extends RecentDetectGroup{
 
	private String ResultID;
	private int Grade;
	private String Normal;
	private String DetectTime;
	
	private int ecgImgPath;
	
	/**
	 * Starts false. setExpande and isExpande only write and read it, with no other effect.
	 */
	private boolean isExpande;
	
	public int getEcgImgPath() {
		return ecgImgPath;
	}
	public void setEcgImgPath(int ecgImgPath) {
		this.ecgImgPath = ecgImgPath;
	}
	public String getResultID() {
		return ResultID;
	}
	public void setResultID(String resultID) {
		ResultID = resultID;
	}
	public int getGrade() {
		return Grade;
	}
	public boolean isExpande() {
		return isExpande;
	}
	public void setExpande(boolean isExpande) {
		this.isExpande = isExpande;
	}
	public void setGrade(int grade) {
		Grade = grade;
	}
	public String getNormal() {
		return Normal;
	}
	public void setNormal(String normal) {
		Normal = normal;
	}
	public String getDetectTime() {
		return DetectTime;
	}
	public void setDetectTime(String detectTime) {
		DetectTime = detectTime;
	}
	
}
