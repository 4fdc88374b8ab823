/*
 * Builds the "?ts=...&sign=..." query suffix that signs a request with the current time in
 * seconds, HttpRequest.sid and an access token, optionally over a body. The constructor passes
 * itself to the inherited setInstance.
 */
package com.gc.app.jsk.http;

import com.gc.app.jsk.util.MD5Util;

import java.util.Map;

import org.json.JSONObject;

public class JskRequestURL extends RequestURL{

	public JskRequestURL() {
		setInstance(this);
	}

	/**
	 * ts,sign 签名
	 * @param jskMsg
	 * @return
	 */
	public static String getRequestSign(Map<String, Object> jskMsg,
			String access_token) {
		byte[] data = null;
		if (jskMsg != null) {
			JSONObject json = new JSONObject(jskMsg);
			try {
				// JSON text as UTF-8 bytes, falling back to the platform charset if that fails; a
				// null map leaves data null.
				data = json.toString().getBytes("utf-8");
			} catch (Exception e) {
				data = json.toString().getBytes();
			}
		}
		return getRequestSign(data, access_token);
	}
	
	/**
	 * ts,sign 签名
	 * @param data
	 * @return
	 */
	public static String getRequestSign(byte[] data, String access_token) {
		long ts = System.currentTimeMillis() / 1000;
		String ts_str = String.valueOf(ts);
		String sign = "";
		try {
			String sid = HttpRequest.sid;
			// Only null or zero-length data is signed as null, so an empty map still signs its
			// two-byte "{}".
			if (data != null && data.length > 0) {
				sign = MD5Util.getSignature(new String[] { sid, ts_str,
						access_token }, data);
			} else {
				sign = MD5Util.getSignature(new String[] { sid, ts_str,
						access_token }, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If signing throws, sign stays "", e.g. ts 1234 gives "?ts=1234&sign=".
		return "?ts=" + ts + "&sign=" + sign;
	}

}
