/*
 * Serializable holder for an activity's details as public fields, sharing most field names with
 * ActInfo. It stores images as one Images string plus a ServerAddress string instead of a list. It
 * has no creator, create-time or applied fields, and no methods beyond the empty constructor.
 * Images, ServerAddress and FeesExplain start null, the other strings start empty, and
 * MaxSubsCount starts at 0.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class ActivityInfo implements Serializable
{
    /**
     * ActInfo also uses 1, but the class name is part of the serialized form, so the two are never
     * read as each other.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sets nothing; every value comes from the field initializers.
     */
    public ActivityInfo()
    {
    }

    // ===========================================================================
    // public custom data member(s)
    // ===========================================================================
    /*
     * <ActivityID></ActivityID>活动编号
     */
    public String ActivityID = "";

    /*
     * <ActivityTitle></ActivityTitle>活动标题
     */
    public String ActivityTitle = "";

    /*
     * <BeginTime></ BeginTime >活动开始时间
     */
    public String BeginTime = "";

    /*
     * <EndTime></ EndTime >活动结束时间
     */
    public String EndTime = "";

    /*
     * <TS></TS>时间戳
     */
    public String TS = "";

    /*
     * <Status></Status>活动状态(0:创建，1：已结束)
     */
    public String Status = "";

    /*
     * <MaxSubsCount></MaxSubsCount>最大定阅人数
     */
    public Integer MaxSubsCount = 0;

    /*
     * <ActivityContent></ActivityContent>活动描述
     */
    public String ActivityContent = "";

    /*
     * <ActivityType></ActivityType>活动类型
     */
    public String ActivityType = "";

    /*
     * <ActivityTime></ActivityTime>活动时间
     */
    public String ActivityTime = "";

    /*
     * <Organizer></Organizer>主办方
     */
    public String Organizer = "";

    /*
     * <ActivityPlace></ActivityPlace>活动地点
     */
    public String ActivityPlace = "";

    /*
     * <Fees></Fees>费用说明
     */
    public String Fees = "";

    /*
     * <FeesExplain></FeesExplain>费用明细
     */
    public String FeesExplain;

    /*
     * <Images></Images>活动图片
     */
    public String Images;

    /*
     * <ServerAddress></ServerAddress>图片服务器地址
     */
    public String ServerAddress;

    /*
     * <Tips></Tips>注意事项
     */
    public String Tips = "";

    /*
     * <JoinWay></JoinWay>报名方式
     */
    public String JoinWay = "";

    /*
     * <ActivityPlaceLat></ ActivityPlaceLat >纬度
     */
    public String ActivityPlaceLat = "";

    /*
     * <ActivityPlaceLng></ ActivityPlaceLng >经度
     */
    public String ActivityPlaceLng = "";

    /*
     * < ActivityPlaceTitle ></ ActivityPlaceTitle >活动地点标题
     */
    public String ActivityPlaceTitle = "";
}
