/*
 * Keeps a static list of the activities in one flow so that finishAll can close them together.
 */
package com.gc.app.jsk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组流程中的 Activity (如保险测算), 流程结束时一起关闭
 */
public class ActivityCollections {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// Drops finishing activities first, walking backward so that remove(i) shifts only entries
		// already checked; the activity is then added without duplicates.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭集合中的所有 Activity 并清空集合
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
