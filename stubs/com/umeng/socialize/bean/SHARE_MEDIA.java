// Stand-in for the Umeng social SDK: the platforms the app names; each with the label the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈"),
	SINA("新浪微博"),
	TENCENT("腾讯微博"),
	QQ("QQ"),
	QZONE("QQ空间");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
