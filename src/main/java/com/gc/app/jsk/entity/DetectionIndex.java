/*
 * Describes one test indicator: its code, name, unit, value, normal flag, grade, description, an
 * expand flag and a list of chart entries. The chart list can either be replaced whole or grown
 * one single-key map at a time, and both paths act on the same field. The grade count and
 * gradeProg are plain strings stored with no parsing.
 */
package com.gc.app.jsk.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectionIndex {
    private String gradeProg;

    //指标编码
    private String IndexCode;
    //指标名称
    private String IndexName;
    //单位
    private String IndexUnit;
    //检测值
    private String IndexValue;
    //是否正常
    private String normal;
    //疾病风险等级
    private int IndexGrade;
    //疾病风险描述
    private String IndexDesc;
    //表示是展开还是收缩
    private boolean isExpend = false;
    //指标图表明细数据键值对
    private List<Map<String, Object>> IndexChart = new ArrayList<Map<String, Object>>();

    /**
     * 是否正常（0,1）
     */
    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    /**
     * The flag starts false and is only stored and returned here.
     */
    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean isExpend) {
        this.isExpend = isExpend;
    }

    /**
     * This swaps in the caller's list itself, so later two-argument calls append to that list.
     * After passing null, the next append throws NullPointerException.
     */
    public void setIndexChart(List<Map<String, Object>> indexChart) {
        IndexChart = indexChart;
    }

    public String getIndexCode() {
        return IndexCode;
    }

    public void setIndexCode(String indexCode) {
        this.IndexCode = indexCode;
    }

    public String getIndexName() {
        return IndexName;
    }

    public void setIndexName(String indexName) {
        this.IndexName = indexName;
    }

    public String getIndexUnit() {
        return IndexUnit;
    }

    public void setIndexUnit(String indexUnit) {
        this.IndexUnit = indexUnit;
    }

    public String getIndexValue() {
        return IndexValue;
    }

    public void setIndexValue(String indexValue) {
        this.IndexValue = indexValue;
    }

    /**
     * An int, so an indicator with no grade set reads 0.
     */
    public int getIndexGrade() {
        return IndexGrade;
    }

    public void setIndexGrade(int indexGrade) {
        this.IndexGrade = indexGrade;
    }

    public String getIndexDesc() {
        return IndexDesc;
    }

    public void setIndexDesc(String indexDesc) {
        this.IndexDesc = indexDesc;
    }

    /**
     * The live list is returned, not a copy. Its List<?> type lets callers read entries but not
     * add typed ones without a cast.
     */
    public List<?> getIndexChart() {
        return IndexChart;
    }

    /**
     * Each call appends a new one-entry map, so repeated keys pile up: calling ("a","1") and then
     * ("a","2") leaves [{a=1},{a=2}].
     */
    public void setIndexChart(String chartItem, String chartItemValue) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(chartItem, chartItemValue);
        IndexChart.add(map);
    }

    /**
     * 设置体检异常指标数量(体检结果)
     *
     * @param indexGradeCount 2*3*4
     */
    public void setIndexGradeCount(String indexGradeCount) {
        // The string is kept verbatim; no splitting or counting is done on it here.
        IndexGradeCount = indexGradeCount;
    }

    public String getIndexGradeCount() {
        return IndexGradeCount;
    }

    private String IndexGradeCount;

    public String getGradeProg() {
        return gradeProg;
    }

    public void setGradeProg(String gradeProg) {
        this.gradeProg = gradeProg;
    }

}
