/*
 * Message type strings that ChatMessage.getMsgType() is compared with; MyConsultAdapter turns
 * text, picture and voice into list previews, while its other types are compared as inline
 * literals.
 */
package com.gc.app.jsk.constant;

/**
 * 
 * IM 发送消息类型
 * 
 */
public class ImConstant {
	// ---------------------------------消息类型----------------------------------
	// 用户登录Im成功(用户注册成功)
	public final static String IM_MESSAGE_TYPE_ISREQPUBRECORD = "isReqPubRecord";
	// 转诊服务---更换原订单（新的订单号），进入新的服务界面
	public static final String IM_MESSAGE_TYPE_TRANSFER = "transfer";
	//通知服务评论
	public final static String IM_MESSAGE_TYPE_EVAL = "eval";
	// 普通消息------------------
	public final static String IM_MESSAGE_TYPE_TEXT = "text";// 文字消息
	public final static String IM_MESSAGE_TYPE_PICTURE = "picture";// 图片
	public final static String IM_MESSAGE_TYPE_VOICE = "voice";// 语音消息
	public final static String IM_MESSAGE_TYPE_TIP = "tip";// 开门语消息
}
