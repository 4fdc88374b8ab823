/*
 * Shared keys and codes: distinct request codes (1601 to 1604 and 203), Intent and Fragment
 * argument keys, health prescription codes, the source codes for the doctor evaluation screen,
 * consult service codes and URL path segments. The consult service codes hold the same values
 * MyConsultAdapter compares as string literals, for example YZ31 for traditional Chinese medicine
 * consults, so a value changed here is not picked up there.
 */
package com.gc.app.jsk.constant;

/**
 * 本地常量类
 * 
 */
public class CommonConstant {
	//请求相册码
	public final static int REQUEST_CODE_SELECT_LOCAL_IMAGE = 1601; 
	//请求相机码
	public final static int REQUEST_CODE_SELECT_CAMERA_IMAGE = 1602;
	//编辑档案码
	public final static int REQUEST_CODE_EDIT_ARCHIVE = 1603;
	//新增档案码
	public final static int REQUEST_CODE_ADD_ARCHIVE = 1604;
	//请求消费填写信息码
	public final static int REQUEST_CODE_CONSULT_BUY = 203;
	//所有活动
	public final static String FRAGMENT_ACT_ALL_LIST = "activityList"; 
	//我的活动
	public final static String FRAGMENT_ACT_OWN_LIST = "myActivityList"; 
	//返回Activity启动的key
	public final static String FRAGMENT_ACT_TYPE = "userType";
	//返回Fragment显示的key
	public final static String FRAGMENT_ACT_CATEGORY = "fragment_act_category";
	
	public static final String IMGS = "imgs";

	// 健康处方类型
	public static final String HEALTH_PRESCRIP_YYCF = "YYCF";
	/**
	 * Each prescription value is the same four letters that end the constant's name.
	 */
	public static final String HEALTH_PRESCRIP_BZZS = "BZZS";
	public static final String HEALTH_PRESCRIP_JKJY = "JKJY";
	public static final String HEALTH_PRESCRIP_SHBJ = "SHBJ";
	public static final String HEALTH_PRESCRIP_JKTX = "JKTX";
	public static final String HEALTH_PRESCRIP_JKTS = "JKTS";
	public static final String HEALTH_PRESCRIP_XLJY = "XLJY";
	public static final String HEALTH_PRESCRIP_ZYBJ = "ZYBJ";
	public static final String HEALTH_PRESCRIP_SFJY = "SFJY";
	public static final String HEALTH_PRESCRIP_ZXYJ = "ZXYJ";
	public static final String HEALTH_PRESCRIP_JCCF = "JCCF";
	public static final String HEALTH_PRESCRIP_YDCF = "YDCF";
		
	/** Dr. Consult's configs */
	public static final String  INTENT_CONSULTINFO = "consultInfo";
	/**
	 * Intent extra key used alongside INTENT_CONSULTINFO.
	 */
	public static final String INTENT_DOCTORINFO = "doctorInfo";

	// 进入医生评价界面的来源
	public static final int DOCTOR_FROM_HEALTH = 0x01;
	/**
	 * The source values run from 1 to 6 with none repeated, so a single int tells which screen
	 * opened the doctor evaluation page.
	 */
	public static final int DOCTOR_FROM_CONSULT_SINGLE = 0x02;
	public static final int DOCTOR_FROM_CONSULT_MANAGER = 0x03;
	public static final int DOCTOR_FROM_CATEGORY = 0x4;
	public static final int DOCTOR_FROM_EVAL = 0x5;
	// 从WebView进入评价界面
	public static final int DOCTOR_FROM_WEVBIEW = 0x6;

	//前台服务类型 
	//免费咨询
	public final static String CONSULT_TYPE_MFZX = "MFZX";
	//专家面诊
	public final static String CONSULT_TYPE_ZJMZ = "ZJMZ";
	//陪同就诊
	public final static String CONSULT_TYPE_JZPT = "JZPT";
	//大病
	public final static String CONSULT_TYPE_DBZX = "DBZX";
	//企业服务
	public final static String CONSULT_TYPE_QYFW = "QYFW";
	//私人医生
	public final static String CONSULT_TYPE_SRYS = "SRYS";
	//中医
	public final static String CONSULT_TYPE_ZYZX = "YZ31";
	//营养
	public final static String CONSULT_TYPE_YYZX = "YZ32";
	//报告
	public final static String CONSULT_TYPE_BGJD = "YZ33";
	//咨询服务类型
	public final static String CONSULT_TYPE = "consultType";
	
		
	//专家名医URL链接
	public static final String CONSULT_URL_ZJMZ = "vip"; 
	//陪同就诊URL链接
	public static final String CONSULT_URL_JZPT = "doc"; 
	//大病咨询URL链接
	public static final String CONSULT_URL_DBZX = "seriousDis"; 
	//电话咨询
	public static final String CONSULT_URL_PHONE = "phoneconsult"; 
	//私人医生URL链接
	public static final String CONSULT_URL_PRIDOC = "pridoc"; 
	//推荐医院排行
	public static final String CONSULT_URL_HOSPITAL_RANK = "depthosplist";
	
	
}
