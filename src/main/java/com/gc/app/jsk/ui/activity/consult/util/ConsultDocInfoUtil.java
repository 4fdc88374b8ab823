/*
 * Opens the doctor detail screen for a consultation by building a web page URL from the H5 server
 * base, session id, doctor ID and service category, and sending it with the doctor object in an
 * Intent. A static field holds the doctor currently being chatted with, and setDoctorInfo must be
 * called before a fromType of 3 is used, because that case reads the stored doctor's ID.
 */
package com.gc.app.jsk.ui.activity.consult.util;

import android.content.Context;
import android.content.Intent;

import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.ConsultDocInfoActivity;

/**
 * 就诊系统，关于医生信息的util
 * 
 */
public class ConsultDocInfoUtil {
	
	/**
	 * 当前的聊天医生信息
	 */
	private static DoctorInfo consultingDoctorInfo;

	/**
	 * 当前的聊天医生信息
	 * @param doctorInfo
	 */
	public static void setDoctorInfo(DoctorInfo doctorInfo){
		consultingDoctorInfo = doctorInfo;
	}
	
	/**
	 * 展示医生详情
	 * @param context
	 * @param user 用户信息
	 * @param doctor 医生信息
	 * @param consultType 服务类型
	 * @param fromType 来源 2：聊天界面进入界面 3：与当前聊天医生相同时也按聊天界面进入
	 */
	public static void displayDoctorInfo(Context context, UserInfo user, DoctorInfo doctor, String consultType, int fromType){
		StringBuilder urlSB = new StringBuilder();
		urlSB.append(RequestURL.getH5ServerURL())
		.append("/mobile/doctorinfo/jsp/doctor_inf.jsp")
		.append("?sid=").append(user.sid)
		.append("&type=").append("null")
		.append("&deviceType=android")
		.append("&doctorID=").append(doctor.getDoctorID())
		.append("&servCat=").append(consultType);
		
		Intent intent = new Intent();
		intent.setClass(context, ConsultDocInfoActivity.class);
		intent.putExtra("doctorInfo", doctor);
		intent.putExtra("url", urlSB.toString());
		intent.putExtra("consultType", consultType);
		// A fromType of 2 always marks the screen as opened from chat. A fromType of 3 does so
		// only when the shown doctor's ID equals the stored doctor's ID, and any other value
		// leaves "from" unset.
		if(2==fromType){	//来自聊天
			intent.putExtra("from", "chat");
		}
		if(3==fromType && doctor.getDoctorID().equals(consultingDoctorInfo.getDoctorID())){	//查看相同的医生信息
			intent.putExtra("from", "chat");
		}
		context.startActivity(intent);
	}
}
