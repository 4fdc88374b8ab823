// Stand-in for the JPush SDK: no push service here; init, resume and pause are only logged (in debug mode), and
// the alias and tags set are kept in memory (getAlias, getTags).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean debugMode;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d("JPushInterface", msg);
		}
	}

	/** null leaves the alias or the tags as they are. */
	public static synchronized void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		}
	}

	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Set<String> getTags() {
		return tags;
	}
}
