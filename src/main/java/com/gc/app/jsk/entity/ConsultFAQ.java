/*
 * Serializable bean for one common-question row, holding a body part name, a symptom name and the
 * question text as Strings behind plain accessors.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 常见问题表
 */
public class ConsultFAQ implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds while field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 3687852576498351944L;

	private String bodyPartName;

	private String symptomName;

	private String faqContent;

	public String getBodyPartName() {
		return bodyPartName;
	}

	public void setBodyPartName(String bodyPartName) {
		this.bodyPartName = bodyPartName;
	}

	public String getFaqContent() {
		return faqContent;
	}

	public void setFaqContent(String faqContent) {
		this.faqContent = faqContent;
	}

	public String getSymptomName() {
		return symptomName;
	}

	public void setSymptomName(String symptomName) {
		this.symptomName = symptomName;
	}
}
