// Replacement for the app-bundled pull-to-refresh helper RefreshTime: the last refresh time, kept in preferences.
package com.pulltorefresh;

import android.content.Context;

public class RefreshTime {

	private static final String PREFS = "refresh_time";
	private static final String KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
	}
}
