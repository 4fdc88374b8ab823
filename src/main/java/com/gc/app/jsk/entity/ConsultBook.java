/*
 * Holds one consultation booking as a mutable bean in which every field is a String, including
 * Minutes, OrderPrice and PAge. No parsing, range check or format check happens here, so any
 * numeric or date handling falls to the caller. There is no explicit constructor, so a new
 * instance has every field null until a setter runs. Each getter and setter reads or writes only
 * its own field, and no field is kept in step with another.
 */
package com.gc.app.jsk.entity;

/**
 * 咨询预约
 */
public class ConsultBook {
	/**
	 * Field names start with a capital letter and each setter's parameter starts lower case, which
	 * lets the setters assign without this. Renaming a parameter to match its field exactly would
	 * make that assignment a self-assignment and leave the field unchanged.
	 */
	private String OrderNo; // 订单号
	private String ServiceID; // 所预约的咨询服务
	private String DoctorID; // 预约的医生
	/**
	 * Minutes is kept as text, so a value such as "30" must be parsed by the caller before any
	 * arithmetic.
	 */
	private String Minutes;
	/**
	 * PayState is stored apart from OrderStatus, and nothing here keeps the two consistent with
	 * each other.
	 */
	private String PayState;
	private String OrderStatus; // 订单状态 Finished="已完成", Payed="已支付",
								// Refunded="已退款",Canceled="已取消"
	private String CreateDate;
	/**
	 * BookedDate and AppointmentTime are independent fields, and setting one does not update the
	 * other.
	 */
	private String BookedDate;
	private String UserID;
	private String IsAdviced;
	private String ConsultWay;
	private String ConsultFrom;// 1:患者发起 2：医生发起
	private String TS;
	/**
	 * CreateMonth and CreateYear are stored separately from CreateDate and are not derived from it
	 * here, so each must be set on its own.
	 */
	private String CreateMonth;
	private String CreateYear;
	private String Creator;
	private String PatientID; // 患者ID
	private String DoctorUserId;
	private String Mobile; // 手机号码号码
	private String PName; // 患者姓名
	private String PAge; // 患者年龄
	private String PBirthDay; // 患者生日
	private String PSex; // 患者性别
	private String Status; // Valid = 未开始咨询; Later = 迟到; Timeout = 超时；
							// Busy = 忙碌;Delayed = 顺延; Ongoing = 咨询中;
							// Dtmout = 对方超时 ;Finished = 结束; Refounded = 退费；
							// Cancelled = 取消; Accepted = 已确认;Line = 候约
	private String AppointmentTime;// 预约日期 格式：yyyy-MM-dd
	/**
	 * The price is kept as text, so "12.5" and "12.50" are different strings and must be compared
	 * as numbers, not with equals.
	 */
	private String OrderPrice;// 订单价格
	private String DoctorName;
	private String HospialName;// 医院名称
	private String DeptCatName;
	private String OrderDate;// 下单日期
	private String Photo;
	/**
	 * PID and OrderID are separate from PatientID and OrderNo, each has its own accessor pair, and
	 * none is copied into another.
	 */
	private String PID;
	private String OrderID;
	private String SyncStatus;
	private String OrderType;
	/**
	 * Under JavaBeans naming, the property names come from these get and set methods, such as
	 * mobile and orderStatus, rather than from the capitalized field names.
	 */
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getHospialName() {
		return HospialName;
	}
	public void setHospialName(String hospialName) {
		HospialName = hospialName;
	}
	public String getDeptCatName() {
		return DeptCatName;
	}
	public void setDeptCatName(String deptCatName) {
		DeptCatName = deptCatName;
	}
	public String getCreateMonth() {
		return CreateMonth;
	}
	public void setCreateMonth(String createMonth) {
		CreateMonth = createMonth;
	}
	public String getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getPID() {
		return PID;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getConsultWay() {
		return ConsultWay;
	}
	public void setConsultWay(String consultWay) {
		ConsultWay = consultWay;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getPName() {
		return PName;
	}
	public void setPName(String pName) {
		PName = pName;
	}
	public String getTS() {
		return TS;
	}
	public void setTS(String tS) {
		TS = tS;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getBookedDate() {
		return BookedDate;
	}
	public void setBookedDate(String bookedDate) {
		BookedDate = bookedDate;
	}
	public String getPSex() {
		return PSex;
	}
	public void setPSex(String pSex) {
		PSex = pSex;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	public String getSyncStatus() {
		return SyncStatus;
	}
	public void setSyncStatus(String syncStatus) {
		SyncStatus = syncStatus;
	}
	public String getCreateYear() {
		return CreateYear;
	}
	public void setCreateYear(String createYear) {
		CreateYear = createYear;
	}
	public String getPayState() {
		return PayState;
	}
	public void setPayState(String payState) {
		PayState = payState;
	}
	public String getIsAdviced() {
		return IsAdviced;
	}
	public void setIsAdviced(String isAdviced) {
		IsAdviced = isAdviced;
	}
	public String getPBirthDay() {
		return PBirthDay;
	}
	public void setPBirthDay(String pBirthDay) {
		PBirthDay = pBirthDay;
	}
	public String getDoctorUserId() {
		return DoctorUserId;
	}
	public void setDoctorUserId(String doctorUserId) {
		DoctorUserId = doctorUserId;
	}
	public String getOrderDate() {
		return OrderDate;
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	public String getConsultFrom() {
		return ConsultFrom;
	}
	public void setConsultFrom(String consultFrom) {
		ConsultFrom = consultFrom;
	}
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getPAge() {
		return PAge;
	}
	public void setPAge(String pAge) {
		PAge = pAge;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getServiceID() {
		return ServiceID;
	}
	public void setServiceID(String serviceID) {
		ServiceID = serviceID;
	}
	public String getDoctorID() {
		return DoctorID;
	}
	public void setDoctorID(String doctorID) {
		DoctorID = doctorID;
	}
	public String getMinutes() {
		return Minutes;
	}
	public void setMinutes(String minutes) {
		Minutes = minutes;
	}
	public String getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		OrderPrice = orderPrice;
	}
	public String getPatientID() {
		return PatientID;
	}
	public void setPatientID(String patientID) {
		PatientID = patientID;
	}
	public String getAppointmentTime() {
		return AppointmentTime;
	}
	public void setAppointmentTime(String appointmentTime) {
		AppointmentTime = appointmentTime;
	}
}
