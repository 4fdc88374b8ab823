// Stand-in for the Umeng social SDK's logger: writes to the Android log.
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
