/*
 * Describes one department category as a plain bean whose accessors store and return fields
 * unchanged, with IDs, parent and sort key all held as strings. A static factory supplies a fresh
 * catch-all entry whose only set value is its display name.
 */
package com.gc.app.jsk.entity;

/**
 * 科室类别（与类jsk_diseasecategory相似）
 */
public class DeptCatEntity {
    //科室ID
    private String deptCatID;
    //科室名称
    private String DeptCatName;
    //父类ID
    private String ParentID;
    //疾病分类id
    private String DiseaseCatID;
    //科室级别
    private int DeptLevel;
    //科室描述（子分类以逗号分隔）
    private String Description;
    /**
     * 用来模拟jsk_diseasecategory的分类编码和排序
     */
    private String DeptSort;

    public String getDeptCatID() {
        return deptCatID;
    }

    public void setDeptCatID(String deptCatID) {
        this.deptCatID = deptCatID;
    }

    public String getDeptCatName() {
        return DeptCatName;
    }

    public void setDeptCatName(String deptCatName) {
        this.DeptCatName = deptCatName;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        this.ParentID = parentID;
    }

    public String getDiseaseCatID() {
        return DiseaseCatID;
    }

    public void setDiseaseCatID(String diseaseCatID) {
        this.DiseaseCatID = diseaseCatID;
    }

    /**
     * An int, so a category whose level was never set reads 0.
     */
    public int getDeptLevel() {
        return DeptLevel;
    }

    public void setDeptLevel(int deptLevel) {
        this.DeptLevel = deptLevel;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * The text is stored whole; any comma-separated sub-categories in it are not split here.
     */
    public void setDescription(String description) {
        this.Description = description;
    }

    public String getDeptSort() {
        return DeptSort;
    }

    public void setDeptSort(String deptSort) {
        this.DeptSort = deptSort;
    }


    /**
     * 获取默认一级科室（全部）
     */
    public static DeptCatEntity getDefaultInstance() {
        // Only the name is set, so the IDs, parent, sort key and description stay null and
        // DeptLevel stays 0. Each call builds a new object, so changes to one returned entry never
        // reach another.
        DeptCatEntity entity = new DeptCatEntity();
        entity.setDeptCatName("全部");
        return entity;
    }
}
