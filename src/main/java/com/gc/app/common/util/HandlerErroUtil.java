/*
 * Treats any AjaxStatus code other than 200 as a failure, optionally shows a short toast, and
 * returns true on failure.
 */
package com.gc.app.common.util;

import android.content.Context;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

/**
 * 请求状态处理
 */
public class HandlerErroUtil {

	/**
	 * 判断请求是否出错 (网络错误或 HTTP 状态码不是 200)
	 * 
	 * @return true 出错
	 */
	public static boolean handlerStatus(Context context, AjaxStatus status, boolean isShowToast) {
		int code = status.getCode();
		if (code == 200) {
			return false;
		}
		if (isShowToast) {
			// A negative code gets the network-error text; any other non-200 code gets the
			// server-error text with the code appended.
			Toast.makeText(context, code < 0 ? "网络连接错误" : "服务器错误(" + code + ")",
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
