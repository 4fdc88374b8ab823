/*
 * Holds one patient's health-archive record as a flat, serializable set of values. It covers
 * identity and body size, job and nationality, and marriage status. It also covers past illness,
 * surgery, transfusion and trauma entries, family disease history, living conditions, blood type,
 * allergies, exposure and disability. Many items are kept twice, as a String and as an Options
 * object, and each setter writes only its own field, so a caller that changes one must update its
 * partner itself. Numbered fields form fixed-size slots, each holding a name and a time. Every
 * getter returns its field unchanged except getPName, which turns null or empty into "".
 */
package com.gc.app.jsk.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Java serialization writes every non-static, non-transient field of this class. So each Options
 * value stored here must itself be serializable, or writing a record that holds a non-null one
 * fails with NotSerializableException. The explicit serialVersionUID of 1 lets saved records still
 * be read after compatible field changes.
 */
public class ArchiveRecord implements Serializable {

	// Fields

	private static final long serialVersionUID = 1L;


	/**
	 * Options partner of PJob, declared first but with its String twin's getter and setter at the
	 * very end of the class; neither field is ever copied into the other, so one can be null while
	 * the other holds a value.
	 */
	private Options PJobOption; //申请该服务时患者的职业

	/**
	 * Plain-text form of the job item; its accessors are the last methods in the class, far from
	 * getPJobOption.
	 */
	private String PJob; //申请该服务时患者的职业

	/**
	 * Options partner of PNationality; the String twin's accessors sit beside getPAge rather than
	 * next to these.
	 */
	private Options PNationalityOption; //申请该服务时患者的国籍

	private String PNationality; //申请该服务时患者的国籍

	/**
	 * Tumour-history times are five independent slots that pair by index with PDiseaseTumor1 to
	 * PDiseaseTumor5 below, so slot 3's time belongs to slot 3's tumour name. No count field
	 * exists, so a reader must test each slot for null to know how many entries were filled.
	 */
	private String PDiseaseTumorTime1; //既往肿瘤疾病史，1，时间

	private String PDiseaseTumorTime2; //既往肿瘤疾病史，2，时间

	private String PDiseaseTumorTime3; //既往肿瘤疾病史，3，时间

	private String PDiseaseTumorTime4; //既往肿瘤疾病史，4，时间

	private String PDiseaseTumorTime5; //既往肿瘤疾病史，5，时间

	/**
	 * Hazardous-work times, five slots pairing by index with PDiseaseWork1 to PDiseaseWork5; as
	 * with the tumour slots, nothing here keeps the slots filled in order, so slot 2 may hold data
	 * while slot 1 is null.
	 */
	private String PDiseaseWorkTime1; //从事有害作业，1，时间

	private String PDiseaseWorkTime2; //从事有害作业，2，时间

	private String PDiseaseWorkTime3; //从事有害作业，3，时间

	private String PDiseaseWorkTime4; //从事有害作业，4，时间

	private String PDiseaseWorkTime5; //从事有害作业，5，时间

	/**
	 * String twin of PDiseaseOOption; like the other pairs, its setter does not touch the Options
	 * field.
	 */
	private String PDiseaseO;

	private Options PDiseaseOOption;

	/**
	 * Tumour names for slots 1 to 5; see PDiseaseTumorTime1 to PDiseaseTumorTime5 above for the
	 * matching times.
	 */
	private String PDiseaseTumor1; //既往肿瘤疾病史，1，肿瘤名称

	private String PDiseaseTumor2; //既往肿瘤疾病史，2，肿瘤名称

	private String PDiseaseTumor3; //既往肿瘤疾病史，3，肿瘤名称

	private String PDiseaseTumor4; //既往肿瘤疾病史，4，肿瘤名称

	private String PDiseaseTumor5; //既往肿瘤疾病史，5，肿瘤名称

	/**
	 * Hazardous-work names for slots 1 to 5, matched by index with the PDiseaseWorkTime fields.
	 */
	private String PDiseaseWork1; //从事有害作业，1，作业名称

	private String PDiseaseWork2; //从事有害作业，2，作业名称

	private String PDiseaseWork3; //从事有害作业，3，作业名称

	private String PDiseaseWork4; //从事有害作业，4，作业名称

	private String PDiseaseWork5; //从事有害作业，5，作业名称

	/**
	 * Diagnosis is held three ways: this String, the Options twin below and the free-text
	 * Sicknessremark; all three are set separately.
	 */
	private String Sicknessdiagnose; // 申请该服务时患者疾病名称

	private Options SicknessdiagnoseOption; // 申请该服务时患者疾病名称

	private String Sicknessremark; // 申请该服务时患者疾病名称备注

	/**
	 * Surgery history follows the same shape as transfusion and trauma: a String, an Options twin,
	 * then three name slots and three year slots.
	 */
	private String POperation; // 既往手术史

	private Options POperationOption; // 既往手术史

	/**
	 * Surgery, transfusion and trauma slots use two-digit suffixes 01 to 03, unlike the single
	 * digits of the tumour and work slots; the accessor names keep the same suffixes, so
	 * getPOperationOName01 reads slot one.
	 */
	private String POperationOName01; // 手术史，1，手术名称

	private String POperationOName02; // 手术史，2，手术名称

	private String POperationOName03; // 手术史，3，手术名称

	private String POperationOTime01; // 手术史，1，手术年份

	private String POperationOTime02; // 手术史，2，手术年份

	private String POperationOTime03; // 手术史，3，手术年份

	/**
	 * Transfusion history: String and Options twin, with causes in PTransfusionCause01 to 03
	 * matched by suffix to PTransfusionTime01 to 03.
	 */
	private String PTransfusion; // 既往输血史

	private Options PTransfusionOption; // 既往输血史

	private String PTransfusionCause01; // 输血史，1，输血名称

	private String PTransfusionCause02; // 输血史，2，输血名称

	private String PTransfusionCause03; // 输血史，3，输血名称

	private String PTransfusionTime01; // 输血史，1，输血年份

	private String PTransfusionTime02; // 输血史，2，输血年份

	private String PTransfusionTime03; // 输血史，3，输血年份

	/**
	 * Trauma history: String and Options twin, with names and years paired by the 01 to 03 suffix.
	 */
	private String PTrauma; // 既往外伤史

	private Options PTraumaOption; // 既往外伤史

	private String PTraumaName01; // 外伤史，1，外伤名称

	private String PTraumaName02; // 外伤史，2，外伤名称

	private String PTraumaName03; // 外伤史，3，外伤名称

	private String PTraumaTime01; // 外伤史，1，外伤年份

	private String PTraumaTime02; // 外伤史，2，外伤年份

	private String PTraumaTime03; // 外伤史，3，外伤年份

	/**
	 * Earlyvessel and EarlyvesselOption form one more String/Options pair with independent
	 * setters.
	 */
	private String Earlyvessel; // 是否早发

	private Options EarlyvesselOption; // 是否早发

	/**
	 * The children's diabetes fields are declared here, away from PChildren further down, and are
	 * plain Strings with no Options partner; the father, mother and sibling groups each have their
	 * own matching set.
	 */
	private String Chdiabetesway; // 子女糖尿病控制方式

	private String Chdiabetessymptom; // 子女糖尿病控制症状

	private String Chsanduolittle; // 子女三多一少

	/**
	 * Living-condition items come as five String/Options pairs: PPlatoonWind, PFuelType,
	 * PDrinkWater, PToilet and PLivestock, each pair set through its own two setters.
	 */
	private String PPlatoonWind; //排风

	private Options PPlatoonWindOption; //排风

	private String PFuelType; //使用燃料种类

	private Options PFuelTypeOption; //使用燃料种类

	private String PDrinkWater; //饮用水种类

	private Options PDrinkWaterOption; //饮用水种类

	private String PToilet; //厕所种类

	private Options PToiletOption; //厕所种类

	private String PLivestock; //禽畜种类

	private Options PLivestockOption; //禽畜种类

	/**
	 * PRH is read by getPRH placed among the living-condition accessors, while setPRH sits after
	 * the children's accessors further down.
	 */
	private String PRH; //RH血型

	private Options PRHOption; //RH血型

	/**
	 * Each family member (father, mother, siblings, children) has a String, an Options twin and an
	 * Other free-text field. The father, mother and sibling groups add three diabetes Strings
	 * each, while the children's three are declared near Earlyvessel.
	 */
	private String PFather; //遗传性倾向 父亲健康问题

	private Options PFatherOption; //遗传性倾向 父亲健康问题

	private String PFatherOther; //遗传性倾向 父亲健康问题其它

	private String Fadiabetesway; //父亲糖尿病控制方式

	private String Fadiabetessymptom; //父亲糖尿病控制症状

	private String Fasanduolittle; //父亲三多一少

	private String PMather; //遗传性倾向 母亲健康问题

	private Options PMatherOption; //遗传性倾向 母亲健康问题

	private String PMatherOther; //遗传性倾向 母亲健康问题其它

	private String Madiabetesway; //母亲糖尿病控制方式

	private String Madiabetessymptom; //母亲糖尿病控制症状

	private String Masanduolittle; //母亲三多一少

	private String PBrother; //遗传性倾向 兄弟/姐妹健康问题

	private Options PBrotherOption; //遗传性倾向 兄弟/姐妹健康问题

	private String PBrotherOther; //遗传性倾向 兄弟/姐妹健康问题其它

	private String Brdiabetesway; //兄弟/姐妹糖尿病控制方式

	private String Brdiabetessymptom; //兄弟/姐妹糖尿病控制症状

	private String Brsanduolittle; //兄弟/姐妹三多一少

	private String PChildren; //遗传性倾向 子女健康问题

	private Options PChildrenOption; //遗传性倾向 子女健康问题

	private String PChildrenOther; //遗传性倾向 子女健康问题其它

	private String PBloodType; //血型

	private Options PBloodTypeOption; //血型

	/**
	 * Allergens are split into DrugAllergenNor with its Options twin plus two separate free-text
	 * Strings, DrugAllergenCus and AllergenCustoml, which no code here merges or compares.
	 */
	private String DrugAllergenNor; //普通过敏原

	private Options DrugAllergenNorOption; //普通过敏原

	private String DrugAllergenCus; //自定义过敏原

	private String AllergenCustoml;// 自定过敏原

	/**
	 * Exposure and disability each form a String/Options pair; disability also has a
	 * PDisabledOther free-text field.
	 */
	private String PExpose;// 毒物暴露情况

	private Options PExposeOption;// 获取毒物暴露情况

	private String PDisabled;// 既往精神疾病、残疾情况

	private Options PDisabledOption;// 获取精神疾病、残疾情况

	private String PDisabledOther; // 既往精神疾病、残疾情况其他

	/**
	 * PGenetic, PGeneticRemark and PGeneticOption are stored and set one by one; setting the
	 * option does not clear or fill the remark.
	 */
	private String PGenetic; // 是否遗传病

	private String PGeneticRemark; // 遗传病备注

	private Options PGeneticOption; // 是否遗传病

	/**
	 * MarriageStatusOption is declared before its String twin MarriageStatus, but the two behave
	 * like every other pair.
	 */
	private Options MarriageStatusOption;

	private String MarriageStatus; // 婚姻状况

	private String RelationType;// 申请人与服务对象关系

	/**
	 * Age is a String, separate from PBirthDay; nothing in this class derives one from the other
	 * or checks that it is numeric.
	 */
	private String PAge; // 申请该服务时患者的年龄

	/**
	 * PatientID and PID are two distinct String fields with separate accessors; setting one leaves
	 * the other unchanged.
	 */
	private String PatientID;// 患者编号
	private String PID; // 申请该服务时患者的身份证号
	private String HeadImage; // 申请该服务时患者的头像
	private String NickName; // 申请该服务时患者的昵称
	private String PName;// 申请该服务时患者的姓名
	private String PSex;// 申请该服务时患者的性别
	/**
	 * The date format in the comment is not enforced: setPBirthDay stores any String, including
	 * null.
	 */
	private String PBirthDay;// 申请该服务时患者出生日期 例如: 1999-07-08
	/**
	 * Hight and Weight are primitive ints, so a record never given a value reports 0, which cannot
	 * be told apart from an explicit 0; no unit or range is checked.
	 */
	private int Hight;// 申请该服务时患者的身高
	private int Weight; // 申请该服务时患者的体重

	/**
	 * The getter and setter for DrugAllergenCus come first among the methods, apart from the other
	 * allergen accessors near getDrugAllergenNor.
	 */
	public String getDrugAllergenCus() {
		return DrugAllergenCus;
	}

	public void setDrugAllergenCus(String drugAllergenCus) {
		DrugAllergenCus = drugAllergenCus;
	}

	/**
	 * Options accessors store and return the same reference with no copy, so changing an Options
	 * object obtained from a getter also changes what this record holds.
	 */
	public Options getPJobOption() {
		return PJobOption;
	}

	/**
	 * Like the other setters here, this writes its single field only and never reads or updates
	 * the String twin.
	 */
	public void setPJobOption(Options pJobOption) {
		PJobOption = pJobOption;
	}

	public Options getPNationalityOption() {
		return PNationalityOption;
	}

	public void setPNationalityOption(Options pNationalityOption) {
		PNationalityOption = pNationalityOption;
	}

	public String getPDiseaseTumorTime1() {
		return PDiseaseTumorTime1;
	}

	/**
	 * The numbered-slot setters name their parameter exactly like the field, so the this. prefix
	 * is what makes the assignment reach the field; without it the parameter would just be
	 * assigned to itself.
	 */
	public void setPDiseaseTumorTime1(String PDiseaseTumorTime1) {
		this.PDiseaseTumorTime1 = PDiseaseTumorTime1;
	}

	public String getPDiseaseTumorTime2() {
		return PDiseaseTumorTime2;
	}

	public void setPDiseaseTumorTime2(String PDiseaseTumorTime2) {
		this.PDiseaseTumorTime2 = PDiseaseTumorTime2;
	}

	public String getPDiseaseTumorTime3() {
		return PDiseaseTumorTime3;
	}

	public void setPDiseaseTumorTime3(String PDiseaseTumorTime3) {
		this.PDiseaseTumorTime3 = PDiseaseTumorTime3;
	}

	public String getPDiseaseTumorTime4() {
		return PDiseaseTumorTime4;
	}

	public void setPDiseaseTumorTime4(String PDiseaseTumorTime4) {
		this.PDiseaseTumorTime4 = PDiseaseTumorTime4;
	}

	public String getPDiseaseTumorTime5() {
		return PDiseaseTumorTime5;
	}

	public void setPDiseaseTumorTime5(String PDiseaseTumorTime5) {
		this.PDiseaseTumorTime5 = PDiseaseTumorTime5;
	}

	public String getPDiseaseWorkTime1() {
		return PDiseaseWorkTime1;
	}

	public void setPDiseaseWorkTime1(String PDiseaseWorkTime1) {
		this.PDiseaseWorkTime1 = PDiseaseWorkTime1;
	}

	public String getPDiseaseWorkTime2() {
		return PDiseaseWorkTime2;
	}

	public void setPDiseaseWorkTime2(String PDiseaseWorkTime2) {
		this.PDiseaseWorkTime2 = PDiseaseWorkTime2;
	}

	public String getPDiseaseWorkTime3() {
		return PDiseaseWorkTime3;
	}

	public void setPDiseaseWorkTime3(String PDiseaseWorkTime3) {
		this.PDiseaseWorkTime3 = PDiseaseWorkTime3;
	}

	public String getPDiseaseWorkTime4() {
		return PDiseaseWorkTime4;
	}

	public void setPDiseaseWorkTime4(String PDiseaseWorkTime4) {
		this.PDiseaseWorkTime4 = PDiseaseWorkTime4;
	}

	public String getPDiseaseWorkTime5() {
		return PDiseaseWorkTime5;
	}

	public void setPDiseaseWorkTime5(String PDiseaseWorkTime5) {
		this.PDiseaseWorkTime5 = PDiseaseWorkTime5;
	}

	public String getPDiseaseO() {
		return PDiseaseO;
	}

	/**
	 * Same this.-qualified pattern as the slot setters, because the parameter again shares the
	 * field's exact name.
	 */
	public void setPDiseaseO(String PDiseaseO) {
		this.PDiseaseO = PDiseaseO;
	}

	public Options getPDiseaseOOption() {
		return PDiseaseOOption;
	}

	public void setPDiseaseOOption(Options PDiseaseOOption) {
		this.PDiseaseOOption = PDiseaseOOption;
	}

	public String getPDiseaseTumor1() {
		return PDiseaseTumor1;
	}

	public void setPDiseaseTumor1(String PDiseaseTumor1) {
		this.PDiseaseTumor1 = PDiseaseTumor1;
	}

	public String getPDiseaseTumor2() {
		return PDiseaseTumor2;
	}

	public void setPDiseaseTumor2(String PDiseaseTumor2) {
		this.PDiseaseTumor2 = PDiseaseTumor2;
	}

	public String getPDiseaseTumor3() {
		return PDiseaseTumor3;
	}

	public void setPDiseaseTumor3(String PDiseaseTumor3) {
		this.PDiseaseTumor3 = PDiseaseTumor3;
	}

	public String getPDiseaseTumor4() {
		return PDiseaseTumor4;
	}

	public void setPDiseaseTumor4(String PDiseaseTumor4) {
		this.PDiseaseTumor4 = PDiseaseTumor4;
	}

	public String getPDiseaseTumor5() {
		return PDiseaseTumor5;
	}

	public void setPDiseaseTumor5(String PDiseaseTumor5) {
		this.PDiseaseTumor5 = PDiseaseTumor5;
	}

	public String getPDiseaseWork1() {
		return PDiseaseWork1;
	}

	public void setPDiseaseWork1(String PDiseaseWork1) {
		this.PDiseaseWork1 = PDiseaseWork1;
	}

	public String getPDiseaseWork2() {
		return PDiseaseWork2;
	}

	public void setPDiseaseWork2(String PDiseaseWork2) {
		this.PDiseaseWork2 = PDiseaseWork2;
	}

	public String getPDiseaseWork3() {
		return PDiseaseWork3;
	}

	public void setPDiseaseWork3(String PDiseaseWork3) {
		this.PDiseaseWork3 = PDiseaseWork3;
	}

	public String getPDiseaseWork4() {
		return PDiseaseWork4;
	}

	public void setPDiseaseWork4(String PDiseaseWork4) {
		this.PDiseaseWork4 = PDiseaseWork4;
	}

	public String getPDiseaseWork5() {
		return PDiseaseWork5;
	}

	public void setPDiseaseWork5(String PDiseaseWork5) {
		this.PDiseaseWork5 = PDiseaseWork5;
	}

	public String getSicknessdiagnose() {
		return Sicknessdiagnose;
	}

	/**
	 * Setters from here on take a lower-case parameter, so the bare upper-case name on the left
	 * already refers to the field.
	 */
	public void setSicknessdiagnose(String sicknessdiagnose) {
		Sicknessdiagnose = sicknessdiagnose;
	}

	public Options getSicknessdiagnoseOption() {
		return SicknessdiagnoseOption;
	}

	public void setSicknessdiagnoseOption(Options sicknessdiagnoseOption) {
		SicknessdiagnoseOption = sicknessdiagnoseOption;
	}

	public String getSicknessremark() {
		return Sicknessremark;
	}

	public void setSicknessremark(String sicknessremark) {
		Sicknessremark = sicknessremark;
	}

	public String getPOperation() {
		return POperation;
	}

	public void setPOperation(String pOperation) {
		POperation = pOperation;
	}

	public Options getPOperationOption() {
		return POperationOption;
	}

	public void setPOperationOption(Options pOperationOption) {
		POperationOption = pOperationOption;
	}

	/**
	 * The suffix in the accessor name is the slot index; reading slot 02 before 01 is allowed and
	 * may return a value while 01 is null.
	 */
	public String getPOperationOName01() {
		return POperationOName01;
	}

	public void setPOperationOName01(String pOperationOName01) {
		POperationOName01 = pOperationOName01;
	}

	public String getPOperationOName02() {
		return POperationOName02;
	}

	public void setPOperationOName02(String pOperationOName02) {
		POperationOName02 = pOperationOName02;
	}

	public String getPOperationOName03() {
		return POperationOName03;
	}

	public void setPOperationOName03(String pOperationOName03) {
		POperationOName03 = pOperationOName03;
	}

	public String getPOperationOTime01() {
		return POperationOTime01;
	}

	public void setPOperationOTime01(String pOperationOTime01) {
		POperationOTime01 = pOperationOTime01;
	}

	public String getPOperationOTime02() {
		return POperationOTime02;
	}

	public void setPOperationOTime02(String pOperationOTime02) {
		POperationOTime02 = pOperationOTime02;
	}

	public String getPOperationOTime03() {
		return POperationOTime03;
	}

	public void setPOperationOTime03(String pOperationOTime03) {
		POperationOTime03 = pOperationOTime03;
	}

	public String getPTransfusion() {
		return PTransfusion;
	}

	public void setPTransfusion(String pTransfusion) {
		PTransfusion = pTransfusion;
	}

	public Options getPTransfusionOption() {
		return PTransfusionOption;
	}

	public void setPTransfusionOption(Options pTransfusionOption) {
		PTransfusionOption = pTransfusionOption;
	}

	public String getPTransfusionCause01() {
		return PTransfusionCause01;
	}

	public void setPTransfusionCause01(String pTransfusionCause01) {
		PTransfusionCause01 = pTransfusionCause01;
	}

	public String getPTransfusionCause02() {
		return PTransfusionCause02;
	}

	public void setPTransfusionCause02(String pTransfusionCause02) {
		PTransfusionCause02 = pTransfusionCause02;
	}

	public String getPTransfusionCause03() {
		return PTransfusionCause03;
	}

	public void setPTransfusionCause03(String pTransfusionCause03) {
		PTransfusionCause03 = pTransfusionCause03;
	}

	public String getPTransfusionTime01() {
		return PTransfusionTime01;
	}

	public void setPTransfusionTime01(String pTransfusionTime01) {
		PTransfusionTime01 = pTransfusionTime01;
	}

	public String getPTransfusionTime02() {
		return PTransfusionTime02;
	}

	public void setPTransfusionTime02(String pTransfusionTime02) {
		PTransfusionTime02 = pTransfusionTime02;
	}

	public String getPTransfusionTime03() {
		return PTransfusionTime03;
	}

	public void setPTransfusionTime03(String pTransfusionTime03) {
		PTransfusionTime03 = pTransfusionTime03;
	}

	public String getPTrauma() {
		return PTrauma;
	}

	public void setPTrauma(String pTrauma) {
		PTrauma = pTrauma;
	}

	public Options getPTraumaOption() {
		return PTraumaOption;
	}

	public void setPTraumaOption(Options pTraumaOption) {
		PTraumaOption = pTraumaOption;
	}

	public String getPTraumaName01() {
		return PTraumaName01;
	}

	public void setPTraumaName01(String pTraumaName01) {
		PTraumaName01 = pTraumaName01;
	}

	public String getPTraumaName02() {
		return PTraumaName02;
	}

	public void setPTraumaName02(String pTraumaName02) {
		PTraumaName02 = pTraumaName02;
	}

	public String getPTraumaName03() {
		return PTraumaName03;
	}

	public void setPTraumaName03(String pTraumaName03) {
		PTraumaName03 = pTraumaName03;
	}

	public String getPTraumaTime01() {
		return PTraumaTime01;
	}

	public void setPTraumaTime01(String pTraumaTime01) {
		PTraumaTime01 = pTraumaTime01;
	}

	public String getPTraumaTime02() {
		return PTraumaTime02;
	}

	public void setPTraumaTime02(String pTraumaTime02) {
		PTraumaTime02 = pTraumaTime02;
	}

	public String getPTraumaTime03() {
		return PTraumaTime03;
	}

	public void setPTraumaTime03(String pTraumaTime03) {
		PTraumaTime03 = pTraumaTime03;
	}

	/**
	 * Earlyvessel's String and Options twin are read and written separately, like every other pair
	 * in the record.
	 */
	public String getEarlyvessel() {
		return Earlyvessel;
	}

	public void setEarlyvessel(String earlyvessel) {
		Earlyvessel = earlyvessel;
	}

	public Options getEarlyvesselOption() {
		return EarlyvesselOption;
	}

	public void setEarlyvesselOption(Options earlyvesselOption) {
		EarlyvesselOption = earlyvesselOption;
	}

	public String getChdiabetesway() {
		return Chdiabetesway;
	}

	public void setChdiabetesway(String chdiabetesway) {
		Chdiabetesway = chdiabetesway;
	}

	public String getChdiabetessymptom() {
		return Chdiabetessymptom;
	}

	public void setChdiabetessymptom(String chdiabetessymptom) {
		Chdiabetessymptom = chdiabetessymptom;
	}

	public String getChsanduolittle() {
		return Chsanduolittle;
	}

	public void setChsanduolittle(String chsanduolittle) {
		Chsanduolittle = chsanduolittle;
	}

	public String getPPlatoonWind() {
		return PPlatoonWind;
	}

	public void setPPlatoonWind(String pPlatoonWind) {
		PPlatoonWind = pPlatoonWind;
	}

	public Options getPPlatoonWindOption() {
		return PPlatoonWindOption;
	}

	public void setPPlatoonWindOption(Options pPlatoonWindOption) {
		PPlatoonWindOption = pPlatoonWindOption;
	}

	public String getPFuelType() {
		return PFuelType;
	}

	public void setPFuelType(String pFuelType) {
		PFuelType = pFuelType;
	}

	public Options getPFuelTypeOption() {
		return PFuelTypeOption;
	}

	public void setPFuelTypeOption(Options pFuelTypeOption) {
		PFuelTypeOption = pFuelTypeOption;
	}

	public String getPDrinkWater() {
		return PDrinkWater;
	}

	public void setPDrinkWater(String pDrinkWater) {
		PDrinkWater = pDrinkWater;
	}

	public Options getPDrinkWaterOption() {
		return PDrinkWaterOption;
	}

	public void setPDrinkWaterOption(Options pDrinkWaterOption) {
		PDrinkWaterOption = pDrinkWaterOption;
	}

	public String getPToilet() {
		return PToilet;
	}

	public void setPToilet(String pToilet) {
		PToilet = pToilet;
	}

	public Options getPToiletOption() {
		return PToiletOption;
	}

	public void setPToiletOption(Options pToiletOption) {
		PToiletOption = pToiletOption;
	}

	public String getPLivestock() {
		return PLivestock;
	}

	public void setPLivestock(String pLivestock) {
		PLivestock = pLivestock;
	}

	public Options getPLivestockOption() {
		return PLivestockOption;
	}

	public void setPLivestockOption(Options pLivestockOption) {
		PLivestockOption = pLivestockOption;
	}

	/**
	 * This getter's matching setter, setPRH, is placed after the children's accessors below rather
	 * than next to it.
	 */
	public String getPRH() {
		return PRH;
	}

	/**
	 * Father, mother, sibling and children accessors come in groups: String, Options, Other, then,
	 * for all but the children, the diabetes fields.
	 */
	public String getPFather() {
		return PFather;
	}

	public void setPFather(String pFather) {
		PFather = pFather;
	}

	public Options getPFatherOption() {
		return PFatherOption;
	}

	public void setPFatherOption(Options pFatherOption) {
		PFatherOption = pFatherOption;
	}

	public String getPFatherOther() {
		return PFatherOther;
	}

	public void setPFatherOther(String pFatherOther) {
		PFatherOther = pFatherOther;
	}

	public String getFadiabetesway() {
		return Fadiabetesway;
	}

	public void setFadiabetesway(String fadiabetesway) {
		Fadiabetesway = fadiabetesway;
	}

	public String getFadiabetessymptom() {
		return Fadiabetessymptom;
	}

	public void setFadiabetessymptom(String fadiabetessymptom) {
		Fadiabetessymptom = fadiabetessymptom;
	}

	public String getFasanduolittle() {
		return Fasanduolittle;
	}

	public void setFasanduolittle(String fasanduolittle) {
		Fasanduolittle = fasanduolittle;
	}

	public String getPMather() {
		return PMather;
	}

	public void setPMather(String pMather) {
		PMather = pMather;
	}

	public Options getPMatherOption() {
		return PMatherOption;
	}

	public void setPMatherOption(Options pMatherOption) {
		PMatherOption = pMatherOption;
	}

	public String getPMatherOther() {
		return PMatherOther;
	}

	public void setPMatherOther(String pMatherOther) {
		PMatherOther = pMatherOther;
	}

	public String getMadiabetesway() {
		return Madiabetesway;
	}

	public void setMadiabetesway(String madiabetesway) {
		Madiabetesway = madiabetesway;
	}

	public String getMadiabetessymptom() {
		return Madiabetessymptom;
	}

	public void setMadiabetessymptom(String madiabetessymptom) {
		Madiabetessymptom = madiabetessymptom;
	}

	public String getMasanduolittle() {
		return Masanduolittle;
	}

	public void setMasanduolittle(String masanduolittle) {
		Masanduolittle = masanduolittle;
	}

	public String getPBrother() {
		return PBrother;
	}

	public void setPBrother(String pBrother) {
		PBrother = pBrother;
	}

	public Options getPBrotherOption() {
		return PBrotherOption;
	}

	public void setPBrotherOption(Options pBrotherOption) {
		PBrotherOption = pBrotherOption;
	}

	public String getPBrotherOther() {
		return PBrotherOther;
	}

	public void setPBrotherOther(String pBrotherOther) {
		PBrotherOther = pBrotherOther;
	}

	public String getBrdiabetesway() {
		return Brdiabetesway;
	}

	public void setBrdiabetesway(String brdiabetesway) {
		Brdiabetesway = brdiabetesway;
	}

	public String getBrdiabetessymptom() {
		return Brdiabetessymptom;
	}

	public void setBrdiabetessymptom(String brdiabetessymptom) {
		Brdiabetessymptom = brdiabetessymptom;
	}

	public String getBrsanduolittle() {
		return Brsanduolittle;
	}

	public void setBrsanduolittle(String brsanduolittle) {
		Brsanduolittle = brsanduolittle;
	}

	/**
	 * The children's diabetes values are read through getChdiabetesway and its neighbours near
	 * getEarlyvesselOption, not through this group.
	 */
	public String getPChildren() {
		return PChildren;
	}

	public void setPChildren(String pChildren) {
		PChildren = pChildren;
	}

	public Options getPChildrenOption() {
		return PChildrenOption;
	}

	public void setPChildrenOption(Options pChildrenOption) {
		PChildrenOption = pChildrenOption;
	}

	public String getPChildrenOther() {
		return PChildrenOther;
	}

	public void setPChildrenOther(String pChildrenOther) {
		PChildrenOther = pChildrenOther;
	}

	/**
	 * Setter for the field returned by getPRH higher up; it replaces only PRH and leaves PRHOption
	 * untouched.
	 */
	public void setPRH(String pRH) {
		PRH = pRH;
	}

	public Options getPRHOption() {
		return PRHOption;
	}

	public void setPRHOption(Options pRHOption) {
		PRHOption = pRHOption;
	}

	public String getPBloodType() {
		return PBloodType;
	}

	public void setPBloodType(String pBloodType) {
		PBloodType = pBloodType;
	}

	public Options getPBloodTypeOption() {
		return PBloodTypeOption;
	}

	public void setPBloodTypeOption(Options pBloodTypeOption) {
		PBloodTypeOption = pBloodTypeOption;
	}

	public String getDrugAllergenNor() {
		return DrugAllergenNor;
	}

	public void setDrugAllergenNor(String drugAllergenNor) {
		DrugAllergenNor = drugAllergenNor;
	}

	public Options getDrugAllergenNorOption() {
		return DrugAllergenNorOption;
	}

	public void setDrugAllergenNorOption(Options drugAllergenNorOption) {
		DrugAllergenNorOption = drugAllergenNorOption;
	}

	/**
	 * AllergenCustoml is a separate field from DrugAllergenCus; writing one through its setter has
	 * no effect on the other.
	 */
	public String getAllergenCustoml() {
		return AllergenCustoml;
	}

	public void setAllergenCustoml(String allergenCustoml) {
		AllergenCustoml = allergenCustoml;
	}

	public String getPExpose() {
		return PExpose;
	}

	public void setPExpose(String pExpose) {
		PExpose = pExpose;
	}

	public Options getPExposeOption() {
		return PExposeOption;
	}

	public void setPExposeOption(Options pExposeOption) {
		PExposeOption = pExposeOption;
	}

	public String getPDisabled() {
		return PDisabled;
	}

	public void setPDisabled(String pDisabled) {
		PDisabled = pDisabled;
	}

	public Options getPDisabledOption() {
		return PDisabledOption;
	}

	public void setPDisabledOption(Options pDisabledOption) {
		PDisabledOption = pDisabledOption;
	}

	public String getPDisabledOther() {
		return PDisabledOther;
	}

	public void setPDisabledOther(String pDisabledOther) {
		PDisabledOther = pDisabledOther;
	}

	/**
	 * Getter for the yes-or-no genetic item; its remark and Options twin have their own getters
	 * just below.
	 */
	public String getPGenetic() {
		return PGenetic;
	}

	public void setPGenetic(String pGenetic) {
		PGenetic = pGenetic;
	}

	public Options getPGeneticOption() {
		return PGeneticOption;
	}

	public void setPGeneticOption(Options pGeneticOption) {
		PGeneticOption = pGeneticOption;
	}

	public String getPGeneticRemark() {
		return PGeneticRemark;
	}

	public void setPGeneticRemark(String pGeneticRemark) {
		PGeneticRemark = pGeneticRemark;
	}

	public String getMarriageStatus() {
		return MarriageStatus;
	}

	public void setMarriageStatus(String marriageStatus) {
		MarriageStatus = marriageStatus;
	}

	public Options getMarriageStatusOption() {
		return MarriageStatusOption;
	}

	public void setMarriageStatusOption(Options marriageStatusOption) {
		MarriageStatusOption = marriageStatusOption;
	}

	public String getRelationType() {
		return RelationType;
	}

	public void setRelationType(String relationType) {
		RelationType = relationType;
	}

	/**
	 * Plain-text nationality, paired with PNationalityOption declared near the top of the class.
	 */
	public String getPNationality() {
		return PNationality;
	}

	public void setPNationality(String pNationality) {
		PNationality = pNationality;
	}

	/**
	 * Returns the stored age text as given, which may be null; nothing computes it from PBirthDay.
	 */
	public String getPAge() {
		return PAge;
	}

	public void setPAge(String pAge) {
		PAge = pAge;
	}

	/**
	 * Returns the patient identifier, which is a separate value from PID below.
	 */
	public String getPatientID() {
		return PatientID;
	}

	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getHeadImage() {
		return HeadImage;
	}

	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * TextUtils.isEmpty is true for null and for a zero-length string, so this getter never
	 * returns null. For example, null gives "", "" gives "", and a single space is returned as is
	 * because the check does not trim. Every other getter may return null.
	 */
	public String getPName() {
		return TextUtils.isEmpty(PName) ? "" : PName;
	}

	/**
	 * Stores the argument as given, null included; the empty-string substitution happens only on
	 * read, so the field itself may still be null when serialized.
	 */
	public void setPName(String pName) {
		PName = pName;
	}

	public String getPSex() {
		return PSex;
	}

	public void setPSex(String pSex) {
		PSex = pSex;
	}

	public String getPBirthDay() {
		return PBirthDay;
	}

	public void setPBirthDay(String pBirthDay) {
		PBirthDay = pBirthDay;
	}

	/**
	 * Returns the int height; 0 when setHight was never called.
	 */
	public int getHight() {
		return Hight;
	}

	public void setHight(int hight) {
		Hight = hight;
	}

	/**
	 * Returns the int weight, which likewise defaults to 0.
	 */
	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	/**
	 * Reads the plain-text job, whose Options twin PJobOption is served by getPJobOption near the
	 * top of the class; the two may disagree, as no code syncs them.
	 */
	public String getPJob() {
		return PJob;
	}

	/**
	 * Writes only PJob; a caller that also keeps PJobOption must set it separately.
	 */
	public void setPJob(String pJob) {
		PJob = pJob;
	}


}
