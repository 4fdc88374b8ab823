package com.gc.app.common.util;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

	/**
	 * 编码为分行 (每行 76 个字符) 的 Base64 文本
	 */
	public static byte[] encodeLines(byte[] in) {
		// DEFAULT inserts line breaks, unlike the NO_WRAP used in BitmapUtil.getImageStr.
		return Base64.encode(in, Base64.DEFAULT);
	}
}
