/*
 * Serializable record of one visit in a patient's medical history, holding ids, treatment date,
 * hospital, department, doctor, diagnosis, attachments, advice, results and drug usage. The
 * accessors store each value as given, without checks. Every value except the two ids is a string,
 * so dates, visit types and attachment references keep whatever format the caller supplies.
 * toString prints all fields, so any log of its output contains the medical text.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class MedicalEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ids default to 0, so a record built without them cannot be told apart from one
	 * whose id really is 0.
	 */
	private int mrID;                  // 病历ID
	private int patientID;             // 患者ID
	/**
	 * Plain string; no date format is parsed or checked here.
	 */
	private String treatmentDate;      // 就诊时间
	
	private String hospital;           // 就诊医院
	private String faculty;            // 科室
	private String doctor;           // 主治医生
	/**
	 * Free text; no set of allowed values is enforced for first versus return visits.
	 */
	private String firstOrReturn;    // 初次就诊或复诊
	private String disease;          // 疾病
	private String diseaseDesc;      // 症状描述
	private String diseaseDiagnose;  // 主治医生诊断
	
	/**
	 * Each attachment field is a single string, not a list, so packing several pictures or files
	 * into it is left to the caller.
	 */
	private String reportPictures;  // 病历图片
	private String reportFiles;     // 病历文件
	private String doctorAdvice;    // 医嘱
	private String result;          // 检查结果
	private String drugUsage;       // 用药
	private String drugUsageFile;   // 用药发票
	public String getTreatmentDate() {
		return treatmentDate;
	}
	public void setTreatmentDate(String treatmentDate) {
		this.treatmentDate = treatmentDate;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getDoctor() {
		return doctor;
	}
	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}
	public int getMrID() {
		return mrID;
	}
	public void setMrID(int mrID) {
		this.mrID = mrID;
	}
	public int getPatientID() {
		return patientID;
	}
	public void setPatientID(int patientID) {
		this.patientID = patientID;
	}
	public String getFaculty() {
		return faculty;
	}
	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}
	public String getFirstOrReturn() {
		return firstOrReturn;
	}
	public void setFirstOrReturn(String firstOrReturn) {
		this.firstOrReturn = firstOrReturn;
	}
	public String getDisease() {
		return disease;
	}
	public void setDisease(String disease) {
		this.disease = disease;
	}
	public String getDiseaseDesc() {
		return diseaseDesc;
	}
	public void setDiseaseDesc(String diseaseDesc) {
		this.diseaseDesc = diseaseDesc;
	}
	public String getDiseaseDiagnose() {
		return diseaseDiagnose;
	}
	public void setDiseaseDiagnose(String diseaseDiagnose) {
		this.diseaseDiagnose = diseaseDiagnose;
	}
	public String getReportPictures() {
		return reportPictures;
	}
	public void setReportPictures(String reportPictures) {
		this.reportPictures = reportPictures;
	}
	
	public String getDoctorAdvice() {
		return doctorAdvice;
	}
	public void setDoctorAdvice(String doctorAdvice) {
		this.doctorAdvice = doctorAdvice;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDrugUsage() {
		return drugUsage;
	}
	public void setDrugUsage(String drugUsage) {
		this.drugUsage = drugUsage;
	}
	public String getDrugUsageFile() {
		return drugUsageFile;
	}
	public void setDrugUsageFile(String drugUsageFile) {
		this.drugUsageFile = drugUsageFile;
	}
	public String getReportFiles() {
		return reportFiles;
	}
	public void setReportFiles(String reportFiles) {
		this.reportFiles = reportFiles;
	}
	/**
	 * Prints every field in declaration order, with null ones shown as "null"; a newly added field
	 * stays out of this output until it is added here by hand.
	 */
	@Override
	public String toString() {
		return "MedicalEntity [mrID=" + mrID + ", patientID=" + patientID + ", treatmentDate=" + treatmentDate
				+ ", hospital=" + hospital + ", faculty=" + faculty + ", doctor=" + doctor + ", firstOrReturn="
				+ firstOrReturn + ", disease=" + disease + ", diseaseDesc=" + diseaseDesc + ", diseaseDiagnose="
				+ diseaseDiagnose + ", reportPictures=" + reportPictures + ", reportFiles=" + reportFiles
				+ ", doctorAdvice=" + doctorAdvice + ", result=" + result + ", drugUsage=" + drugUsage
				+ ", drugUsageFile=" + drugUsageFile + "]";
	}
	
}
