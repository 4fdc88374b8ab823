/*
 * Carries a Serializable summary of one detection result: kind, name, time, unit, up to three
 * measured values plus a previous value, grades, advice texts, display colours and a list of
 * DetectionIndex entries. Most fields are public and also have accessors, so callers may write
 * either way. Strings start empty, Float values at -1000F, and progress, gradeProg and gradeCount
 * at 0. ref_DetectionIndex stays null until set. The constructors fill the name and kind, and
 * optionally the time, and leave every other field at its default.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.List;

public class DetectionInfo implements Serializable {

    /**
     * Fixed so that previously serialized DetectionInfo streams keep deserializing; changing it
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1371473002674918512L;
    /**
     * Primitive ints, so grade and mindCount read 0 until set, unlike the Integer fields, which
     * can be set to null.
     */
    private int grade;
    private int mindCount;
    //测量结果ID
    public String resultID;

    /**
     * 结果描述
     */
    public String description = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The colours field is declared further down but is initialised to an empty string, so this
     * returns "" before any set.
     */
    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    /**
     * 测量类别：如血压，血糖等
     */
    public String detectionType = "";
    /**
     * 测量名称
     */
    public String detectionName = "";
    /**
     * 测量时间
     */
    public String detectionTime = "";
    /**
     * 测量单位
     */
    public String detectionUnit = "";
    /**
     * 测量等级
     */
    public Integer progress = 0;
    /**
     * 第一个测量值
     */
    public Float firstValue = -1000F;
    /**
     * 服药后多少小时测量（2小时后）
     */
    public Float secondValue = -1000F;
    /**
     * 第三个测量值
     */
    public Float thirdValue = -1000F;
    /**
     * 前n次测量血糖
     */
    public Float previousValue = -1000F;
    /**
     * 相比前n次测量血糖，百分比
     */
    public String relativeRatio = "";
    /**
     * 医生建议
     */
    public String doctorSug = "";
    /**
     * 知识小锦囊
     */
    public String knowledgeSug = "";
    /**
     * 我的小卫士
     */
    public String helpMind = "";
    /**
     * 测量值上标记色块：红
     */
    public String normal = "";
    /**
     * 测量值上标记色块：绿
     */
    public String normalRange = "";
    /**
     * 测量值上面非红非绿色块的颜色
     */
    public String colors = "";


    /**
     * This Integer is private, unlike gradeProg, so it is reached only through its accessors. It
     * starts at 0 rather than null.
     */
    private Integer gradeCount = 0;
    public Integer gradeProg = 0;
    private List<DetectionIndex> ref_DetectionIndex;

    /**
     * Leaves every field at its declared default, including a null ref_DetectionIndex.
     */
    public DetectionInfo() {
    }

    public DetectionInfo(String detectionName, String detectionType) {
        this.detectionName = detectionName;
        this.detectionType = detectionType;
    }

    /**
     * The time is kept as the given string with no parsing; the two-argument constructor leaves it
     * empty.
     */
    public DetectionInfo(String detectionName, String detectionType, String detectionTime) {
        this.detectionName = detectionName;
        this.detectionType = detectionType;
        this.detectionTime = detectionTime;
    }


    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getMindCount() {
        return mindCount;
    }

    public void setMindCount(int mindCount) {
        this.mindCount = mindCount;
    }

    public String getResultID() {
        return resultID;
    }

    public void setResultID(String resultID) {
        this.resultID = resultID;
    }

    public String getDetectionType() {
        return detectionType;
    }

    public void setDetectionType(String detectionType) {
        this.detectionType = detectionType;
    }

    public String getDetectionName() {
        return detectionName;
    }

    public void setDetectionName(String detectionName) {
        this.detectionName = detectionName;
    }

    public String getDetectionTime() {
        return detectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.detectionTime = detectionTime;
    }

    public String getDetectionUnit() {
        return detectionUnit;
    }

    public void setDetectionUnit(String detectionUnit) {
        this.detectionUnit = detectionUnit;
    }

    /**
     * Boxed Integer: after setProgress(null), a caller that unboxes the result to int throws
     * NullPointerException.
     */
    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }


    public Integer getGradeProg() {
        return gradeProg;
    }

    public void setGradeProg(Integer gradeProg) {
        this.gradeProg = gradeProg;
    }

    public Float getFirstValue() {
        return firstValue;
    }

    /**
     * Null is accepted here and replaces the -1000F default, so readers cannot rely on a non-null
     * value after a set.
     */
    public void setFirstValue(Float firstValue) {
        this.firstValue = firstValue;
    }

    public Float getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(Float secondValue) {
        this.secondValue = secondValue;
    }

    public Float getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(Float thirdValue) {
        this.thirdValue = thirdValue;
    }

    public Float getPreviousValue() {
        return previousValue;
    }

    /**
     * Stored independently of relativeRatio; nothing here computes the ratio from this value and
     * firstValue.
     */
    public void setPreviousValue(Float previousValue) {
        this.previousValue = previousValue;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getRelativeRatio() {
        return relativeRatio;
    }

    public void setRelativeRatio(String relativeRatio) {
        this.relativeRatio = relativeRatio;
    }

    public String getDoctorSug() {
        return doctorSug;
    }

    public void setDoctorSug(String doctorSug) {
        this.doctorSug = doctorSug;
    }

    public String getKnowledgeSug() {
        return knowledgeSug;
    }

    public void setKnowledgeSug(String knowledgeSug) {
        this.knowledgeSug = knowledgeSug;
    }

    public String getHelpMind() {
        return helpMind;
    }

    public void setHelpMind(String helpMind) {
        this.helpMind = helpMind;
    }

    public String getNormalRange() {
        return normalRange;
    }

    public void setNormalRange(String normalRange) {
        this.normalRange = normalRange;
    }

    public Integer getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(Integer gradeCount) {
        this.gradeCount = gradeCount;
    }

    /**
     * Returns the stored list itself, or null if the setter has not run, so callers should test
     * for null before iterating.
     */
    public List<DetectionIndex> getRef_DetectionIndex() {
        return ref_DetectionIndex;
    }

    public void setRef_DetectionIndex(List<DetectionIndex> ref_DetectionIndex) {
        this.ref_DetectionIndex = ref_DetectionIndex;
    }


}
