package com.gc.app.jsk.util;

import java.security.MessageDigest;

/**
 * MD5 签名/摘要
 */
public class MD5Util {

	/**
	 * 请求签名: 依次对各个键 (sid, ts, token) 和请求体 (可为 null) 做 MD5, 返回十六进制串
	 */
	public static String getSignature(String[] keys, byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (String key : keys) {
			if (key != null) {
				md.update(key.getBytes("UTF-8"));
			}
		}
		if (data != null) {
			md.update(data);
		}
		return SecurityUtil.toHexString(md.digest());
	}

	/**
	 * 字符串的 MD5 摘要 (十六进制)
	 */
	public static String digest(String s) throws Exception {
		return SecurityUtil.getMD5Digest(s);
	}
}
