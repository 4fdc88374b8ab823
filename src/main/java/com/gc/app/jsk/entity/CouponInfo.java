/*
 * Serializable bean for one coupon, covering its number, scheme name, validity and use dates,
 * amount, service category, type and status. All of these are Strings behind plain accessors with
 * no checks. Because the dates and the amount stay text, comparing validity or summing amounts
 * needs parsing by the caller.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class CouponInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds while field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String couponNo;
	private String coupSchemaName;
	/**
	 * effectDate and invalidDate are independent strings, and nothing here checks that the effect
	 * date comes first or that usedDate falls between them.
	 */
	private String effectDate;
	private String invalidDate;
	private String usedDate;
	/**
	 * The amount is text, so "5" and "5.00" are different strings.
	 */
	private String amount;
	private String serviceCate;
	private String instructions;
	private String coupType;
	private String skuCatID;
	private String couponID;
	private String coupStatus;
	public String getCouponNo() {
		return couponNo;
	}
	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
	public String getCoupSchemaName() {
		return coupSchemaName;
	}
	public void setCoupSchemaName(String coupSchemaName) {
		this.coupSchemaName = coupSchemaName;
	}
	public String getEffectDate() {
		return effectDate;
	}
	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}
	public String getInvalidDate() {
		return invalidDate;
	}
	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}
	public String getUsedDate() {
		return usedDate;
	}
	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getServiceCate() {
		return serviceCate;
	}
	public void setServiceCate(String serviceCate) {
		this.serviceCate = serviceCate;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public String getCoupType() {
		return coupType;
	}
	public void setCoupType(String coupType) {
		this.coupType = coupType;
	}
	public String getSkuCatID() {
		return skuCatID;
	}
	public void setSkuCatID(String skuCatID) {
		this.skuCatID = skuCatID;
	}
	public String getCouponID() {
		return couponID;
	}
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	
	public String getCoupStatus() {
		return coupStatus;
	}
	public void setCoupStatus(String coupStatus) {
		this.coupStatus = coupStatus;
	}
	@Override
	public String toString() {
		// Prints only the first eight fields, so coupType, skuCatID, couponID and coupStatus do
		// not appear in the output.
		return "CouponInfo [couponNo=" + couponNo + ", coupSchemaName="
				+ coupSchemaName + ", effectDate=" + effectDate
				+ ", invalidDate=" + invalidDate + ", usedDate=" + usedDate
				+ ", amount=" + amount + ", serviceCate=" + serviceCate
				+ ", instructions=" + instructions + "]";
	}
}
