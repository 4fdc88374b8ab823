/*
 * Serializable bean for one consultation order, holding order, doctor, patient and chat fields
 * behind plain accessors. Unlike ConsultBook, Minutes is an int and OrderPrice a float, so both
 * read as 0 rather than null when unset. getDisease never returns null, getPrice turns the float
 * price into a two-decimal BigDecimal, and toString prints most fields.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ConsultInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds while field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1094339503507573739L;
	private String OrderNo;
	private String ConsultWay;
	private String Status;
	private String DataOk;
	private String NickName;
	private String PayState;
	private String OrderStatus;
	private String AppointmentTime;// 预约日期
	/**
	 * Minutes is a primitive int, so an unset value reads as 0 and cannot be told apart from an
	 * explicit zero.
	 */
	private int Minutes;
	private String ServiceID;
	/**
	 * OrderPrice is a float, so a value such as 0.1 is held only approximately, and getPrice is
	 * where it gets rounded to two decimals.
	 */
	private float OrderPrice;
	private String OrderType;
	private String Mobile;
	/**
	 * ActualPayment is a String, unlike OrderPrice, so no rounding or parsing is applied to it
	 * here.
	 */
	private String ActualPayment;
	private String ExpectTime; // 咨询排班表
	private String BookedDate;
	private String DoctorID;
	private String DoctorName;
	private String PatientID;
	private String PName; // 患者姓名
	private String PAge;
	private String PBirthDay;
	private String PSex;
	private String MedicalImgs; // 影像资料ID
	private String Disease;
	private String Result;
	private String Photo;
	private String DeptCatName;
	private String OrderDate;
	private String LastMsg;
	private String ConsultFrom;
	private String IsEvaluated;
	private String OrderSource;
	public String getAppointmentTime() {
		return AppointmentTime;
	}
	public void setAppointmentTime(String appointmentTime) {
		// Setters assign to the capitalized fields without this and rely on the case difference
		// from the lower-case parameter names.
		AppointmentTime = appointmentTime;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getConsultWay() {
		return ConsultWay;
	}
	public void setConsultWay(String consultWay) {
		ConsultWay = consultWay;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public int getMinutes() {
		return Minutes;
	}
	public void setMinutes(int minutes) {
		Minutes = minutes;
	}
	public String getServiceID() {
		return ServiceID;
	}
	public void setServiceID(String serviceID) {
		ServiceID = serviceID;
	}
	public float getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(float orderPrice) {
		OrderPrice = orderPrice;
	}
	public String getDataOk() {
		return DataOk;
	}
	public void setDataOk(String dataOk) {
		DataOk = dataOk;
	}
	public String getPayState() {
		return PayState;
	}
	public void setPayState(String payState) {
		PayState = payState;
	}
	public String getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getActualPayment() {
		return ActualPayment;
	}
	public void setActualPayment(String actualPayment) {
		ActualPayment = actualPayment;
	}
	public String getExpectTime() {
		return ExpectTime;
	}
	public void setExpectTime(String expectTime) {
		ExpectTime = expectTime;
	}
	public String getDoctorID() {
		return DoctorID;
	}
	public void setDoctorID(String doctorID) {
		DoctorID = doctorID;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getPatientID() {
		return PatientID;
	}
	public void setPatientID(String patientID) {
		PatientID = patientID;
	}
	public String getPName() {
		return PName;
	}
	public void setPName(String pName) {
		PName = pName;
	}
	public String getPAge() {
		return PAge;
	}
	public void setPAge(String pAge) {
		PAge = pAge;
	}
	public String getPBirthDay() {
		return PBirthDay;
	}
	public void setPBirthDay(String pBirthDay) {
		PBirthDay = pBirthDay;
	}
	public String getPSex() {
		return PSex;
	}
	public void setPSex(String pSex) {
		PSex = pSex;
	}
	public String getMedicalImgs() {
		return MedicalImgs;
	}
	public void setMedicalImgs(String medicalImgs) {
		MedicalImgs = medicalImgs;
	}
	public String getDisease() {
		// Returns an empty string instead of null, so callers can append or compare the result
		// without a null check. toString still reads the raw field and shows null there.
		return Disease==null ? "" : Disease;
	}
	public void setDisease(String disease) {
		Disease = disease;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getDeptCatName() {
		return DeptCatName;
	}
	public void setDeptCatName(String deptCatName) {
		DeptCatName = deptCatName;
	}
	public String getOrderDate() {
		return OrderDate;
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	public String getLastMsg() {
		return LastMsg;
	}
	public void setLastMsg(String lastMsg) {
		LastMsg = lastMsg;
	}
	public String getBookedDate() {
		return BookedDate;
	}
	public void setBookedDate(String bookedDate) {
		BookedDate = bookedDate;
	}
	public String getConsultFrom() {
		return ConsultFrom;
	}
	public void setConsultFrom(String consultFrom) {
		ConsultFrom = consultFrom;
	}
	public String getIsEvaluated() {
		return IsEvaluated;
	}
	public void setIsEvaluated(String isEvaluated) {
		IsEvaluated = isEvaluated;
	}
	public String getOrderSource() {
		return OrderSource;
	}
	public void setOrderSource(String orderSource) {
		OrderSource = orderSource;
	}
	public BigDecimal getPrice() {
		// Building from String.valueOf(OrderPrice) uses the float's short decimal text, for
		// example "12.345" for 12.345f. Passing the float straight to the constructor would
		// instead give its long exact binary value.
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(OrderPrice));
		// Rounds to two places with half-up, so 12.345 becomes 12.35, 12.344 becomes 12.34, and a
		// zero price gives 0.00.
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDecimal;
	}
	
	@Override
	public String toString() {
		// Lists most fields but leaves out AppointmentTime, ConsultFrom, IsEvaluated and
		// OrderSource, and prints OrderPrice as the raw float rather than the rounded price.
		return "ConsultInfo [OrderNo=" + OrderNo + ", ConsultWay="
				+ ConsultWay + ", Status=" + Status + ", Minutes="
				+ Minutes + ", ServiceID=" + ServiceID + ", OrderPrice="
				+ OrderPrice + ", DataOk=" + DataOk + ", PayState="
				+ PayState + ", OrderStatus=" + OrderStatus + ", NickName="
				+ NickName + ", OrderType=" + OrderType + ", Mobile="
				+ Mobile + ", ActualPayment=" + ActualPayment
				+ ", ExpectTime=" + ExpectTime + ", BookedDate=" + BookedDate
				+ ", DoctorID=" + DoctorID + ", DoctorName=" + DoctorName
				+ ", PatientID=" + PatientID + ", PName=" + PName
				+ ", PAge=" + PAge + ", PBirthDay=" + PBirthDay + ", PSex="
				+ PSex + ", MedicalImgs=" + MedicalImgs + ", Disease="
				+ Disease + ", Result=" + Result + ", Photo=" + Photo
				+ ", DeptCatName=" + DeptCatName + ", OrderDate=" + OrderDate
				+ ", LastMsg=" + LastMsg + "]";
	}
}
