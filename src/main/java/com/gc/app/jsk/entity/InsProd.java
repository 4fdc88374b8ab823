/*
 * Serializable bean that carries one product's names, description, links, images, insured-amount
 * and payment-period choices, age bounds and premium text, with no logic beyond getters and
 * setters that read and assign fields directly. The amount and payment-period choices are plain
 * lists of OptionItem, while InsProdCalcuDefault wraps the same kinds of choice in Options objects
 * that also record a selection type. InsSecurityID, TermsName and DispRemark share names with
 * InsProdCalcuResultItem, and InsFeePayable shares its name with InsProdCalcuResult.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.List;

public class InsProd implements Serializable {

	/**
	 * Fixed serialization id; changing it stops instances serialized under the old id from being
	 * read back into this class.
	 */
	private static final long serialVersionUID = -5482572833785163210L;

	/**
	 * 产品 ID，唯一键
	 */
	private Integer InsProdID;
	
	/**
	 * 产品 Code
	 */
	private String InsProdCode;
	
	/**
	 * 保额信息
	 */
	private List<OptionItem> InsAmount;
	
	/**
	 * 缴费年限信息
	 */
	private List<OptionItem> PayPeriod;
	
	/**
	 *产品简称
	 */
	private String InsProdSName;
	
	/**
	 * 年齢
	 */
	private int PAge;
	
	/**
	 * Free text, with no format enforced or parsed anywhere in this class.
	 */
	private String InsDuration;
	
	/**
	 * 产品名称
	 */
	private String InsProdName;
	
	/**
	 * 被保人类别
	 */
	private String InsProdCat;
	
	/**
	 *  ref_InsSecurity 转表主键ID
	 */
	private int InsSecurityID;
	
	/**
	 * 保障期限
	 */
	private String TermsName;
	
	/**
	 * 利益介绍
	 */
	private String DispRemark;
	
	/**
	 * 产品描述
	 */
	private String InsProdDesc;
	
	/**
	 * 产品URL
	 */
	private String InsProdUrl;
	
	/**
	 * 产品图片
	 */
	private String InsProdImg;
	
	/**
	 * 产品图标
	 */
	private String InsProdIcon;
	
	/**
	 * 缴费保费信息
	 */
	private String InsFeePayable;
	
	/**
	 * Boxed, so either bound can be null when unknown instead of reading as 0; this class does not
	 * check that PAgeFrom is at most PAgeTo.
	 */
	private Integer PAgeFrom;
	private Integer PAgeTo;
	
	/**
	 * 缴费年限限制标志位
	 */
	private Integer PayPeriodLimit;

	/**
	 * The premium is kept as a string, so any arithmetic on it needs parsing by the caller.
	 */
	public String getInsFeePayable() {
		return InsFeePayable;
	}

	public void setInsFeePayable(String insFeePayable) {
		InsFeePayable = insFeePayable;
	}

	public List<OptionItem> getPayPeriod() {
		return PayPeriod;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are visible through
	 * getPayPeriod.
	 */
	public void setPayPeriod(List<OptionItem> payPeriod) {
		PayPeriod = payPeriod;
	}

	public List<OptionItem> getInsAmount() {
		return InsAmount;
	}

	public void setInsAmount(List<OptionItem> insAmount) {
		InsAmount = insAmount;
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

	public Integer getPayPeriodLimit() {
		return PayPeriodLimit;
	}

	public void setPayPeriodLimit(Integer payPeriodLimit) {
		PayPeriodLimit = payPeriodLimit;
	}

	/**
	 * Boxed and null until set; unboxing it into an int while it is unset throws
	 * NullPointerException.
	 */
	public Integer getInsProdID() {
		return InsProdID;
	}

	public void setInsProdID(Integer insProdID) {
		InsProdID = insProdID;
	}

	public String getInsProdCode() {
		return InsProdCode;
	}

	public void setInsProdCode(String insProdCode) {
		InsProdCode = insProdCode;
	}

	

	/**
	 * Primitive int, so an unset value reads as 0, unlike the boxed PAgeFrom and PAgeTo.
	 */
	public int getPAge() {
		return PAge;
	}

	public void setPAge(int page) {
		PAge = page;
	}

	public String getInsDuration() {
		return InsDuration;
	}

	public void setInsDuration(String insDuration) {
		InsDuration = insDuration;
	}

	public String getInsProdName() {
		return InsProdName;
	}

	public void setInsProdName(String insProdName) {
		InsProdName = insProdName;
	}

	public String getInsProdCat() {
		return InsProdCat;
	}

	public void setInsProdCat(String insProdCat) {
		InsProdCat = insProdCat;
	}

	/**
	 * Primitive int defaulting to 0, whereas InsProdCalcuResultItem keeps the same id as a
	 * nullable Integer.
	 */
	public int getInsSecurityID() {
		return InsSecurityID;
	}

	public void setInsSecurityID(int insSecurityID) {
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

	public String getInsProdDesc() {
		return InsProdDesc;
	}

	public void setInsProdDesc(String insProdDesc) {
		InsProdDesc = insProdDesc;
	}

	public String getInsProdUrl() {
		return InsProdUrl;
	}

	public void setInsProdUrl(String insProdUrl) {
		InsProdUrl = insProdUrl;
	}

	/**
	 * Static accessor for the serialization id; it touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getInsProdImg() {
		return InsProdImg;
	}

	public void setInsProdImg(String insProdImg) {
		InsProdImg = insProdImg;
	}

	public String getInsProdIcon() {
		return InsProdIcon;
	}

	public void setInsProdIcon(String insProdIcon) {
		InsProdIcon = insProdIcon;
	}

	public String getInsProdSName() {
		return InsProdSName;
	}

	public void setInsProdSName(String insProdSName) {
		InsProdSName = insProdSName;
	}

}
