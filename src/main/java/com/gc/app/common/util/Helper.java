/*
 * Static helpers for the app version, foreground checks and several system toggles. Every read of
 * a flag returns a boxed Boolean that is null when the value cannot be read, and every write
 * returns false on any exception. Touch feedback, touch sounds and older airplane-mode calls share
 * getSystemFlag and putSystemFlag. Mobile data goes through TelephonyManager, and airplane mode on
 * API 17 and later uses Settings.Global.
 */
package com.gc.app.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 应用及系统设置相关的工具
 */
public class Helper {

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			// Any failure, including a missing package, gives an empty string instead of null.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 当前任务栈顶的 Activity 类名, 取不到时为 null
	 */
	public static String getTopActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one task is requested, the one at the top of the stack.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/**
	 * 应用是否在前台运行
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// The first process whose name equals the package name decides the answer. Processes
			// with a suffixed name never match.
			if (p.processName.equals(context.getPackageName())) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 触摸反馈 (震动) 是否打开, 取不到时为 null
	 */
	public static Boolean isHapticFeedbackEnabled(Activity activity) {
		return getSystemFlag(activity, Settings.System.HAPTIC_FEEDBACK_ENABLED);
	}

	public static boolean setHapticFeedbackEnabled(Activity activity, boolean enabled) {
		return putSystemFlag(activity, Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled);
	}

	/**
	 * 触摸提示音是否打开, 取不到时为 null
	 */
	public static Boolean isSoundEffectsEnabled(Activity activity) {
		return getSystemFlag(activity, Settings.System.SOUND_EFFECTS_ENABLED);
	}

	public static boolean setSoundEffectsEnabled(Activity activity, boolean enabled) {
		return putSystemFlag(activity, Settings.System.SOUND_EFFECTS_ENABLED, enabled);
	}

	/**
	 * 移动数据是否打开, 取不到时为 null
	 */
	public static Boolean getMobileDataEnabled(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, for example a missing permission or an API level without this method,
			// turns into null.
			return tm.isDataEnabled();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 打开/关闭移动数据 (需要系统权限, 没有权限时返回 false)
	 */
	public static boolean setMobileDataEnabled(Activity activity, boolean enabled) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// True only means the call returned without throwing.
			tm.setDataEnabled(enabled);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 飞行模式是否打开, 取不到时为 null
	 */
	public static Boolean isAirplaneModeOn(Activity activity) {
		// Below API 17 the value is stored in Settings.System. From API 17 onward it is read from
		// Settings.Global.
		if (Build.VERSION.SDK_INT < 17) {
			return getSystemFlag(activity, Settings.System.AIRPLANE_MODE_ON);
		}
		try {
			// getInt without a default throws when the setting is absent, and that case yields
			// null.
			return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 0;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 打开/关闭飞行模式 (需要系统权限, 没有权限时返回 false)
	 */
	public static boolean setAirplaneModeOn(Activity activity, boolean on) {
		if (Build.VERSION.SDK_INT < 17) {
			return putSystemFlag(activity, Settings.System.AIRPLANE_MODE_ON, on);
		}
		try {
			// Returns the putInt result, or false when the call throws.
			return Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any non-zero stored value counts as on. A missing setting or a refused read yields null, so
	 * callers can tell "unknown" apart from false.
	 */
	private static Boolean getSystemFlag(Activity activity, String name) {
		try {
			return Settings.System.getInt(activity.getContentResolver(), name) != 0;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores 1 or 0. Any exception, such as lacking permission to write settings, is reported as
	 * false.
	 */
	private static boolean putSystemFlag(Activity activity, String name, boolean on) {
		try {
			ContentResolver cr = activity.getContentResolver();
			return Settings.System.putInt(cr, name, on ? 1 : 0);
		} catch (Exception e) {
			return false;
		}
	}
}
