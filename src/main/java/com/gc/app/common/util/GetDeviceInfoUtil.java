/*
 * Builds a JSON description of the device and app from the device id, Android version, SDK level,
 * brand, model and app version name. getDeviceInfo2 reuses the same text with the outer braces
 * removed.
 */
package com.gc.app.common.util;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备信息 (随登录、版本检查提交给服务器)
 */
public class GetDeviceInfoUtil {

	/**
	 * 设备信息的 JSON 文本
	 */
	public static String getDeviceInfo(Context context) {
		// A LinkedHashMap keeps the keys in insertion order, so the JSON always lists deviceId
		// first and appVersion last.
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("deviceId", PrefUtility.getDeviceId());
		info.put("os", "android");
		info.put("osVersion", Build.VERSION.RELEASE);
		info.put("sdk", Build.VERSION.SDK_INT);
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("appVersion", Helper.getVersionName(context));
		return new JSONObject(info).toString();
	}

	/**
	 * 设备信息的 JSON 内容 (不带外层大括号)
	 */
	public static String getDeviceInfo2(Context context) {
		String json = getDeviceInfo(context);
		// Drops the first and last characters, the braces, so the pairs can be spliced into
		// another JSON object.
		return json.substring(1, json.length() - 1);
	}
}
