package com.gc.app.jsk.constant;

/**
 * HANDLER 常量类
 * 
 */
public class HandlerConstant {
	// 定制消息基数号
	public static final int MSG_WHAT_CUSTOM_BASE = 10000;

	// =======================================登录登出==========================================
	// 退出
	public static final int MSG_WHAT_LOGOUT = -1;
	// 登录
	public static final int MSG_WHAT_LOGIN = -2;

	// =======================================首页==========================================
	// 更新到最新检测数据
	public static final int MSG_WHAT_MAIN_DETECTION_LATEAST_DATA = 100;
	// 获取首页活动列表
	public final static int MSG_WHAT_MAIN_ACTIVITY_LIST = 101;
	// 从聊天界面返回,有新数据
	public static final int MSG_WHAT_MAIN_REV_OR_UP_DATA = 102;

	// =======================================消息咨询==========================================
	// 连接null
	public static final int MSG_WHAT_CONSULT_CONNECTION_NULL = 103;
	// 登录失败
	public static final int MSG_WHAT_CONSULT_LOGIN_ERROR = 104;
	// 登录成功
	public static final int MSG_WHAT_CONSULT_LOGIN_SUCCESS = 105;
	// 加载聊天记录
	public static final int MSG_WHAT_CONSULT_LOAD_MSG_RECORD = 106;
	// 接收到消息
	public static final int MSG_WHAT_CONSULT_MSG_REV = 107;
	// 图片上传
	public final static int MSG_WHAT_CONSULT_IMAGE_UPLOAD = 108;
	// 加载医生服务主部门
	public static final int MSG_WHAT_CONSULT_MAIN_DEPARTMENT = 109;
	// 服务主部门医生列表
	public static final int MSG_WHAT_CONSULT_MAIN_DOCTORS = 110;
	// 我的咨询科室
	public static final int MSG_WHAT_MINE_CONSULTING_DEPARTMENT = 111;
	// 加载医生详情及列表
	public final static int MSG_WHAT_CONSULT_DOCTORINFO = 112;
	// 生成服务主部门医生—>订单号
	public static final int MSG_WHAT_CONSULT_ORDER_NO = 113;
	// 服务主部门头部
	public final static int MSG_WHAT_CONSULT_MAIN_DEPARTMENT_HEAD = 113;
	// 主部门及子部门医生--->订单号
	public final static int MSG_WHAT_CONSULT_ORDER_BUILD = 114;
	// 获取医生评价信息
	public final static int MSG_WHAT_CONSULT_ORDER_EVAL = 115;
	// 加载医生开始咨询页面内容
	public static final int MSG_WHAT_CONSULT_STARTCONSULT = 116;
	// 加载(大病咨询，陪同就诊，免费咨询，专家名医)订单信息
	public static final int MSG_WHAT_CONSULT_ORDER_INFO = 1116;
	// 加载(大病咨询，陪同就诊，免费咨询，专家名医)--续服务---订单号
	public static final int MSG_WHAT_CONSULT_ANOTHER_ORDER_BUILD = 1117;
	// 加载(大病咨询，陪同就诊，免费咨询，专家名医)开始服务
	public static final int MSG_WHAT_CONSULT_START_CONSULT = 1118;
	// 加载(大病咨询，陪同就诊，免费咨询，专家名医)结束服务
	public static final int MSG_WHAT_CONSULT_END_CONSULT = 1119;
	// 加载医生服务模块 FAQ 版 内容
	public static final int MSG_WHAT_CONSULT_FAQ = 1120;

	// =======================================其他===============================================
	// share
	public static final int MSG_WHAT_SHARE = 1655;
	// 监控
	public final static int MSG_WHAT_MONITOR = 1000;

}
