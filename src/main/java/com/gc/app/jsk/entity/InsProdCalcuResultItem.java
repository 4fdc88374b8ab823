/*
 * Serializable entry of a calculation result linking a product id and an InsSecurityID to a terms
 * name and display remark; both ids are boxed and may be null.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class InsProdCalcuResultItem implements Serializable{

	/**
	 * Same number as InsProdCalcuResult's id, which has no effect, since each class's id is
	 * checked only against its own serialized form.
	 */
	private static final long serialVersionUID = -5857386007014632221L;
	
	private Integer InsProdID;
	
	private Integer InsSecurityID;
	
	private String TermsName;
	
	private String DispRemark;

	public Integer getInsProdID() {
		return InsProdID;
	}

	public void setInsProdID(Integer insProdID) {
		InsProdID = insProdID;
	}

	public Integer getInsSecurityID() {
		return InsSecurityID;
	}

	public void setInsSecurityID(Integer insSecurityID) {
		InsSecurityID = insSecurityID;
	}

	public String getTermsName() {
		return TermsName;
	}

	public void setTermsName(String termsName) {
		TermsName = termsName;
	}

	public String getDispRemark() {
		return DispRemark;
	}

	public void setDispRemark(String dispRemark) {
		DispRemark = dispRemark;
	}
	
}
