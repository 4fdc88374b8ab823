/*
 * A plain public-field record that joins one order (number, date, status) with one doctor's
 * details, such as ids, hospital, department, contact data, counters and photo.
 */
package com.gc.app.jsk.entity;

public class Record
{
    public String OrderNo;
    public String OrderDate;
    public String ServerStatus;//订单状态
    
    /**
     * The Integer ids are boxed, so they stay null until assigned, while the String counters such
     * as ConsultCount need parsing before any arithmetic.
     */
    public Integer DoctorID;
    public String LoginName;
    public String DoctorName;
    public String HospitalID;
    public String HospialName;
    public String DoctorIntro;
    public Integer DoctorUserId;
    public String Skilled;
    public String ConsultCount;
    public String EvalPercent;
    public String Flowers;
    public String Mobile;
    public String EMail;
    public String ServiceFlag;
    public String Sex;
    public String BirthDay;
    public String CertFlag;
    public String Title;
    public Integer DeptCatId;//科室ID
    public String DeptCatName;//科室名称
    public String DoctorType;
    
   
    public String Photo;

    public String ConsultFrom;
}
