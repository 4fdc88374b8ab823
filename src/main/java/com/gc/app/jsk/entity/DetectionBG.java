package com.gc.app.jsk.entity;

/**
 * 血糖实体对象
 */
public class DetectionBG {

    //测量diseaseID
    public String ResultID;
    //空腹血糖
    public Float BG0;
    //餐后2小时血糖
    public Float BG1;
    //评级
    public Integer Grade;
    //病情状态  1 表示糖尿病前期状态  2表示糖尿病状态  0表示正常
    public String Status;
    //医生建议
    public String DoctorComment;
    //服药建议
    public String Suggest;

}
