/*
 * Holds a user's session and profile: access token and its lifetime, login and last-access
 * timestamps, ids, contact and profile strings, points, money and a new-user flag. The constructor
 * sets both timestamps to one current-millisecond value. touch later moves only lastAccessTime,
 * and isTimeout returns false. getAge computes a whole-year age from the yyyy-MM-dd birthday
 * string against the current date. toString prints the main profile and session fields.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Epoch milliseconds, set once in the constructor.
     */
    public long loggedInAt;// 登录时间
    public String access_token;// 票据access_token
    /**
     * Defaults to 7200. Nothing in this class compares it with loggedInAt or lastAccessTime.
     */
    public long expires_in = 7200L;// access_token时效性
    
    public String UserID;
    public String PID;
    public String loginName;
    
    public String Mobile;
    public String Height;//身高
    public String PIDCard;//身份证
    public String PBrithDay;//生日
    public String PSex;
    public String Photo;
    public String NickName;
    public String sid;
    public String OpenID;
    public String EmpID;
    
    public String Platform;//平台
    public String EMail;
    /**
     * A boxed Long, so it is null until setTime runs.
     */
    public Long    time;
    
    private String CurrPoints;//积分
    private String CurrMoney;//金额
    private String PassWd;
    public String HealthCard;//社保卡号
    /**
     * Defaults to false. It is read through isNew and written through setIsNew.
     */
    private boolean isNew;

    /**
     * Epoch milliseconds of the latest touch, or of construction if touch has not run.
     */
    public long lastAccessTime;

	public UserInfo() {
        // A single currentTimeMillis read is assigned to both fields, so they start out exactly
        // equal.
        lastAccessTime = this.loggedInAt = System.currentTimeMillis();
    }

    public boolean isTimeout() {
        return false;
    }

    public void touch() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * 算一个用户的年龄
     */
	public int getAge() {
		int age=0;
		// A null or empty string, or the literal text "null", returns 0 without parsing.
		if(PBrithDay==null||PBrithDay.length()==0||PBrithDay.equals("null")){
			return age;
		}
		// Created per call, so no SimpleDateFormat instance is shared. Its default lenient parse
		// rolls over out-of-range parts, so 2000-13-05 becomes 2001-01-05. It also reads only a
		// leading match, so trailing text after the date is ignored.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date date=new Date();// 获取当前时间

        // 定义生日
        Date birthDate=null;
		try {
			birthDate = df.parse(PBrithDay);
		} catch (Exception e) {
			e.printStackTrace();
			return age;
		}

        Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);// 当前年
		// Calendar.MONTH is zero-based, hence the +1, so that both month values compare on a 1 to
		// 12 scale.
		int monthNow = cal.get(Calendar.MONTH)+1;// 当前月
		int dayNow = cal.get(Calendar.DAY_OF_MONTH);// 当前日

        // The same Calendar is reused for the birth date. Today's fields must be read before this
        // call, or they would hold birth values.
        cal.setTime(birthDate);
        
		int yearBirth = cal.get(Calendar.YEAR);// 生日的年
		int monthBirth = cal.get(Calendar.MONTH)+1;// 生日的月
		int dayBirth = cal.get(Calendar.DAY_OF_MONTH);// 生日的日

        // For a birth year Y and a current year Y+24 the start value is 24. It drops to 23 if today
        // is before the birthday within the year, and stays 24 from the birthday on.
        age = yearNow - yearBirth;

        // 如果当前月份不大于生日月份
        if (monthNow <= monthBirth) {
            // 如果生日月份等于当前月份
            if (monthNow == monthBirth) {
                // 如果当前日小于生日的日
            if (dayNow < dayBirth) {
                    // 年龄减一
                    age--;
                }
            } else {
                // 当前月份小于生日月份，年龄减一
                age--;
            }
        }
        
        // A birth date in the future gives a negative result: a birth year one ahead of now yields
        // -1, or -2 if the birthday's month and day are still ahead.
        return age;
        
	}

	public String getHeight() {
		return Height;
	}

	public void setHeight(String height) {
		Height = height;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPBrithDay() {
		return PBrithDay;
	}

	public void setPBrithDay(String pBrithDay) {
		PBrithDay = pBrithDay;
	}

	public String getPSex() {
		return PSex;
	}

	public void setPSex(String pSex) {
		PSex = pSex;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getPIDCard() {
		return PIDCard;
	}

	public void setPIDCard(String pIDCard) {
		PIDCard = pIDCard;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getHealthCard() {
		return HealthCard;
	}

	public void setHealthCard(String healthCard) {
		HealthCard = healthCard;
	}

	public String getCurrPoints() {
		return CurrPoints;
	}

	public void setCurrPoints(String currPoints) {
		CurrPoints = currPoints;
	}

	public String getCurrMoney() {
		return CurrMoney;
	}

	public void setCurrMoney(String currMoney) {
		CurrMoney = currMoney;
	}

	public String getPassWd() {
		return PassWd;
	}

	public void setPassWd(String passWd) {
		PassWd = passWd;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	/**
	 * The output includes access_token, sid, PIDCard and Mobile. It leaves out PassWd, CurrPoints,
	 * CurrMoney, HealthCard, EMail, Platform, time and isNew.
	 */
	@Override
	public String toString() {
		return "{Height:"+Height+", NickName:"+NickName+", PBrithDay:"+PBrithDay+
				", PIDCard:"+PIDCard+", PSex:"+PSex+", Photo:"+Photo+", UserID:"+UserID
				+", loginName:"+loginName+", PID:"+PID+", Mobile:"+Mobile
				+", access_token:" + access_token
				+", loggedInAt:" + loggedInAt + ", expires_in:" + expires_in + ", sid:" + sid
				+ ", lastAccessTime:" + lastAccessTime +
				"}";
	}

}
