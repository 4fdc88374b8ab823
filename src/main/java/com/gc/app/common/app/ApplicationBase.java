/*
 * Sets up process-wide state at launch: AQuery gets this application as its context, then debug
 * mode, a cache directory and network and bitmap limits are applied. A static network flag is
 * seeded once and then refreshed by a receiver on each connectivity broadcast, and the telephony
 * device ID is kept in IMEI. getBaseDir lazily creates and caches an app directory on external
 * storage.
 */
package com.gc.app.common.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.PrefUtility;
import com.gc.app.hc.device.bluetooth.BTHelper;
import com.gc.app.jsk.db.DBManager;

import java.io.File;

public class ApplicationBase extends Application
{
	private static final String CRASH_FOLDER = "crash";
	private static final String CATCHE_DIR_PATH = "cache/aquery";

	private static String baseDir = null;

	public static String IMEI;


	@Override
	public void onCreate()
	{
		// This must come first: getContext reads the context back from AQUtility, and
		// configCacheDir reaches it through getBaseDir.
		AQUtility.setContext(this);
		Context context = getApplicationContext();
		configDebug();
		configCacheDir();
		configLimits();
		super.onCreate();
		netWorkFlag = NetWorkUtil.isNetworkAvailable(context);
		BroadcastReceiver netWorkStatusChangeReceiver = new NetWorkStatusChangeReceiver();
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkStatusChangeReceiver, intentFilter);
		TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEI=telephonyManager.getDeviceId();
	}

	public static boolean hasSDcard()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static Context getContext()
	{
		return AQUtility.getContext();
	}

	public static String getBaseDir()
	{
		// Only a successful result is cached; without a mounted card an empty string is returned
		// uncached, so a later call tries again.
		if(baseDir == null) {
			if(hasSDcard() == false) {
				return "";
			}

			File dir = Environment.getExternalStorageDirectory();

			File gcDir = new File(dir, "/gc/"+getContext().getPackageName());
			if(!gcDir.exists()) {
				gcDir.mkdirs();
			}
			// The trailing slash lets callers append names directly, as getCrashFolder does with
			// "crash".
			baseDir = gcDir.getAbsolutePath() + "/";
		}
		return baseDir;
	}

	protected void configCacheDir()
	{
		if(hasSDcard()) {
			AQUtility.setCacheDir(new File(getBaseDir(), CATCHE_DIR_PATH));
		}
		else {
			AQUtility.setCacheDir(null);
		}
	}

	protected void configDebug()
	{
		if(PrefUtility.isTestDevice()) {
			AQUtility.setDebug(true);
		}
	}

	protected void configLimits()
	{
		//general network threads
		AjaxCallback.setNetworkLimit(8);
		int iconCacheLimit=200;
		int cacheLimit=200;

		int pixelLimit=160000;
		int maxPixelLimit=2000000;
		BitmapAjaxCallback.setIconCacheLimit(iconCacheLimit);
		BitmapAjaxCallback.setCacheLimit(cacheLimit);
		BitmapAjaxCallback.setPixelLimit(pixelLimit);
		BitmapAjaxCallback.setMaxPixelLimit(maxPixelLimit);
	}



	public String getCrashFolder()
	{
		// With no card the base is empty, so this yields the relative name "crash".
		return getBaseDir() + CRASH_FOLDER;
	}

	@Override
	public void onLowMemory()
	{
		clearAllData();
		super.onLowMemory();
	}

	public void exit()
	{
		// One try covers both steps, so a failure in clearAllData also skips BTHelper.exit; the
		// error is only logged.
		try
		{
			clearAllData();
			BTHelper.exit();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Error when exit app", e);
		}
	}

	public void clearAllData()
	{
		BitmapAjaxCallback.clearCache();
		DBManager.disconnect();
	}

	public class NetWorkStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Writes the outer class's static flag, which isNetworkAvailable returns without
			// querying the system.
			netWorkFlag = NetWorkUtil.isNetworkAvailable(getApplicationContext());
		}
	}
	public static boolean isNetworkAvailable() {
		return netWorkFlag;
	}
	private static boolean netWorkFlag = false;
}
