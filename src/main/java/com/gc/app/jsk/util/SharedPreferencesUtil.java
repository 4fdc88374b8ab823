/*
 * Wraps one app-wide SharedPreferences file, "default_settings", behind a lazily created singleton
 * with typed getters and putters. Every put writes through a single shared Editor and commits
 * immediately. Every get falls back to 0, false or "" when the key is absent. The public static
 * strings are key and file names used with it.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static String DEFAULT_PREFERENCE_NAME = "default_settings";
    public static String DEFAULT_DETECTION_TYPE = "default_detection_type";
    public static String IS_NEW_REGISTER = "is_new_register";
    public static String DETECT_TYPE = "detect_type";

    public static String TAB_HTML_VERSION = "tab_html_version";
    public static String ACTIVITY_VERSION = "activity_version";

    public static String ACTIVITY_READ="activity_read";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static SharedPreferencesUtil myInstance = null;

    /**
     * Only the application context of the first caller is kept, so the singleton never holds an
     * Activity. Later calls ignore their argument.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (myInstance == null) {
            myInstance = new SharedPreferencesUtil(context);
        }
        return myInstance;
    }

    private SharedPreferencesUtil(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(
                DEFAULT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // This one editor is created here and reused by every put method.
        editor = sharedPreferences.edit();
    }

    /**
     * 获取
     *
     * @param preferenceName
     * @param key
     * @return
     */
    public int getInt(String preferenceName, String key) {
        int result = 0;
        if (sharedPreferences != null) {
            // A missing key reads as 0, so a stored 0 and an absent value look the same.
            result = sharedPreferences.getInt(key, 0);
        }
        return result;
    }

    public void putInt(String key, int value) {
        try {
            // A null key skips the write, but commit still runs, which flushes any edits already
            // pending on the shared editor.
            if (key != null) {
                editor.putInt(key, value);
            }
            // commit writes synchronously on the calling thread, and its returned success flag is
            // not checked here.
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public long getLong(String preferenceName, String key) {
        long result = 0;
        if (sharedPreferences != null) {
            result = sharedPreferences.getLong(key, 0);
        }

        return result;
    }

    public void putLong(String key, long value) {
        try {
            if (key != null) {
                editor.putLong(key, value);
            }
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false.
        boolean result = false;
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(key, false);
        }
        return result;
    }

    public void putBoolean(String key, boolean value) {
        try {
            if (key != null) {
                editor.putBoolean(key, value);
            }
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 获取
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        String result = "";
        if (sharedPreferences != null) {
            // A missing key gives "", never null.
            result = sharedPreferences.getString(key, "");
        }
        return result;
    }

    public void putString(String key, String value) {
        try {
            if (key != null) {
                editor.putString(key, value);
            }
            editor.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
