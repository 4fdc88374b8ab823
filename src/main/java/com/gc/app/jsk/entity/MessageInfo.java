/*
 * Serializable message record whose id, category, type, title, title picture, content, link, read
 * flag, source, object key, creation date and TS are all strings, with plain accessors and no
 * validation. Per the field note, the meaning of MsgResource depends on MsgCate, yet nothing here
 * ties the two together.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 *消息管理
 *
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = -5124723606934690678L;

	private String MsgID;
	
	private String MsgCate;
	
	/**
	 * 文本：MsgType：T
     * 图片：MsgType：P
	 */
	private String  MsgType;
	
	private String  MsgTitle;
	
	private String  MsgTitlePic;
	
	private String  MsgContent;
	
	private String  MsgUrl;
	
	/**
	 * Read flag kept as a string, so callers compare text rather than a boolean.
	 */
	private String   IsRead;
	
	/**
	 * AutoInfo：自动播报。当MsgCate=‘AutoInfo’时，值为：InsAssist 、FamilyTree、FamilyMemberAmnt、PlanSpan
	 * Assignment：订单。当MsgCate=‘Assignment’时，值为InboundServProdID
	 * SysMessage：社区信息。当MsgCate=‘SysMessage’时；系统短信（InboundServProdID=’0’）；社区活动（InboundServProdID=’-1’）；康健知识（InboundServProdID=’-2’）
	 * OnlineService：在线问诊。当MsgCate=‘OnlineService’时，值为：
	 * MemberService：会员提醒。当MsgCate=‘MemberService’时，值为：
	 */
	private String   MsgResource;
	
	private String   ObjectKey;
	
	private String   CreateDate;
	
	/**
	 * Opaque string; nothing in this class parses or orders it.
	 */
	private String   TS;

	public String getMsgID() {
		return MsgID;
	}

	public void setMsgID(String msgID) {
		MsgID = msgID;
	}

	public String getMsgCate() {
		return MsgCate;
	}

	public void setMsgCate(String msgCate) {
		MsgCate = msgCate;
	}

	/**
	 * Returns the raw code; the setter accepts any value, not only the two listed on the field.
	 */
	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}

	public String getMsgTitle() {
		return MsgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		MsgTitle = msgTitle;
	}

	public String getMsgTitlePic() {
		return MsgTitlePic;
	}

	public void setMsgTitlePic(String msgTitlePic) {
		MsgTitlePic = msgTitlePic;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public String getMsgUrl() {
		return MsgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		MsgUrl = msgUrl;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}

	/**
	 * Read it together with getMsgCate, since the same string means different things in each
	 * category.
	 */
	public String getMsgResource() {
		return MsgResource;
	}

	public void setMsgResource(String msgResource) {
		MsgResource = msgResource;
	}

	public String getObjectKey() {
		return ObjectKey;
	}

	public void setObjectKey(String objectKey) {
		ObjectKey = objectKey;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getTS() {
		return TS;
	}

	public void setTS(String tS) {
		TS = tS;
	}

	
	
}
