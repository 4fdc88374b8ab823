/*
 * Holds one insurance policy record together with its product details and reminder settings as a
 * Serializable bean. Each instance field is private and is read or written only through its getter
 * and setter pair, which store and return the value with no checks or conversion. Dates, the fee
 * payable and the duration are kept as strings, so their format and any parsing are the callers'
 * concern. Numeric fields start at 0 and string fields at null until a setter runs.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class Data implements Serializable {
    /**
     * The fixed value keeps earlier serialized Data objects readable; changing it makes
     * ObjectInputStream reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 1;

    //保单号
    private String InsPolicyNo;
    //投保人
    private String InsCustName;
    //联系方式
    private String InsCustMobile;
    //居住地址
    private String InsCustContactAddr;
    //生效日期
    private String InsEffectDate;
    //到期日期
    private String InsExpiryDate;
    //交费年限
    private int PayYears;
    //投保金额
    private float InsAmount;
    //保障期限
    private String InsDuration;
    //应交保费
    private String InsFeePayable;
    //交费频率
    private String PayFrequency;
    //交费到期
    private String PayExpiryDate;
    //产品编码
    private String InsProdCode;
    //产品名称
    private String InsProdName;
    //产品类别
    private String InsProdCat;
    //产品链接地址
    private String InsProdUrl;


    //保单提醒状态
    private String RemindStatus;
    //缴费年份
    private String RemindCycles;
    //提醒月份(1-12)
    private int RemindMonth;
    //提醒天(1-31)
    private int RemindDate;
    //保单提醒频次
    private int RemindFreq;
    //提醒间隔时间
    private int RemindFreqSpan;
    //保单提醒开始时间
    private String RemindDateFrom;
    //终止提醒需选一种：次数;时间
    private String RemindMothed;
    //保单表ID
    private int InsPolicyID;
    //产品ID
    private int InsProdID;


    /**
     * This is the numeric table ID, separate from the string policy number returned by
     * getInsPolicyNo, and it reads 0 until set.
     */
    public int getInsPolicyID() {
        return InsPolicyID;
    }

    public void setInsPolicyID(int insPolicyID) {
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
        InsEffectDate = insEffectDate;
    }

    public String getInsExpiryDate() {
        return InsExpiryDate;
    }

    public void setInsExpiryDate(String insExpiryDate) {
        InsExpiryDate = insExpiryDate;
    }

    /**
     * The payment expiry is stored as text, separately from InsExpiryDate, and nothing here checks
     * one against the other.
     */
    public String getPayExpiryDate() {
        return PayExpiryDate;
    }

    public void setPayExpiryDate(String payExpiryDate) {
        PayExpiryDate = payExpiryDate;
    }

    public float getInsAmount() {
        return InsAmount;
    }

    /**
     * A float keeps only about seven significant digits, so a sum such as 12345678.9 is stored and
     * read back as 12345679.0.
     */
    public void setInsAmount(float insAmount) {
        InsAmount = insAmount;
    }

    public String getInsDuration() {
        return InsDuration;
    }

    public void setInsDuration(String insDuration) {
        InsDuration = insDuration;
    }

    /**
     * The fee payable is a String, unlike the float InsAmount, so any arithmetic on it needs
     * parsing first.
     */
    public String getInsFeePayable() {
        return InsFeePayable;
    }

    public void setInsFeePayable(String insFeePayable) {
        InsFeePayable = insFeePayable;
    }

    public String getPayFrequency() {
        return PayFrequency;
    }

    public void setPayFrequency(String payFrequency) {
        PayFrequency = payFrequency;
    }

    /**
     * An int, so a record whose years were never set reads 0 rather than null.
     */
    public int getPayYears() {
        return PayYears;
    }

    public void setPayYears(int payYears) {
        PayYears = payYears;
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

    /**
     * The cycles value is kept as free text; nothing here splits it or turns it into numbers.
     */
    public void setRemindCycles(String remindCycles) {
        RemindCycles = remindCycles;
    }

    public int getRemindMonth() {
        return RemindMonth;
    }

    /**
     * Any int is accepted; the 1 to 12 range described on the field is not enforced here, so 0 or
     * 13 is stored as given.
     */
    public void setRemindMonth(int remindMonth) {
        RemindMonth = remindMonth;
    }

    public int getRemindDate() {
        return RemindDate;
    }

    /**
     * Any int is accepted; the 1 to 31 range is not checked against RemindMonth, so a pair such as
     * month 2 with day 31 is stored unchanged.
     */
    public void setRemindDate(int remindDate) {
        RemindDate = remindDate;
    }

    public int getRemindFreq() {
        return RemindFreq;
    }

    /**
     * Frequency and span are independent ints, each 0 until set; nothing here links them to
     * RemindDateFrom.
     */
    public void setRemindFreq(int remindFreq) {
        RemindFreq = remindFreq;
    }

    public int getRemindFreqSpan() {
        return RemindFreqSpan;
    }

    public void setRemindFreqSpan(int remindFreqSpan) {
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

    /**
     * The mode is stored as a plain string; nothing in this class ties its value to RemindFreq or
     * RemindDateFrom.
     */
    public void setRemindMothed(String remindMothed) {
        RemindMothed = remindMothed;
    }

    public int getInsProdID() {
        return InsProdID;
    }

    public void setInsProdID(int insProdID) {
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

    public String getInsProdCat() {
        return InsProdCat;
    }

    public void setInsProdCat(String insProdCat) {
        InsProdCat = insProdCat;
    }

    /**
     * Declared among the accessors, but it is an ordinary private instance field and is serialized
     * like the others.
     */
    private String InsProdDesc;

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

}
