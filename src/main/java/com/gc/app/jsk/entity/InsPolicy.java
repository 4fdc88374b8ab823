/*
 * Holds one insurance policy: policy number, customer details, effective, expiry and payment-due
 * dates as yyyyMMdd text, amounts, payment terms, product and reminder settings. The class only
 * stores values through getters and setters; no date or frequency calculation happens here.
 * Numeric fields use boxed types, several with a default of 0. A caller that unboxes them must
 * allow for null once a setter has been given null, and for RemindMonth, which starts as null.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class InsPolicy implements Serializable {

	private static final long serialVersionUID = -2258899347781680008L;

	/**
	 * 保单表的id
	 */
	private Integer InsPolicyID;

	/**
	 * 保单号
	 */
	private String InsPolicyNo;

	/**
	 * 客户姓名
	 */
	private String InsCustName;

	/**
	 * 客户电话
	 */
	private String InsCustMobile;

	/**
	 * 客户地址
	 */
	private String InsCustContactAddr;

	/**
	 * 保单生效日期 yyyyMMdd,如20160520
	 */
	private String InsEffectDate;

	/**
	 * 保单到期日期 yyyyMMdd,如20160520
	 */
	private String InsExpiryDate;

	/**
	 * 缴费到期日期 yyyyMMdd,如20160520
	 */
	private String PayExpiryDate;

	/**
	 * 保额
	 */
	private Float InsAmount = 0.0f;

	/**
	 * 期限
	 */
	private String InsDuration;

	/**
	 * 保单保费
	 */
	private Float InsFeePayable = 0.0f;
	/**
	 * 保费应缴频率，1：月交，3:季交,6半年,12:年交 ; 按传入频率计算还款日
	 */
	private String PayFrequency;

	/**
	 * 保费交费年限
	 */
	private Integer PayYears = 0;

	/**
	 * 商品ID
	 */
	private Integer InsProdID = 0;

	/**
	 * 商品码
	 */
	private String InsProdCode;

	/**
	 * 商品名称
	 */
	private String InsProdName;

	/**
	 * This class applies no rules to the reminder fields; each value is stored exactly as given.
	 */
	private String RemindStatus;

	private String RemindCycles;

	/**
	 * Unlike the other Integer reminder fields, RemindMonth has no initializer, so it is null
	 * until set, and unboxing it throws NullPointerException.
	 */
	private Integer RemindMonth;

	/**
	 * Starts at 0 rather than null, as does RemindFreq.
	 */
	private Integer RemindDate = 0;

	private Integer RemindFreq = 0;

	/**
	 * Defaults to 300; this class attaches no unit or meaning to the number.
	 */
	private Integer RemindFreqSpan = 300;

	private String RemindDateFrom;

	private String RemindMothed;

	public Integer getInsPolicyID() {
		return InsPolicyID;
	}

	public void setInsPolicyID(Integer insPolicyID) {
		InsPolicyID = insPolicyID;
	}

	public String getInsPolicyNo() {
		return InsPolicyNo;
	}

	public void setInsPolicyNo(String insPolicyNo) {
		InsPolicyNo = insPolicyNo;
	}

	public String getInsCustName() {
		return InsCustName;
	}

	public void setInsCustName(String insCustName) {
		InsCustName = insCustName;
	}

	public String getInsCustMobile() {
		return InsCustMobile;
	}

	public void setInsCustMobile(String insCustMobile) {
		InsCustMobile = insCustMobile;
	}

	public String getInsCustContactAddr() {
		return InsCustContactAddr;
	}

	public void setInsCustContactAddr(String insCustContactAddr) {
		InsCustContactAddr = insCustContactAddr;
	}

	public String getInsEffectDate() {
		return InsEffectDate;
	}

	public void setInsEffectDate(String insEffectDate) {
		// The yyyyMMdd format is not checked; any text is stored, and the same holds for the
		// expiry and payment-due dates.
		InsEffectDate = insEffectDate;
	}

	public String getInsExpiryDate() {
		return InsExpiryDate;
	}

	public void setInsExpiryDate(String insExpiryDate) {
		InsExpiryDate = insExpiryDate;
	}

	public String getPayExpiryDate() {
		return PayExpiryDate;
	}

	public void setPayExpiryDate(String payExpiryDate) {
		PayExpiryDate = payExpiryDate;
	}

	public Float getInsAmount() {
		// Returns the boxed Float: 0.0 by default, but null if setInsAmount was given null.
		return InsAmount;
	}

	public void setInsAmount(Float insAmount) {
		InsAmount = insAmount;
	}

	public String getInsDuration() {
		return InsDuration;
	}

	public void setInsDuration(String insDuration) {
		InsDuration = insDuration;
	}

	public Float getInsFeePayable() {
		return InsFeePayable;
	}

	public void setInsFeePayable(Float insFeePayable) {
		// Accepts null, which replaces the 0.0 default.
		InsFeePayable = insFeePayable;
	}

	public String getPayFrequency() {
		return PayFrequency;
	}

	public void setPayFrequency(String payFrequency) {
		// Stored as text without any check against the 1, 3, 6 and 12 values listed on the field.
		PayFrequency = payFrequency;
	}

	public Integer getPayYears() {
		// Starts at 0, as does InsProdID, so neither is null unless a setter stores null.
		return PayYears;
	}

	public void setPayYears(Integer payYears) {
		PayYears = payYears;
	}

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

	public String getInsProdName() {
		return InsProdName;
	}

	public void setInsProdName(String insProdName) {
		InsProdName = insProdName;
	}

	public String getRemindStatus() {
		return RemindStatus;
	}

	public void setRemindStatus(String remindStatus) {
		RemindStatus = remindStatus;
	}

	public String getRemindCycles() {
		return RemindCycles;
	}

	public void setRemindCycles(String remindCycles) {
		RemindCycles = remindCycles;
	}

	public Integer getRemindMonth() {
		return RemindMonth;
	}

	public void setRemindMonth(Integer remindMonth) {
		RemindMonth = remindMonth;
	}

	public Integer getRemindDate() {
		return RemindDate;
	}

	public void setRemindDate(Integer remindDate) {
		RemindDate = remindDate;
	}

	public Integer getRemindFreq() {
		return RemindFreq;
	}

	public void setRemindFreq(Integer remindFreq) {
		RemindFreq = remindFreq;
	}

	public Integer getRemindFreqSpan() {
		return RemindFreqSpan;
	}

	public void setRemindFreqSpan(Integer remindFreqSpan) {
		RemindFreqSpan = remindFreqSpan;
	}

	public String getRemindDateFrom() {
		return RemindDateFrom;
	}

	public void setRemindDateFrom(String remindDateFrom) {
		RemindDateFrom = remindDateFrom;
	}

	public String getRemindMothed() {
		return RemindMothed;
	}

	public void setRemindMothed(String remindMothed) {
		RemindMothed = remindMothed;
	}

	/**
	 * Static accessor for the fixed serialVersionUID constant; the value is the same for every
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
