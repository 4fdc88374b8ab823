/*
 * Serializable bean with a product's default payment-period and insured-amount choices, each held
 * as an Options object that pairs the items with a selection type. It also holds the age bounds,
 * payment-period limit flag, short name and image that InsProd has. It has no logic of its own;
 * the chosen keys or display values can be read with Options.getSelectedValue or
 * getSelectedDisplayValue.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 保费有备选项
 *
 */
public class InsProdCalcuDefault  implements Serializable{

	private static final long serialVersionUID = -6630105298816223753L;

	/**
	 * 产品 ID，唯一键
	 */
	private Integer InsProdID;
	
	/**
	 * 缴费年限信息
	 */
	private Options PayPeriod;
	
	/**
	 * 保额信息
	 */
	private Options InsAmount;
	
	private String InsDuration;
	
	private Integer PAgeFrom;
	private Integer PAgeTo;
	/**
	 * 缴费年限限制标志位
	 */
	private Integer PayPeriodLimit;
	
	/**
	 * 产品简称
	 */
	private String InsProdSName;
	
	/**
	 * 产品图片
	 */
	private String InsProdImg;

	public Integer getInsProdID() {
		return InsProdID;
	}

	public void setInsProdID(Integer insProdID) {
		InsProdID = insProdID;
	}

	/**
	 * Returns the held Options object itself, so calling clearSelectState on it changes this
	 * bean's state too.
	 */
	public Options getPayPeriod() {
		return PayPeriod;
	}

	public void setPayPeriod(Options payPeriod) {
		PayPeriod = payPeriod;
	}

	public Options getInsAmount() {
		return InsAmount;
	}

	public void setInsAmount(Options insAmount) {
		InsAmount = insAmount;
	}

	public Integer getPayPeriodLimit() {
		return PayPeriodLimit;
	}

	public void setPayPeriodLimit(Integer payPeriodLimit) {
		PayPeriodLimit = payPeriodLimit;
	}

	public String getInsDuration() {
		return InsDuration;
	}

	public void setInsDuration(String insDuration) {
		InsDuration = insDuration;
	}

	public Integer getPAgeFrom() {
		return PAgeFrom;
	}

	public void setPAgeFrom(Integer pAgeFrom) {
		PAgeFrom = pAgeFrom;
	}

	public Integer getPAgeTo() {
		return PAgeTo;
	}

	public void setPAgeTo(Integer pAgeTo) {
		PAgeTo = pAgeTo;
	}

	public String getInsProdImg() {
		return InsProdImg;
	}

	public void setInsProdImg(String insProdImg) {
		InsProdImg = insProdImg;
	}

	public String getInsProdSName() {
		return InsProdSName;
	}

	public void setInsProdSName(String insProdSName) {
		InsProdSName = insProdSName;
	}
	
	
}
