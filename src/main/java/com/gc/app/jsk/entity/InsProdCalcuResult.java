/*
 * Serializable calculation result pairing a premium string with a list of InsProdCalcuResultItem
 * entries; the setter keeps the caller's list rather than copying it.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.List;

public class InsProdCalcuResult implements Serializable{

	private static final long serialVersionUID = -5857386007014632221L;

	private String InsFeePayable;
	
	private List<InsProdCalcuResultItem> ref_InsSecurity;

	public String getInsFeePayable() {
		return InsFeePayable;
	}

	public void setInsFeePayable(String insFeePayable) {
		InsFeePayable = insFeePayable;
	}

	public List<InsProdCalcuResultItem> getRef_InsSecurity() {
		return ref_InsSecurity;
	}

	public void setRef_InsSecurity(List<InsProdCalcuResultItem> ref_InsSecurity) {
		this.ref_InsSecurity = ref_InsSecurity;
	}
	
	
}
