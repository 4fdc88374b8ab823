package com.gc.app.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The app's own JSKApplication on a phone as a user has it: the phone has an IMEI and an Android ID, and
 * READ_PHONE_STATE is granted at install (the manifest targets API 22). Robolectric's device has neither id
 * until it is given one, so they are set before the application starts (robolectric.properties).
 */
public class PhoneJSKApplication extends JSKApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		super.onCreate();
	}
}
