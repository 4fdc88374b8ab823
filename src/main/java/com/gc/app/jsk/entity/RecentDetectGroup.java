/*
 * Groups detection data under one date: four string data slots, a date string, and a list of
 * RecentDetectChild entries in ref_detail. Because RecentDetectChild extends this class, each
 * child carries these group fields too, including its own ref_detail list.
 */
package com.gc.app.jsk.entity;

import java.util.List;

public class RecentDetectGroup {
	private String FirstData;
	private String SecondData;
	private String ThirdData;
	private String FourData;
	private String DetectDate;
	/**
	 * Null until set. setRef_detail keeps the caller's list reference and getRef_detail returns
	 * that same object, so changes made through either side are shared.
	 */
	private List<RecentDetectChild> ref_detail;

	public String getFirstData() {
		return FirstData;
	}

	public void setFirstData(String firstData) {
		FirstData = firstData;
	}

	public String getSecondData() {
		return SecondData;
	}

	public void setSecondData(String secondData) {
		SecondData = secondData;
	}

	public String getThirdData() {
		return ThirdData;
	}

	public void setThirdData(String thirdData) {
		ThirdData = thirdData;
	}

	public String getFourData() {
		return FourData;
	}

	public void setFourData(String fourData) {
		FourData = fourData;
	}

	public String getDetectDate() {
		return DetectDate;
	}

	public void setDetectDate(String detectDate) {
		DetectDate = detectDate;
	}

	public List<RecentDetectChild> getRef_detail() {
		return ref_detail;
	}

	public void setRef_detail(List<RecentDetectChild> ref_detail) {
		this.ref_detail = ref_detail;
	}

}
