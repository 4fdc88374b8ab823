/*
 * Static access to the app's default SharedPreferences, created lazily from the application
 * context, plus a device identifier and a test-device check. Typed get and put methods read and
 * write single keys, and each put commits synchronously. Enums are stored as their constant name
 * under the enum class name and cached in mEnums, so getEnum reads storage at most once per class
 * while the cached value is non-null. The device id and the test-device flag are computed once and
 * kept in static fields.
 */
package com.gc.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.gc.app.common.app.ApplicationBase;
import com.gc.app.jsk.http.JskRequestURL;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PrefUtility 
{
    /**
     * Created on the first getPref call; every accessor goes through getPref, so callers never
     * pass a Context.
     */
    private static SharedPreferences mPref;
    private static String deviceId;
    /**
     * Ids that isTestDevice(String) treats as test devices, matched exactly and case-sensitively.
     */
    private static String[] deviceIds = { "354963054326955", "862845021852871",
            "00000000-5ac8-fc8d-4cc3-962d0033c587",
            "ffffffff-b588-0cd1-ffff-ffffb12a7939",
            "00000000-582e-8c83-ffff-ffffb12a7939",
            "ffffffff-a7af-71df-0033-c5870033c587",
            "00000000-2e56-36d7-ffff-ffffb12a7939" };
    
    /**
     * Cache keyed by enum class name, filled by getEnum and putEnum.
     */
    private static Map<String, Enum<?>> mEnums = new HashMap<String, Enum<?>>();
    private static Boolean testDevice = null; // 是否测试设备
    public static void clearEnum(Class<?> cls)
    {
        // Storing a null string makes SharedPreferences remove the key; mEnums is not touched, so
        // getEnum keeps returning a cached value until putEnum replaces it.
        put(cls.getName(), (String)null);
    }
    
    public static boolean contains(String key)
    {
        return getPref().contains(key);
    }

    public static int get(String key, int defVal)
    {
        return getPref().getInt(key, defVal);
    }

    public static String get(String key, String defVal)
    {
        return getPref().getString(key, defVal);
    }
    
    public static boolean getBoolean(String key, boolean defVal)
    {
        return getPref().getBoolean(key, defVal);
    }

    public static String getDeviceId()
    {
        if (deviceId == null)
        {
            Context context = ApplicationBase.getContext();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // String.valueOf turns a null id into the text "null", so a missing id takes the
            // fallback below instead of throwing here.
            String deviceId_str = String.valueOf(tm.getDeviceId());
            String simSerialNumber = String.valueOf(tm.getSimSerialNumber());
            String serial = android.os.Build.SERIAL;

            try
            {
                // The telephony id is kept only if it parses as a number, as an all-digit id does;
                // anything else, including "null", falls through to the UUID.
                Double.parseDouble(deviceId_str);
                deviceId = deviceId_str;
            }
            catch (Exception e)
            {
                final String androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The UUID comes from hash codes: the ANDROID_ID hash fills the high 64 bits, and
                // the telephony id hash shifted left by 32 combined with the serial hash fills the
                // low 64 bits, so the same inputs always give the same id.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) deviceId_str.hashCode() << 32)
                                | serial.hashCode());
                deviceId = deviceUuid.toString();
            }

            System.err.println("device:" + deviceId + "(" + deviceId_str + "/"
                    + serial + "/" + simSerialNumber + ")");

            Log.w("DEV", "device:" + deviceId + "(" + deviceId_str + "/"
                    + serial + "/" + simSerialNumber + ")");
        }

        return deviceId;
    }
    
    public static<T extends Enum<T>> T getEnum(Class<T> cls, T def)
    {
        String key = cls.getName();
        
        @SuppressWarnings("unchecked")
        T cache = (T)mEnums.get(key);
        
        // cache is also null when nothing is stored and def is null, in which case storage is read
        // again on the next call.
        if(cache == null)
        {
            cache = getPrefEnum(cls,def);
            mEnums.put(key, cache);
        }
        
        return cache;
    }
    
    public static<T extends Enum<T>> void putEnum(Enum<T> enu)
    {
        String key = enu.getClass().getName();
        // Storage and cache are written together, so the next getEnum returns this constant
        // without a read.
        put(key, enu.name());
        mEnums.put(key, enu);
    }
    
    private static<T extends Enum<T>> T getPrefEnum(Class<T> cls,T def)
    {
        String key = cls.getName();
        String v = get(key, null);

        T enu = null;
        
        if (v != null)
        {
            try
            {
                // Example: a stored "FOO" with no such constant throws IllegalArgumentException;
                // the stale key is removed, the error reported, and def returned.
                enu = Enum.valueOf(cls, v);
            }
            catch (Exception e)
            {
                clearEnum(cls);
                AQUtility.report(e);
            }
        }

        if (enu == null)
            enu = def;

        return enu;
    }

    public static long getLong(String key, long defVal)
    {
        return getPref().getLong(key, defVal);
    }

    public static SharedPreferences getPref()
    {
        if (mPref == null)
        {
            mPref = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getContext());
        }

        return mPref;
    }

    public static boolean isEmulator()
    {
        return "sdk".equals(Build.PRODUCT);
    }

    /**
     * 是否测试设备
     */
    public static boolean isTestDevice()
    {
        if(testDevice == null)
        {
            // Computed once; the emulator check comes first, so getDeviceId is only called when it
            // fails.
            testDevice = isEmulator() || isTestDevice(getDeviceId());
        }
        
        // The server type is checked on every call, so a "DEV" server makes this true even on a
        // device cached as non-test.
        return testDevice || JskRequestURL.getInstance().getServerType().equals("DEV");
    }
    
    public static boolean isTestDevice(String deviceId)
    {
        boolean check = false;

        for (int i = 0; i < deviceIds.length; i++)
        {
            if (deviceIds[i].equals(deviceId))
            {
                check = true;
                break;
            }
        }

        return check;
    }

    public static void put(String key, int val)
    {
        SharedPreferences.Editor editor = getPref().edit();
        editor.putInt(key, val);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public static void put(String key, boolean val)
    {
        SharedPreferences.Editor editor = getPref().edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void put(String key, Long val)
    {
        SharedPreferences.Editor editor = getPref().edit();
        // val is unboxed, so a null Long throws NullPointerException.
        editor.putLong(key, val);
        editor.commit();
    }

    public static void put(String key, String val)
    {
        SharedPreferences.Editor editor = getPref().edit();
        editor.putString(key, val);
        editor.commit();
    }
}
