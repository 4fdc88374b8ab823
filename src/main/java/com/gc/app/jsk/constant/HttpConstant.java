/*
 * Result codes and server settings for network calls: positive codes report the outcome the server
 * returned, negative ones mark failures detected on the client, such as a timeout or no network,
 * and the 200 to 500 values mirror standard HTTP status codes.
 */
package com.gc.app.jsk.constant;

public class HttpConstant {
	// 成功
	public static final int RET_OK = 1;
	// 未登录
	public static final int REQUEST_ID_ERROR_NOT_LOGIN = 2;
	public static final int REQUEST_ID_ERROR_ILLEGAL = 3;
	// 下面是错误状态
	public static final int TIMEOUT = -1; // 连接超时, 没有返回码
	public static final int ERROR = -2; // 操作失败, 表示服务器正确返回操作失败
	public static final int NONET = -3; // 没有网络, 没有返回码, 为了与超时区分
	public static final int DATAERROR = -4; // 数据错误(可能解析出错)
	public static final int KICKOFF = -5; // 远程踢出除了重新登录，没有其他的方法
	public static final int LOGIN_ALREADY_OTHER = -6;
	// Http状态信息结果返回码
	public static final int HTTP_STATUS_RET_OK = 200;
	public static final int HTTP_STATUS_RET_CREATED = 201;
	public static final int HTTP_STATUS_RET_NO_CONTENT = 204;
	public static final int HTTP_STATUS_RET_INVALID_REQUEST = 400;
	public static final int HTTP_STATUS_RET_UNAUTHORIZED = 401;
	public static final int HTTP_STATUS_RET_FORBIDDEN = 403;
	public static final int HTTP_STATUS_RET_NOT_FOUND = 404;
	public static final int HTTP_STATUS_RET_NOT_ACCEPTABLE = 406;
	public static final int HTTP_STATUS_RET_GONE = 410;
	public static final int HTTP_STATUS_RET_UNPROCESABLE_ENTITY = 422;
	public static final int HTTP_STATUS_RET_INTERNAL_SERVER_ERROR = 500;

	// IM相关
	public static String URL_SERVER_IM = "192.168.1.228"; // 测试环境IP
	public static final String URL_SERVER_IM_DOMAIN = "app.example";
	public static final int URL_SERVER_IM_SEVR_PORT = 9090;
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int URL_SERVER_IM_PORT = 5222;
	// 正式环境
	public static final String URL_SERVER_PROD = "http://cloud.app.example/app_interface";

	public static final String URL_SERVER_EVALUATION = "";
	public static final String URL_SERVER_EVALUATE_SELF = "";

}
