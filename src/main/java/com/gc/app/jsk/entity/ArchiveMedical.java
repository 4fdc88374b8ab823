/*
 * Serializable record of one medical case, kept as private fields with a getter and setter for
 * each. Apart from the int MRID and three Options fields, every value is a String that starts
 * null, including dates, counts and report references, so no format is checked. Several text
 * fields sit beside an Options field and, for the two reaction groups, an Other string. The class
 * does not link them, and each setter changes only its own field.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class ArchiveMedical implements Serializable {

	/**
	 * Fixed at 1, so stored forms are matched by this value rather than by one computed from the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so an unset value reads as 0, while every object field reads as null.
	 */
	private int MRID;

	/**
	 * Kept apart from PatientID; the class never compares the two or copies one into the other.
	 */
	private String PID;

	private String PatientID;

	/**
	 * A String rather than a date type, so parsing and ordering are left to callers.
	 */
	private String TreatmentDate;

	private String Hospital;

	private String Faculty;

	private String Doctor;

	private String CaseType;

	private String FirstOrReturn;

	private String Disease;

	private String DiseaseDesc;

	private String DiseaseDiagnose;

	/**
	 * ReportPictures and ReportFiles are each a single String, not a list.
	 */
	private String ReportPictures;

	private String ReportFiles;

	private String DoctorAdvice;

	private String Result;

	/**
	 * ArchiveHealthyprescrip also has an OrderNo; neither class refers to the other.
	 */
	private String OrderNo;

	private String TherapyHandle;

	private String TreatMessage;

	private String TreatMessageReport;

	private String OperationCheck;

	private String OperationCheckReport;

	/**
	 * 术式
	 */
	private String OperationMethod;

	/**
	 * Paired by name with OperationMethod; setting one leaves the other unchanged.
	 */
	private Options OperationMethodOption;

	private String RadioTherapyReaction;

	/**
	 * Sits between RadioTherapyReaction and RadioTherapyReactionOther, and all three are set
	 * independently.
	 */
	private Options RadioTherapyReactionOption;

	private String RadioTherapyReactionOther;

	/**
	 * Counts such as this and TherapyTimes are text, so a value like "3" is never range-checked or
	 * parsed.
	 */
	private String RadioTherapyTimes;

	private String TherapyTimes;

	private String OperationTherapyScheme;

	/**
	 * 手术日期
	 */
	private String OperationTherapyDate;

	/**
	 *  靶向治疗日期
	 */
	private String TargetTherapyDate;

	private String OperationTherapyMethod;

	private String TherapyReaction;

	/**
	 * Mirrors the radiotherapy group: TherapyReaction, this Options field and TherapyReactionOther
	 * are three separate fields.
	 */
	private Options TherapyReactionOption;

	private String TherapyReactionOther;

	/**
	 * DrugUsage and DrugUsageFile are independent, so clearing one does not touch the other.
	 */
	private String DrugUsage;

	private String DrugUsageFile;

	/**
	 * The accessors below follow the field list only loosely; each reads or writes exactly one
	 * field.
	 */
	public String getOperationTherapyDate() {
		return OperationTherapyDate;
	}

	public void setOperationTherapyDate(String operationTherapyDate) {
		OperationTherapyDate = operationTherapyDate;
	}

	public String getTargetTherapyDate() {
		return TargetTherapyDate;
	}

	public void setTargetTherapyDate(String targetTherapyDate) {
		TargetTherapyDate = targetTherapyDate;
	}

	public String getTherapyReaction() {
		return TherapyReaction;
	}

	public void setTherapyReaction(String therapyReaction) {
		TherapyReaction = therapyReaction;
	}

	public Options getTherapyReactionOption() {
		return TherapyReactionOption;
	}

	/**
	 * Stores the reference given rather than a copy, and null is accepted.
	 */
	public void setTherapyReactionOption(Options therapyReactionOption) {
		TherapyReactionOption = therapyReactionOption;
	}

	public String getRadioTherapyReaction() {
		return RadioTherapyReaction;
	}

	public void setRadioTherapyReaction(String radioTherapyReaction) {
		RadioTherapyReaction = radioTherapyReaction;
	}

	public Options getRadioTherapyReactionOption() {
		return RadioTherapyReactionOption;
	}

	public void setRadioTherapyReactionOption(Options radioTherapyReactionOption) {
		RadioTherapyReactionOption = radioTherapyReactionOption;
	}

	public String getOperationMethod() {
		return OperationMethod;
	}

	public void setOperationMethod(String operationMethod) {
		OperationMethod = operationMethod;
	}

	public Options getOperationMethodOption() {
		return OperationMethodOption;
	}

	public void setOperationMethodOption(Options operationMethodOption) {
		OperationMethodOption = operationMethodOption;
	}

	public String getTherapyReactionOther() {
		return TherapyReactionOther;
	}

	public void setTherapyReactionOther(String therapyReactionOther) {
		TherapyReactionOther = therapyReactionOther;
	}

	public String getRadioTherapyTimes() {
		return RadioTherapyTimes;
	}

	public void setRadioTherapyTimes(String radioTherapyTimes) {
		RadioTherapyTimes = radioTherapyTimes;
	}

	public String getRadioTherapyReactionOther() {
		return RadioTherapyReactionOther;
	}

	public void setRadioTherapyReactionOther(String radioTherapyReactionOther) {
		RadioTherapyReactionOther = radioTherapyReactionOther;
	}

	public String getOperationTherapyMethod() {
		return OperationTherapyMethod;
	}

	public void setOperationTherapyMethod(String operationTherapyMethod) {
		OperationTherapyMethod = operationTherapyMethod;
	}

	public String getTherapyTimes() {
		return TherapyTimes;
	}

	public void setTherapyTimes(String therapyTimes) {
		TherapyTimes = therapyTimes;
	}

	public String getOperationTherapyScheme() {
		return OperationTherapyScheme;
	}

	public void setOperationTherapyScheme(String operationTherapyScheme) {
		OperationTherapyScheme = operationTherapyScheme;
	}

	public String getTreatMessageReport() {
		return TreatMessageReport;
	}

	public void setTreatMessageReport(String treatMessageReport) {
		TreatMessageReport = treatMessageReport;
	}

	public String getTreatMessage() {
		return TreatMessage;
	}

	public void setTreatMessage(String treatMessage) {
		TreatMessage = treatMessage;
	}

	public String getOperationCheck() {
		return OperationCheck;
	}

	public void setOperationCheck(String operationCheck) {
		OperationCheck = operationCheck;
	}

	public String getOperationCheckReport() {
		return OperationCheckReport;
	}

	public void setOperationCheckReport(String operationCheckReport) {
		OperationCheckReport = operationCheckReport;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getTherapyHandle() {
		return TherapyHandle;
	}

	public void setTherapyHandle(String therapyHandle) {
		TherapyHandle = therapyHandle;
	}

	public int getMRID() {
		return MRID;
	}

	/**
	 * Stores the int as given; 0 and negative values are accepted.
	 */
	public void setMRID(int mRID) {
		MRID = mRID;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getPatientID() {
		return PatientID;
	}

	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public String getTreatmentDate() {
		return TreatmentDate;
	}

	public void setTreatmentDate(String treatmentDate) {
		TreatmentDate = treatmentDate;
	}

	public String getHospital() {
		return Hospital;
	}

	public void setHospital(String hospital) {
		Hospital = hospital;
	}

	public String getFaculty() {
		return Faculty;
	}

	public void setFaculty(String faculty) {
		Faculty = faculty;
	}

	public String getDoctor() {
		return Doctor;
	}

	public void setDoctor(String doctor) {
		Doctor = doctor;
	}

	public String getCaseType() {
		return CaseType;
	}

	public void setCaseType(String caseType) {
		CaseType = caseType;
	}

	public String getFirstOrReturn() {
		return FirstOrReturn;
	}

	public void setFirstOrReturn(String firstOrReturn) {
		FirstOrReturn = firstOrReturn;
	}

	public String getDisease() {
		return Disease;
	}

	public void setDisease(String disease) {
		Disease = disease;
	}

	public String getDiseaseDesc() {
		return DiseaseDesc;
	}

	public void setDiseaseDesc(String diseaseDesc) {
		DiseaseDesc = diseaseDesc;
	}

	public String getDiseaseDiagnose() {
		return DiseaseDiagnose;
	}

	public void setDiseaseDiagnose(String diseaseDiagnose) {
		DiseaseDiagnose = diseaseDiagnose;
	}

	public String getReportPictures() {
		return ReportPictures;
	}

	public void setReportPictures(String reportPictures) {
		ReportPictures = reportPictures;
	}

	public String getReportFiles() {
		return ReportFiles;
	}

	public void setReportFiles(String reportFiles) {
		ReportFiles = reportFiles;
	}

	public String getDoctorAdvice() {
		return DoctorAdvice;
	}

	public void setDoctorAdvice(String doctorAdvice) {
		DoctorAdvice = doctorAdvice;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getDrugUsage() {
		return DrugUsage;
	}

	public void setDrugUsage(String drugUsage) {
		DrugUsage = drugUsage;
	}

	public String getDrugUsageFile() {
		return DrugUsageFile;
	}

	public void setDrugUsageFile(String drugUsageFile) {
		DrugUsageFile = drugUsageFile;
	}

}
