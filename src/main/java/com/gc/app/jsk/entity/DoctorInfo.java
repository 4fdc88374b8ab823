/*
 * Holds a doctor's profile as shown to users: identity, contact details, title, department,
 * hospitals, counts and an attached DoctServer that describes the service offered. Most values are
 * strings passed through unchanged. ConsultCount and Flowers are normalized so their getters
 * return "0" instead of null or empty. The only constructor takes eight core fields, and because
 * it is declared, the class has no no-argument constructor.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class DoctorInfo implements Serializable {
	private static final long serialVersionUID = 1094339503507573739L;

	/**
	 * 专家id
	 */
	private Integer DoctorID;
	/**
	 * 专家用户id
	 */
	private Integer DoctorUserId;
	/**
	 * 专家名称
	 */
	private String DoctorName;
	/**
	 * 生日
	 */
	private String BirthDay;
	/**
	 * 手机号
	 */
	private String Mobile;
	
	/**
	 * 性别，（1：男，2：女）
	 */
	private String Sex;
	/**
	 * 服务标识（0：文件，1：图文，2：语音）
	 */
	private String ServiceFlag;
	/**
	 * 认证标识（0：未认证，1：已认证，2：实名认证）
	 */
	private String CertFlag;
	/**
	 * 头衔
	 */
	private String Title;
	/**
	 * 邮箱
	 */
	private String EMail;
	/**
	 * 头像
	 */
	private String Photo;
	/**
	 * 简介
	 */
	private String DoctorIntro;
	/**
	 * 登录名
	 */
	private String LoginName;
	
	/**
	 * 评价百分比，10%
	 */
	private String EvalPercent;
	
	/**
	 * 咨询数
	 */
	private String ConsultCount;
	
	/**
	 *所属科室ID
	 */
	private String DeptCatId;
	
	/**
	 * 所属科室名称
	 */
	private String DeptCatName;
	
	/**
	 * 专家状态，Y:工作中（可咨询），N:不在工作（不可咨询
	 */
	private String ServerStatus;
	
	/**
	 * 鲜花数量
	 */
	private String Flowers;
	
	/**
	 * 专家擅长
	 */
	private String Skilled;
	
	/**
	 * 所在医院ID，支持逗号间隔，方便1对多映射出多个医院
	 */
	private String HospitalID;
	
	/**
	 * 所在医院名称，支持分号间隔，方便映射多个医院时，有相应的医院名称
	 */
	private String HospialName;
	/***
	 * 服务信息
	 */
	private DoctServer DoctServData;
	/**
	 * 咨询时间
	 */
	private String BookedDate;
	
	/**
	 * 咨询来源,格式C、Y、P
	 */
	private String ConsultFrom;
	
	/**
	 * 擅长&提供的服务,由服务标识返回的定义，返回格式M、R、P转换为中文"免费、优惠、付费"
	 */
	private String DoctorType;
	
	
	/**
	 * Sets only the eight listed fields; every other field, DoctServData included, starts as null.
	 */
	public DoctorInfo(Integer doctorID, Integer doctorUserId, String doctorName,String title,String photo,String serviceFlag,String doctorIntro,String loginName){
		super();
		this.DoctorID =doctorID;
		this.DoctorUserId = doctorUserId;
		this.DoctorName = doctorName;
		this.Title = title;
		this.Photo= photo;
		this.ServiceFlag=serviceFlag;
		this.DoctorIntro=doctorIntro;
		this.LoginName=loginName;
	}
	
	
	public Integer getDoctorID() {
		return DoctorID;
	}

	public void setDoctorID(Integer doctorID) {
		DoctorID = doctorID;
	}

	public Integer getDoctorUserId() {
		return DoctorUserId;
	}
	public void setDoctorUserId(Integer doctorUserId){
		DoctorUserId = doctorUserId;
	}
	public String getDoctorName() {
		return DoctorName;
	}

	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}

	public String getBirthDay() {
		return BirthDay;
	}

	public void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getServiceFlag() {
		return ServiceFlag;
	}

	public void setServiceFlag(String serviceFlag) {
		ServiceFlag = serviceFlag;
	}

	public String getCertFlag() {
		return CertFlag;
	}

	public void setCertFlag(String certFlag) {
		CertFlag = certFlag;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getDoctorIntro() {
		return DoctorIntro;
	}

	public void setDoctorIntro(String doctorIntro) {
		DoctorIntro = doctorIntro;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}
	public String getEvalPercent() {
		return EvalPercent;
	}

	public void setEvalPercent(String evalPercent) {
		EvalPercent = evalPercent;
	}

	/**
	 * Replaces a null or empty value with "0" and stores it, so reading has a side effect: after
	 * this call toString shows 0 where it showed null before.
	 */
	public String getConsultCount() {
	    if(ConsultCount == null || ConsultCount.length() == 0){
		ConsultCount = "0";
	    }
	    return ConsultCount;
	}

	public void setConsultCount(String consultCount) {
	    // Stores the value as given, empty text included; the fallback to "0" happens only when
	    // the getter runs.
	    ConsultCount = consultCount;
	}

	public String getDeptCatId() {
	    return DeptCatId;
	}

	public void setDeptCatId(String deptCatId) {
	    DeptCatId = deptCatId;
	}

	public String getDeptCatName() {
	    return DeptCatName;
	}

	public void setDeptCatName(String deptCatName) {
	    DeptCatName = deptCatName;
	}

	public String getServerStatus() {
	    return ServerStatus;
	}

	public void setServerStatus(String serverStatus) {
	    ServerStatus = serverStatus;
	}

	public String getFlowers() {
	    // Uses the same lazy fallback as getConsultCount. It only matters when the field was never
	    // set, because setFlowers already replaces null or empty input.
	    if(Flowers == null || Flowers.length() == 0){
		Flowers = "0";
	    }
	    return Flowers;
	}

	public void setFlowers(String flowers) {
	    // Normalizes on write: null or "" becomes "0", and any other text, even non-numeric text,
	    // is kept.
	    if(flowers == null || flowers.length() == 0 ){
		Flowers = "0";
             }
	    else{
	       Flowers = flowers;
	    }
	}

	public String getSkilled() {
	    return Skilled;
	}

	public void setSkilled(String skilled) {
	    Skilled = skilled;
	}

	public  DoctServer getDoctServData(){
		return DoctServData;
	}
	
	public void setDoctServData(DoctServer doctServData){
		// Keeps the given DoctServer reference itself, so later changes made through that object
		// show up here and in toString.
		DoctServData = doctServData;
	}

	public String getHospialName() {
	    return HospialName;
	}

	public void setHospialName(String hospialName) {
	    // Names are separated by semicolons, unlike the comma-separated HospitalID, so the two
	    // strings must be split with different separators to pair their entries.
	    HospialName = hospialName;
	}

	public String getHospitalID() {
	    return HospitalID;
	}

	public void setHospitalID(String hospitalID) {
	    HospitalID = hospitalID;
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

	public String getDoctorType() {
	    // Returned as stored; this class does not convert the M/R/P codes.
	    return DoctorType;
	}

	public void setDoctorType(String doctorType) {
	    DoctorType = doctorType;
	}

	/**
	 * Includes the nested DoctServer through its own toString but leaves out BookedDate,
	 * ConsultFrom and DoctorType. ConsultCount and Flowers are printed raw, so they can show null
	 * here even though their getters never return null.
	 */
	@Override
	public String toString() {
		return "DoctorInfo [DoctorID=" + DoctorID + ", DoctorUserId="
		+ DoctorUserId + ", DoctorName=" + DoctorName + ", BirthDay="
		+ BirthDay + ", Mobile=" + Mobile + ", Sex=" + Sex + ", ServiceFlag="
		+ ServiceFlag + ", CertFlag=" + CertFlag + ", Title=" + Title
		+ ", EMail=" + EMail + ", Photo=" + Photo + ", DoctorIntro="
		+ DoctorIntro + ", LoginName=" + LoginName + ", EvalPercent="
		+ EvalPercent + ", ConsultCount=" + ConsultCount + ", DeptCatId="
		+ DeptCatId + ", DeptCatName=" + DeptCatName + ", ServerStatus="
		+ ServerStatus + ", Flowers=" + Flowers + ", Skilled=" + Skilled
		+ ", HospitalID=" + HospitalID + ", HospialName=" + HospialName
		+ ", DoctServData=" + DoctServData + "]";
	}

 
	
}
