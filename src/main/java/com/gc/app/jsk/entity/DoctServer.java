/*
 * Holds one bookable service of a doctor or clinic. It adds status, names, price texts, free-use
 * settings and a time window to DoctServerAppoint, all kept as the strings the setters receive.
 * getServPrice, getDiscPrice and getFreeCount turn those strings into numbers and fall back to
 * zero when the text does not parse. isNeedPay combines all three with IsFreeDiagnose to decide
 * whether any charge remains. None of the derived methods store anything, so each call reflects
 * whatever the setters last wrote.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/***
 * 专家/诊所职务
 * 
 * */
public class DoctServer extends DoctServerAppoint implements Serializable {
	private static final long serialVersionUID = 3621062569264921996L;
	/**
	 * 服务状态，Y:启用，可预约，N:暂停，不可预约
	 */
	private String ServiceStatus;
	
	
	public String getServiceStatus() {
		return ServiceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		ServiceStatus = serviceStatus;
	}

	/**
	 * 服务说明
	 */
	private String ServiceDesc;
	
	public String getServiceDesc() {
		return ServiceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		ServiceDesc = serviceDesc;
	}

	/**
	 * 服务名称
	 */
	private String ServiceName;
	
	public String getServiceName() {
		return ServiceName;
	}

	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}

	/**
	 * 价格
	 */
	private String Price;
	
	public String getPrice() {
	    return Price;
	}

	/**
	 * Any text is accepted here; it is only parsed later by getServPrice, so a non-numeric value
	 * shows up as a zero price rather than as an error.
	 */
	public void setPrice(String price) {
	    Price = price;
	}
	
	/**
	 * externalID
	 */
	private String ServiceID;
	
	/**
	 * @return the ServiceID
	 */
	public String getServiceID() {
	    return ServiceID;
	}

	/**
	 * @param serviceID the ServiceID to set
	 */
	public void setServiceID(String serviceID) {
	    ServiceID = serviceID;
	}

	
	/**
	 * 是否为免费服务,当免费次数>0时才有效，T:是，F:不是
	 */
	private String IsFreeDiagnose;
	
	/**
	 * @return the isFreeDiagnose
	 */
	public String getIsFreeDiagnose() {
	    return IsFreeDiagnose;
	}

	/**
	 * @param isFreeDiagnose the isFreeDiagnose to set
	 */
	public void setIsFreeDiagnose(String isFreeDiagnose) {
	    // isNeedPay compares this against exactly "T" (case-sensitive); any other value, null
	    // included, means the discount path is not taken.
	    IsFreeDiagnose = isFreeDiagnose;
	}

	/**
	 * 优惠价格
	 */
	private String DiscountPrice;
	
	/**
	 * @return the discountPrice
	 */
	public String getDiscountPrice() {
	    return DiscountPrice;
	}

	/**
	 * @param discountPrice the discountPrice to set
	 */
	public void setDiscountPrice(String discountPrice) {
	    DiscountPrice = discountPrice;
	}

	/**
	 *  免费次数
	 */
	private String FreeServerCount;
	
	

	/**
	 * @return the freeServerCount
	 */
	public String getFreeServerCount() {
	    return FreeServerCount;
	}

	/**
	 * @param freeServerCount the freeServerCount to set
	 */
	public void setFreeServerCount(String freeServerCount) {
	    // Stored as text; getFreeCount parses it, so null, non-numeric or negative values all
	    // count as zero free uses.
	    FreeServerCount = freeServerCount;
	}
	
	
	
	
	

	/**
	 * 该服务在日期范围内开始可预约时间
	 */
	private String BeginTime;
	
	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
	    return BeginTime;
	}

	/**
	 * @param beginTime the beginTime to set
	 */
	public void setBeginTime(String beginTime) {
	    BeginTime = beginTime;
	}
	/**
	 * 该服务在日期范围内结束可预约时间
	 */
	private String EndTime;
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
	    return EndTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
	    EndTime = endTime;
	}

	/**
	 * 扩展字段，后续服务方式增加
	 */
	private String Minutes;
	/**
	 * @return the minutes
	 */
	public String getMinutes() {
	    return Minutes;
	}
 

	/**
	 * @param minutes the minutes to set
	 */
	public void setMinutes(String minutes) {
	    Minutes = minutes;
	}
	
	
	/**
	 * 是否支持红E票
	 */
	private String IsSupportRedEvp;

	/**
	 * @return the isSupportRedEvp
	 */
	public String getIsSupportRedEvp() {
	    return IsSupportRedEvp;
	}

	/**
	 * @param isSupportRedEvp the isSupportRedEvp to set
	 */
	public void setIsSupportRedEvp(String isSupportRedEvp) {
	    IsSupportRedEvp = isSupportRedEvp;
	}

	/**
	 * Parses Price as a float, converts it to BigDecimal and rounds it to two places with
	 * HALF_DOWN, so "19.9" gives 19.90. Text that does not parse as a number leaves the result at
	 * 0.00; only NumberFormatException is caught here.
	 */
	public BigDecimal getServPrice(){
		BigDecimal price = BigDecimal.ZERO;
		try{
			price = BigDecimal.valueOf(Float.parseFloat(this.Price));
		}catch(NumberFormatException e){}
 
		// The float is widened to double before conversion, so 19.9 arrives as 19.899999...; the
		// scale-2 rounding brings it back to 19.90.
		return price.setScale(2, BigDecimal.ROUND_HALF_DOWN);
	}
	
	/**
	 * Uses the same conversion for DiscountPrice, but catches both NumberFormatException and
	 * NullPointerException, so an unset or unparsable discount reads as 0.00.
	 */
	public BigDecimal getDiscPrice(){
		BigDecimal price = BigDecimal.ZERO;
		try{
			price = BigDecimal.valueOf(Float.parseFloat(this.DiscountPrice));
		}catch(NumberFormatException e){}catch(NullPointerException e){}

		return price.setScale(2, BigDecimal.ROUND_HALF_DOWN);
	}
	
	/**
	 * Parses FreeServerCount as an int. "5" gives 5, while "-2", null or "abc" all give 0, so the
	 * result is never negative.
	 */
	public int getFreeCount()
	{
		int freeCount = 0;
		try
		{
			freeCount = Integer.parseInt(this.FreeServerCount);
			
			if(freeCount <= 0){
				freeCount = 0;
			}
		}catch(NumberFormatException e){};
		
		return freeCount;
	}
	
	
	/**
	 * With IsFreeDiagnose "T" and at least one free use left, the payable amount is price minus
	 * discount, floored at zero. Otherwise it is the full price and the discount is ignored.
	 * Example: price 30, discount 30, "T" and 2 free uses gives 0, so false; the same with 0 free
	 * uses gives 30, so true.
	 */
	public boolean isNeedPay()
	{
		BigDecimal mPrice = getServPrice();
		BigDecimal mDisc = getDiscPrice();
		
		BigDecimal mPayPrice = BigDecimal.ZERO;
		
		if(("T".equals(this.getIsFreeDiagnose()))
		&&getFreeCount() > 0)
		{
			mPayPrice = mPrice.subtract(mDisc);
			// The floor means a discount larger than the price, such as 20 against 15, yields
			// nothing to pay instead of a negative amount.
			if(mPayPrice.compareTo(BigDecimal.ZERO) < 0)
			{
				mPayPrice = BigDecimal.ZERO;
			}
		}
		else
		{
			mPayPrice = mPrice;
		}
		
		// Both inputs are already at scale 2, so this rounding leaves them unchanged; the result
		// is true only for a strictly positive amount.
		return (mPayPrice.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(BigDecimal.ZERO) > 0); 
	}
	
	/**
	 * Minutes is not printed, and no inherited field appears because neither super nor its getters
	 * are called.
	 */
	@Override
	public String toString() {
		return "DoctServer [ServiceStatus=" + ServiceStatus + ", ServiceDesc="
		+ ServiceDesc + ", ServiceName=" + ServiceName + ", Price="
		+ Price + ", ServiceID=" + ServiceID + ", IsFreeDiagnose="
		+ IsFreeDiagnose + ", DiscountPrice=" + DiscountPrice
		+ ", FreeServerCount=" + FreeServerCount + ", BeginTime="
		+ BeginTime + ", EndTime=" + EndTime+",IsSupportRedEvp="+IsSupportRedEvp+"]";
	}
 
	
	
}
