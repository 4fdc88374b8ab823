/*
 * Holds one person's health profile: ids, name, nickname, birthday, age, height and weight.
 * Several items (sex, birth, marriage, family history, surgery, allergens, drug allergens, habits)
 * have both an Options field and a parallel string field, and some also have a free-text custom
 * string. Every accessor only stores or returns its own field. Nothing converts between an Options
 * field and its string twin, so setting one leaves the other as it was. The class implements
 * Serializable, so any Options values that are set must be serializable for the whole object to
 * serialize.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class RecordEntity implements Serializable{

	/**
	 * Fixed serialization id. Changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * The string pID is separate from the int patientID. The two are set independently and never
     * compared in this class.
     */
    private String pID;
    private int patientID;
    private String pName;
    /**
     * pSex holds the Options form while psexS holds a string form of the same item. Setting either
     * one leaves the other unchanged.
     */
    private Options pSex;
    /**
     * Fields ending in S are string counterparts of the Options fields declared below, for example
     * birthStatusS beside birthStatus.
     */
    private String birthStatusS;
    private String familyHistoryNorS;
    private String surgeryNormalS;
    private String allergenNormalS;
    private String drugAllergenNorS;
    /**
     * Custom fields are plain strings kept beside the Options and S fields for the same item,
     * stored exactly as given.
     */
    private String familyHistoryCus;
    private String surgeryCustom;
    private String allergenCustoml;
    private String drugAllergenCus ;
    private String habitCustom;
    private String psexS;
    private String habitNormalS;
    private String pbirthDay;
    private String nickName;
    /**
     * pAge is stored as given and is never computed from pbirthDay here, so the two can disagree.
     */
    private int pAge;
    /**
     * These int fields default to 0, so an unset hight or weight reads as zero, not null.
     */
    private int hight;
    private int weight;
    
    /**
     * Declared apart from the other S fields but behaves the same way, as the string partner of
     * marriageStatus.
     */
    private String marriageStatusS;
    
    
    /**
     * Options fields default to null, and their getters return null until the matching setter
     * runs.
     */
    private Options habitNormal;
    private Options marriageStatus;
    private Options birthStatus;
    private Options familyHistoryNor;
    private Options surgeryNormal;
    private Options allergenNormal;
    private Options drugAllergenNor;
    private String relationType;//关系 
    private String headImage;//图片
    
	public int getPatientID() {
		return patientID;
	}
	public void setPatientID(int patientID) {
		this.patientID = patientID;
	}
	/**
	 * Read through getPID but written through setPId. Code that calls these by reflection or by
	 * name must use these exact spellings.
	 */
	public String getPID() {
		return pID;
	}
	public void setPId(String pID) {
		this.pID = pID;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public Options getpSex() {
		return pSex;
	}
	public void setpSex(Options pSex) {
		this.pSex = pSex;
	}
	public int getpAge() {
		return pAge;
	}
	public void setpAge(int pAge) {
		this.pAge = pAge;
	}
	public Options getBirthStatus() {
		return birthStatus;
	}
	public void setBirthStatus(Options birthStatus) {
		this.birthStatus = birthStatus;
	}
	public Options getFamilyHistoryNor() {
		return familyHistoryNor;
	}
	public void setFamilyHistoryNor(Options familyHistoryNor) {
		this.familyHistoryNor = familyHistoryNor;
	}
	public Options getSurgeryNormal() {
		return surgeryNormal;
	}
	public void setSurgeryNormal(Options surgeryNormal) {
		this.surgeryNormal = surgeryNormal;
	}
	public Options getAllergenNormal() {
		return allergenNormal;
	}
	public void setAllergenNormal(Options allergenNormal) {
		this.allergenNormal = allergenNormal;
	}
	public Options getDrugAllergenNor() {
		return drugAllergenNor;
	}
	public void setDrugAllergenNor(Options drugAllergenNor) {
		this.drugAllergenNor = drugAllergenNor;
	}
	public String getBirthStatusS() {
		return birthStatusS;
	}
	public void setBirthStatusS(String birthStatusS) {
		this.birthStatusS = birthStatusS;
	}
	public String getFamilyHistoryNorS() {
		return familyHistoryNorS;
	}
	public void setFamilyHistoryNorS(String familyHistoryNorS) {
		this.familyHistoryNorS = familyHistoryNorS;
	}
	public String getSurgeryNormalS() {
		return surgeryNormalS;
	}
	public void setSurgeryNormalS(String surgeryNormalS) {
		this.surgeryNormalS = surgeryNormalS;
	}
	public String getAllergenNormalS() {
		return allergenNormalS;
	}
	public void setAllergenNormalS(String allergenNormalS) {
		this.allergenNormalS = allergenNormalS;
	}
	public String getDrugAllergenNorS() {
		return drugAllergenNorS;
	}
	public void setDrugAllergenNorS(String drugAllergenNorS) {
		this.drugAllergenNorS = drugAllergenNorS;
	}
	public Options getMarriageStatus() {
		return marriageStatus;
	}
	public void setMarriageStatus(Options marriageStatus) {
		this.marriageStatus = marriageStatus;
	}
	public String getMarriageStatusS() {
		return marriageStatusS;
	}
	public void setMarriageStatusS(String marriageStatusS) {
		this.marriageStatusS = marriageStatusS;
	}
	public String getFamilyHistoryCus() {
		return familyHistoryCus;
	}
	public void setFamilyHistoryCus(String familyHistoryCus) {
		this.familyHistoryCus = familyHistoryCus;
	}
	public String getSurgeryCustom() {
		return surgeryCustom;
	}
	public void setSurgeryCustom(String surgeryCustom) {
		this.surgeryCustom = surgeryCustom;
	}
	public String getAllergenCustoml() {
		return allergenCustoml;
	}
	public void setAllergenCustoml(String allergenCustoml) {
		this.allergenCustoml = allergenCustoml;
	}
	public String getDrugAllergenCus() {
		return drugAllergenCus;
	}
	public void setDrugAllergenCus(String drugAllergenCus) {
		this.drugAllergenCus = drugAllergenCus;
	}
	public Options getHabitNormal() {
		return habitNormal;
	}
	public void setHabitNormal(Options habitNormal) {
		this.habitNormal = habitNormal;
	}
	public String getHabitCustom() {
		return habitCustom;
	}
	public void setHabitCustom(String habitCustom) {
		this.habitCustom = habitCustom;
	}
	public String getHabitNormalS() {
		return habitNormalS;
	}
	public void setHabitNormalS(String habitNormalS) {
		this.habitNormalS = habitNormalS;
	}
	public String getPbirthDay() {
		return pbirthDay;
	}
	public void setPbirthDay(String pbirthDay) {
		this.pbirthDay = pbirthDay;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getHight() {
		return hight;
	}
	public void setHight(int hight) {
		this.hight = hight;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public String getPsexS() {
		return psexS;
	}
	public void setPsexS(String psexS) {
		this.psexS = psexS;
	}
	public String getRelationType() {
		return relationType;
	}
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
    
}
