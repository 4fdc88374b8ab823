/*
 * Bundles a recommendation type and title with a list of DoctorInfo entries, all kept as plain
 * fields behind accessors. The class implements Serializable with a fixed id.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.List;

public class RecommedDoctor implements Serializable {
	/**
	 * Java serialization matches stored forms to this class by this id. Changing it makes earlier
	 * serialized instances fail to load.
	 */
	private static final long serialVersionUID = -299116004100180523L;
	private String RecommendType;
	private String RecommendTitle;
	/**
	 * Stored by reference. For a non-empty list to serialize, the list and each DoctorInfo in it
	 * must be serializable.
	 */
	private List<DoctorInfo> doctors;

	public String getRecommendType() {
		return RecommendType;
	}

	public void setRecommendType(String recommendType) {
		RecommendType = recommendType;
	}

	public String getRecommendTitle() {
		return RecommendTitle;
	}

	public void setRecommendTitle(String recommendTitle) {
		RecommendTitle = recommendTitle;
	}

	public List<DoctorInfo> getDoctors() {
		return doctors;
	}

	public void setDoctors(List<DoctorInfo> doctors) {
		this.doctors = doctors;
	}

}
