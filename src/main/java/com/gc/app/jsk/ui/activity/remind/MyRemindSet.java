/*
 * Thin static wrapper that hands a Context, an alias string and a tag set straight to
 * JPushInterface.setAliasAndTags.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

public class MyRemindSet {
	
	public static void setJPushAliasAndTags(Context context, String string, Set<String> tagsSet){
		JPushInterface.setAliasAndTags(context, string, tagsSet);
	}

}
