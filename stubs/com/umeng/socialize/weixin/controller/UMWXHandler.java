// Stand-in for the Umeng WeChat handler: WeChat is not on this machine, so adding it to the SDK changes nothing;
// shares and sign-in are answered by UMSocialService.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
