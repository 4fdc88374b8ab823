/*
 * Carries a detection summary whose fields are all private and reached only through accessors.
 * Unlike DetectionInfo, the measured and previous values are strings, and the aggregate value is a
 * Float. Only PreDetectionValue ("-1000") and AggrValue (-1000F) have defaults. Every other field,
 * including the Integer GradeCount and Progress, is null until set. ref_DetectionIndex links the
 * summary to its per-indicator DetectionIndex entries.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.List;

public class DetectionInfo_v2 implements Serializable {

    /**
     * The fixed version number keeps existing serialized forms readable; changing it makes old
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String Remmendation;// 体检建议
    private String ResultID;// 体检结果记录ID
    private String DetectionType;// 检测类别
    private String DetectionName;// 检测名称
    /**
     * Boxed and null by default, so unboxing getGradeCount() into an int before a value is set
     * throws NullPointerException.
     */
    private Integer GradeCount;// 检测风险等级个数
    private String Description;// 检测摘要
    /**
     * Boxed Integer with no default, so getProgress() returns null until setProgress runs.
     */
    private Integer Progress;// 检测风险等级占比
    private String DetectionTime;// 检测时间
    private String DetectionUnit;// 检测单位
    /**
     * The measured value is kept as text, so numeric comparison against AggrValue needs parsing
     * first.
     */
    private String DetectionValue;// 检测值
    /**
     * The default is the text "-1000", while AggrValue uses -1000F, so comparing the two needs a
     * parse or a string conversion.
     */
    private String PreDetectionValue = "-1000";// 上次检测值
    private Float AggrValue = -1000F;// 汇总检测值
    private String RelativeRatio;// 相比上次检测波动值
    private String HelpMind;// 心灵小卫士
    private String KnowledgeSug;// 知识锦囊
    private String DoctorSug;// 医生建议
    /**
     * Null until setRef_DetectionIndex runs; the getter hands back the same list reference it was
     * given.
     */
    private List<DetectionIndex> ref_DetectionIndex;

    public String getRemmendation() {
        return Remmendation;
    }

    /**
     * The setter assigns without this., which works because the parameter name differs in case
     * from the field.
     */
    public void setRemmendation(String remmendation) {
        Remmendation = remmendation;
    }

    public String getResultID() {
        return ResultID;
    }

    public void setResultID(String resultID) {
        this.ResultID = resultID;
    }

    public String getDetectionType() {
        return DetectionType;
    }

    public void setDetectionType(String detectionType) {
        this.DetectionType = detectionType;
    }

    public String getDetectionName() {
        return DetectionName;
    }

    public void setDetectionName(String detectionName) {
        this.DetectionName = detectionName;
    }

    public String getDetectionTime() {
        return DetectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.DetectionTime = detectionTime;
    }

    public String getDetectionUnit() {
        return DetectionUnit;
    }

    public void setDetectionUnit(String detectionUnit) {
        this.DetectionUnit = detectionUnit;
    }

    public String getDoctorSug() {
        return DoctorSug;
    }

    public void setDoctorSug(String doctorSug) {
        this.DoctorSug = doctorSug;
    }

    public String getKnowledgeSug() {
        return KnowledgeSug;
    }

    public void setKnowledgeSug(String knowledgeSug) {
        this.KnowledgeSug = knowledgeSug;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public Integer getProgress() {
        return Progress;
    }

    public void setProgress(Integer progress) {
        this.Progress = progress;
    }

    public String getRelativeRatio() {
        return RelativeRatio;
    }

    public void setRelativeRatio(String relativeRatio) {
        this.RelativeRatio = relativeRatio;
    }

    public String getHelpMind() {
        return HelpMind;
    }

    public void setHelpMind(String helpMind) {
        this.HelpMind = helpMind;
    }

    /**
     * May return null, since GradeCount has no default.
     */
    public Integer getGradeCount() {
        return GradeCount;
    }

    public void setGradeCount(Integer gradeCount) {
        this.GradeCount = gradeCount;
    }

    public Float getAggrValue() {
        return AggrValue;
    }

    /**
     * Null is accepted and replaces the -1000F default.
     */
    public void setAggrValue(Float aggrValue) {
        AggrValue = aggrValue;
    }

    public List<DetectionIndex> getRef_DetectionIndex() {
        return ref_DetectionIndex;
    }

    public void setRef_DetectionIndex(List<DetectionIndex> ref_DetectionIndex) {
        this.ref_DetectionIndex = ref_DetectionIndex;
    }

    public String getDetectionValue() {
        return DetectionValue;
    }

    public void setDetectionValue(String detectionValue) {
        DetectionValue = detectionValue;
    }

    public String getPreDetectionValue() {
        return PreDetectionValue;
    }

    /**
     * Any string, including null, replaces the "-1000" default with no format check.
     */
    public void setPreDetectionValue(String preDetectionValue) {
        PreDetectionValue = preDetectionValue;
    }

}
