/*
 * Wraps the private "config" SharedPreferences file and an in-memory Properties map behind one
 * lazily created singleton. Login state flows through saveUserInfo, which stores the user as JSON
 * and mirrors its sid into HttpRequest.sid. getUserInfo later reloads that JSON into a cached
 * UserInfo. Most other members read or write single flags (first login, gesture lock, guide, tip
 * view, per-product shake) with commit(), so each write reaches disk before the call returns.
 * Static helpers read per-page flags from separate preference files named by their key.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.HttpRequest;
import com.google.gson.Gson;

import java.util.Properties;

/**
 * @brief 本地化配置管理类
 */
public class LocalSetting {
    private SharedPreferences pref;
    private DESedeEncryptor cryptor = null;
    /**
     * Kept only in memory and never written to preferences; clearAllInfo empties it.
     */
    private Properties props = new Properties();
    /**
     * Cache of the logged-in user; getSid, isSessionTimeout and getAccessToken read only this
     * field and never load it from preferences.
     */
    private UserInfo userInfo = null;
    
    private static LocalSetting myInstance = null;
    
    private static final String USERINFO = "userInfo";
    private static final String ACCOUNT = "account";
    private static final String PWD = "pwd";

    /**
     * 记录是否是第一次登陆
     */
    public static final String ISFIRST = "isFirst";

    public static final String TOKEN = "token";

    public static final String HEAD = "head";
    /**
     * 记录服务器类型,正式/测试
     */
    public static final String SERVER_TYPE = "server";
    
    /**
     * 服务器sid
     */
    public static final String SID = "sid";
    /**
     * 是否开启手势密码
     */
    public static final String ISLOCK = "isLock";
    
    public static final String ISSETLOCK = "isSetLock";

    private String PID = "";

    private Gson gson = null;

    private LocalSetting(Context context) {
        // Assigning here lets both getInstance and init see the instance even before the
        // constructor returns.
        myInstance = this;

        this.pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static LocalSetting getInstance() {
        if (myInstance == null) {
            // Falls back to the application context when init has not run first.
            myInstance = new LocalSetting(ApplicationBase.getContext());
        }
        return myInstance;
    }

    public static LocalSetting init(Context context) {
        if (myInstance == null)
            myInstance = new LocalSetting(context);
        else if (context != null)
            myInstance.pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        return myInstance;
    }

    public String get(String id) {
        return props.getProperty(id);
    }

    public String get(String id, String defaultVal) {
        return props.getProperty(id, defaultVal);
    }

    public void set(String id, String value) {
        if (value == null) {
            props.remove(id);
        } else {
            props.setProperty(id, value);
        }
    }

    /**
     * 清除所有信息
     */
    public void clearAllInfo() {
        // Leaves the first-login, guide, tip-view, shake and PID keys untouched.
        clearUserAccount();
        clearUserInfo();
        clearSetIsLock();
        clearIsLock();
        
        props.clear();
    }
    
    /**
     * 清除第一次登录的标记
     */
    public void clearIsFirst() {
        pref.edit().remove(ISFIRST).commit();
    }
    
    /**
     * APP进入到后台，若下次登录需要手势密码，立即锁定APP
     */
    public void clearIsLock() {
        pref.edit().remove(ISLOCK).commit();
    }
    
    /**
     * 清空手势密码
     */
    public void clearSetIsLock() {
        pref.edit().remove(ISSETLOCK).commit();
    }

    /**
     * 登出时清除原有帐号信息
     */
    public void clearUserAccount() {
        pref.edit().remove(ACCOUNT).commit();
        pref.edit().remove(PWD).commit();
        // The server type is cleared together with the credentials.
        pref.edit().remove(SERVER_TYPE).commit();
    }

    /**
     * 登出时清除原有用户信息
     */
    public void clearUserInfo() {
        this.userInfo = null;
        this.cryptor = null;
        pref.edit().remove(USERINFO).commit();
    }
    
    /**
     * isFirst: 是否是第一次登陆 
     */
    public boolean getIsFirst() {
        return pref.getBoolean(ISFIRST, true);
    }
    
    /**
     * 获取app是否需要解锁密码
     */
    public boolean getIsLock() {
        return pref.getBoolean(ISLOCK, false);
    }
    
    /**
     * 获取是否已设置手势密码
     */
    public boolean getSetIsLock() {
        return pref.getBoolean(ISSETLOCK, false);
    }

    /**
     * 记录的上次的登录名
     */
    public String getUserAccount() {
        return this.pref.getString(ACCOUNT, "");
    }
    
    /**
     * 记录上次的登录密码
     */
    public String getUserPwd(){
        return this.pref.getString(PWD, "");
    }
    
    /**
     * 登录返回的会话ID
     */
    public String getSid() {
        // When no user is cached in memory, falls back to the separately stored SID key instead of
        // parsing the saved JSON.
        return this.userInfo != null ? this.userInfo.sid : this.pref.getString(SID, null);
    }
    
    /**
     * sid是否超时
     */
    public boolean isSessionTimeout() {
        // Reports a timeout whenever no user is cached, so a fresh process counts as timed out
        // until getUserInfo or saveUserInfo fills the cache.
        return this.userInfo != null ? this.userInfo.isTimeout() : true;
    }
    
    /**
     * 获得用户信息
     */
    public UserInfo getUserInfo() {
        return this.getUserInfo((Gson) null);
    }

    /**
     * 更新UserInfo
     */
    public void touchUserInfo() {
        if (this.userInfo != null) {
            this.userInfo.touch();
        }
    }

    /**
     * Parses the stored JSON only on the first call. Later calls return the cached object even if
     * preferences change. An empty string, which saveUserInfo(null) writes, counts as no user and
     * leaves the result null.
     */
    public UserInfo getUserInfo(Gson gson) {
        if (userInfo == null) {
            String infoStr = pref.getString(USERINFO, null);
            if (infoStr != null && infoStr.length() > 0) {
                if (gson == null)
                    gson = this.getGson();
                userInfo = gson.fromJson(infoStr, UserInfo.class);
                // Loading a user also restores the sid that outgoing requests use.
                if (userInfo != null) HttpRequest.sid = userInfo.sid;
            }
        }
        return userInfo;
    }
    
    /**
     * 获取已保存的用户信息JSON字符串
     */
    public String getUserInfoStr() {
        return pref.getString(USERINFO, null);
    }

    public void saveUserInfo(UserInfo userInfo) {
        this.saveUserInfo(userInfo, (String) null);
    }
    
    /**
     * 保存个人信息
     */
    public void saveUserInfo(UserInfo userInfo, String userInfoStr) {
        // Clearing cryptor together with the user keeps the cached cipher from outliving the login
        // it belonged to.
        this.userInfo = userInfo;
        cryptor = null;
        if (userInfo != null) {
            // Passing the server's raw JSON stores it unchanged; only a null or empty string makes
            // Gson re-serialize the object.
            if (userInfoStr == null || userInfoStr.length() == 0)
                userInfoStr = this.getGson().toJson(userInfo);
            pref.edit().putString(USERINFO, userInfoStr).commit();
            HttpRequest.sid = userInfo.sid;
        } else {
            // Writes an empty string instead of removing the key; getUserInfo treats that the same
            // as absent.
            pref.edit().putString(USERINFO, "").commit();
            HttpRequest.sid = null;
        }
    }
    
    /**
     * app第一次进入到后台，保存isFirst参数,下次登陆使用 
     */
    public void saveIsFirst(boolean flag) {
        pref.edit().putBoolean(ISFIRST, flag).commit();
    }
    
    /**
     * app进入到后台，若下次登录需要手势密码，立即锁定APP
     *
     * @param isLock
     */
    public void saveIsLock(boolean isLock) {
        pref.edit().putBoolean(ISLOCK, isLock).commit();
    }
    
    /**
     * 存储登陆帐号和密码
     */
    public void saveUserAccount(String account, String pwd) {
        this.pref.edit().putString(ACCOUNT, account).commit();
        this.pref.edit().putString(PWD, pwd).commit();
    }

    /**
     * 设置手势密码
     */
    public void setIsLock(boolean isLock) {
        pref.edit().putBoolean(ISSETLOCK, isLock).commit();
    }
    
    /**
     * 获取Gson实例，首次使用时创建
     */
    public Gson getGson() {
        if (this.gson == null) {
            this.gson = new Gson();
        }
        return this.gson;
    }
    
    /**
     *  返回加密器对象
     */
    public DESedeEncryptor getCryptor() {
        // Returns the shared encryptor instance and neither reads nor sets the cryptor field.
        return DESedeEncryptor.getInstance();
    }

    public static String getAccessToken() {
        // Never creates the singleton or loads from preferences, so this returns null until a user
        // has been saved or loaded in this process.
        if (myInstance == null || myInstance.userInfo == null) {
            return null;
        } else {
            return myInstance.userInfo.access_token;
        }
    }

    public static boolean isFirstEnterCurPage(Context cotext, String key) {
        SharedPreferences prefs;
        // Each page key gets its own preferences file, and the key is reused as the entry name
        // inside it; an unseen page defaults to true.
        prefs = cotext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, true);
    }

    public static void resetCurPage(Context cotext, String key, boolean set) {
        SharedPreferences.Editor prefs;
        prefs = cotext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(key, set);
        prefs.commit();
    }

    /**
     * 功能：是否需要展示引导页
     */
    public boolean getIsNeedGuide() {
        return this.pref.getBoolean("isNeedGuide", true);
    }

    public void setIsNeedGuide(boolean isNeedGuide) {
        this.pref.edit().putBoolean("isNeedGuide", isNeedGuide).commit();
    }

    /**
     * 功能：是否需要展示提示视图
     */
    public boolean getIsNeedTipView() {
        return this.pref.getBoolean("isNeedTipView", true);
    }

    public void setIsNeedTipView(boolean isNeedTipView) {
        this.pref.edit().putBoolean("isNeedTipView", isNeedTipView).commit();
    }

    /**
     * 记录该用户是否第一次摇一摇失败
     */
    public void setIsFirstShakeFail(String productId, boolean isFirstShakeFail) {
        // The product id is the key itself inside "config", so every product gets its own flag,
        // which defaults to true.
        this.pref.edit().putBoolean(productId, isFirstShakeFail).commit();
    }

    public boolean getIsFirstShakeFail(String productId) {
        return this.pref.getBoolean(productId, true);
    }

    public String getPID() {
        return pref.getString("PID", "");
    }

    public void setPID(String id) {
        pref.edit().putString("PID", id).commit();
    }

}
