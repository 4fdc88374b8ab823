/*
 * Action strings and one key for broadcast Intents; a sender and its receivers meet only when both
 * use the same constant, so changing a value here moves every pairing at once.
 */
package com.gc.app.jsk.constant;

/**
 * 广播常量类
 * 
 */
public class BroadcastConstant {
	/**
	 * Differs in both name and value from ACTION_RECONNECT_STATE, so the two are not
	 * interchangeable.
	 */
	public static final String RECONNECT_STATE = "reconnect_state";

	public static final String ACTION_NEW_MESSAGE = "jsk_message";
	public static final String ACTION_MESSAGE_FAILED = "jsk_message_failed";
	public static final String ACTION_MESSAGE_CALLBACK = "jsk_message_callback";
	public static final String ACTION_READ_MESSAGE = "jsk_read_message";
	public static final String ACTION_XMPP_CONNECTION_CHANGED = "xmpp_connection_changed";
	public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
	public static final String ACTION_RECONNECT_STATE_SUCCESS = "action_reconnect_state_success";
	public static final String ACTION_PRIDOCTAB_REFRESH = "pridoctab_refresh";

	/**
	 * These three carry a dotted prefix while the others are bare words; receivers must match the
	 * full string.
	 */
	public static final String BROADCASE_TAB_SWITCH = "com.gc.jsk.tab.switch";
	public static final String BROIDCAST_SIGNUP = "com.gc.jsk.signup";
	public static final String BROADCASE_CHANGE_CONSULT_COUNT = "consultDoctor_change_consultCount";
	//消息提醒
	public static final String BROADCASE_REMIND_NOREAD_COUNT = "myRemind_NoRead_Count";
	//首页头像改变
	public static final String BROADCASE_CHANGE_HEAD="change_head_img";
	//需要评价页面
	public static final String BROADCASE_CONSULT_NEED_VIEW_FINISH="consult_need_view_finish";
	//取消弹出会话评价界面
	public static final String BROADCASE_CONSULT_VIEW_FINISH="consult_view_finish";
	//消息咨询评价
	public static final String BROADCASE_CONSULT_OVER = "consult_over";
}
