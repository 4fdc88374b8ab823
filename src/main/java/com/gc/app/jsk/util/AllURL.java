/*
 * Builds the H5 page addresses the app opens for a given page key. The constructor reads the
 * server base from RequestURL. When a user is given, it also captures that user's ID and sid, a
 * Unix-seconds timestamp, and an MD5Util signature over sid, timestamp and access token. getURL
 * matches the key against the static TYPE_ constants and appends a path and query built from those
 * captured values, so one instance carries one fixed timestamp and signature.
 */
package com.gc.app.jsk.util;

import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;

/***
 * 
 * H5页面地址
 */
public class AllURL {

	// 健康任务
	public static String TYPE_MYDAYNAMIC_URL = "publish";// 我的动态
	/**
	 * The keys are public, static and not final, so reassigning one changes what getURL matches
	 * for every instance; the 主页 更多 keys are display text rather than short codes.
	 */
	public static String TYPE_SELFDIAGNOISE_URL = "selfdiagnosis";// 智能导诊
	public static String TYPE_HEALTHCARE_URL = "maintain";// 健康保养
	public static String TYPE_VIDEO_URL = "video";// 找家健康
	public static String TYPE_MUSIC_URL = "music";// 音符健康

	// 发现
	public static String TYPE_HOSIPITAL_URL = "hospitalrank";// 医院排行
	public static String TYPE_FOUND_REPORT_URL = "interpretation";// 报告解读
	public static String TYPE_COMPANY_TUMOUR_URL = "cancerdrug";// 企业抗癌药
	public static String TYPE_FOUND_CHILD_URL = "childrenTools";// 育儿工具
	public static String TYPE_SHOP_URL = "shop";// 积分商城
	public static String TYPE_COLLECT_URL = "collect";// 收藏

	// 主页 更多
	public static String TYPE_PHONECONSULT_URL = "电话咨询"; // 电话咨询
	public static String TYPE_COMPANY_URL = "企业服务"; // 企业服务
	public static String TYPE_HELP_URL = "帮助"; // 帮助
	public static String TYPE_HEALTHCARE_ADD_URL = "添加计划";// 添加计划

	/**
	 * These start as empty strings so that with a null user every URL still builds, just with
	 * empty sid, ts and sign.
	 */
	private String userID = "";
	private String ts = "";
	private String sid = "";
	private String sign = "";
	private String baseURL = "";
	private UserInfo userInfo;

	public AllURL(UserInfo userInfo) {
		this.userInfo = userInfo;
		baseURL = RequestURL.getH5ServerURL();
		if (userInfo != null) {
			this.userID = userInfo.getUserID();
			// Timestamp in whole seconds: 12345678 ms divided by 1000 gives 12345.
			this.ts = String.valueOf(System.currentTimeMillis() / 1000L);
			try {
				// Signs sid, ts and access_token in that order; if this throws, sign stays empty
				// while sid below is still set, because the catch lets the constructor continue.
				this.sign = MD5Util.getSignature(new String[] { userInfo.sid, ts, userInfo.access_token }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sid = userInfo.sid;
		}
	}

	public String getURL(String type) {
		String toUrl = "";
		// Comparisons run as constant.equals(type), so a null type matches nothing. Only the
		// self-diagnosis page takes userID instead of sid, and only the shop page adds ts and
		// sign.
		if (TYPE_MUSIC_URL.equals(type)) {
			// 音符健康
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=YSYY&sid=" + sid + "&deviceType=android";
		} else if (TYPE_VIDEO_URL.equals(type)) {
			// 找家健康
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=ZJJZ&sid=" + sid + "&deviceType=android";
		} else if (TYPE_SELFDIAGNOISE_URL.equals(type)) {
			// 智能导诊
			toUrl = baseURL + "/mobile/selftest/dispatcher.jsp?userID=" + userID + "&type=zndz";

		} else if (TYPE_SHOP_URL.equals(type)) {
			// 积分商城
			toUrl = baseURL + "/mobile/mallmobile.jsp?sid=" + sid + "&ts=" + ts + "&sign=" + sign
					+ "&deviceType=android";
		} else if (TYPE_PHONECONSULT_URL.equals(type)) {
			// 电话咨询
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=phoneconsult&sid=" + sid
					+ "&deviceType=android";
		} else if (TYPE_COMPANY_URL.equals(type)) {
			// 企业服务
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=company&sid=" + sid + "&deviceType=android";
		} else if (TYPE_HOSIPITAL_URL.equals(type)) {
			// 医院排行
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=depthosplist&sid=" + sid + "&deviceType=android";
		} else if (TYPE_HELP_URL.equals(type)) {
			// 帮助
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=help&sid=" + sid + "&deviceType=android";
		} else if (TYPE_MYDAYNAMIC_URL.equals(type)) {
			// 我的帖子
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=myPost&sid=" + sid + "&deviceType=android";
		} else if (TYPE_HEALTHCARE_URL.equals(type)) {
			// 健康保养
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=JKBY&sid=" + sid + "&deviceType=android";
		} else if (TYPE_HEALTHCARE_ADD_URL.equals(type)) {
			// 添加计划
			toUrl = baseURL + "/gcbase/components/maintenance/jsp/maint_list.jsp?sid=" + sid + "&deviceType=android";
		} else if (TYPE_COMPANY_TUMOUR_URL.equals(type)) {
			// 企业抗癌药
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=drugcat&sid=" + sid + "&deviceType=android";
		} else if (TYPE_FOUND_REPORT_URL.equals(type)) {
			// 报告解读
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=report&sid=" + sid + "&deviceType=android";
		} else if (TYPE_FOUND_CHILD_URL.equals(type)) {
			// 育儿工具
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=child&sid=" + sid + "&deviceType=android";
		} else if (TYPE_COLLECT_URL.equals(type)) {
			// 收藏
			toUrl = baseURL + "/mobile/mapping/external_mapping.jsp?type=collect&sid=" + sid + "&deviceType=android";
		}

		// An unrecognised key yields the empty string.
		return toUrl;

	}

}
