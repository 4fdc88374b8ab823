// Stand-in for the Baidu map SDK: initialisation, which MapView requires (no key check, nothing leaves this machine).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static boolean isInitialized() {
		return appContext != null;
	}
}
