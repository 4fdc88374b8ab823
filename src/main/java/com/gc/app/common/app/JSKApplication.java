/*
 * Extends the base application with startup of push, image loading, HTTP, JSON and local settings,
 * and keeps one static stack of activities shared by every caller. Screens register with
 * pullActivity; the pop methods finish chosen entries and remove them while holding the stack's
 * lock. The stack exists only after onCreate, so the methods that lock it, and getUserInfo, need
 * onCreate to have run. exit finishes every activity, drops the XMPP connection on a background
 * thread, then runs the base cleanup.
 */
package com.gc.app.common.app;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.gc.app.common.util.FileUtil;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.okhttp.utils.OkHttpUtils;
import com.okhttp.utils.cookie.store.PersistentCookieStore;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;

public class JSKApplication extends ApplicationBase
{
    public static   Stack<Activity> activityStack;

    public Gson gson;

    public static int sWidth;

    public static int sHeight;

    public LocalSetting localSaveUtils;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes in them can load during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        JskRequestURL requestUrl=new JskRequestURL();
        super.onCreate();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        Context context = getApplicationContext();

        // popAllActivity tolerates a null stack, so this call can come before the stack is
        // created; any activities in an existing stack would be finished.
        popAllActivity();
        activityStack = new Stack<Activity>();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Captured once in pixels at startup; nothing here updates them later, for example after
        // rotation.
        sWidth = outMetrics.widthPixels;
        sHeight = outMetrics.heightPixels;

        initImageLoader(context);
        initOKHttp();
        gson = new Gson();
        localSaveUtils = LocalSetting.init(this);
    }

    private void initImageLoader(Context context) {
        File cacheDir = FileUtil.getImageCacheDir(context);
        // Three loader threads run just below normal priority; the memory cache takes 13 percent
        // of app memory and keeps one size per image; disk files are named by MD5; 50 * 1024 *
        // 1024 is 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initOKHttp() {
        OkHttpUtils.init(this);
        // init(this) runs before getInstance; the instance then gets a debug tag, the value 10000
        // for each of the connect, read and write timeouts, and a persistent cookie store.
        OkHttpUtils.getInstance().debug("OkHttpUtils").setConnectTimeout(10000).setReadTimeOut(10000)
                .setWriteTimeOut(10000).setCookieStore(new PersistentCookieStore());
    }

    @Override
    public void exit()
    {
        popAllActivity();
        // The disconnect runs on its own thread and is not awaited, so super.exit may run before
        // it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPConnectionManager.getInstance().disConnection();
            }
        }).start();
        super.exit();
    }

    public void pullActivity(Activity act)
    {
        synchronized (activityStack)
        {
            // Each push goes to the end, so index 0 holds the earliest registered activity.
            activityStack.push(act);
        }
    }

    public void pullActivities(Activity acts[])
    {
        synchronized (activityStack)
        {
            for (int i = 0; i < acts.length; i++)
            {
                activityStack.push(acts[i]);
            }
        }
    }

    public void popActivity(Activity act)
    {
        if (null != act)
        {
            // finish() is called before the lock is taken; Vector.remove then drops the first
            // entry equal to act, if there is one.
            act.finish();
            synchronized (activityStack)
            {
                activityStack.remove(act);
            }
        }
    }

    public void popAllActivity()
    {
        if (activityStack != null && activityStack.size() > 0)
        {
            synchronized (activityStack)
            {
                // Every non-null entry is finished and then the whole stack is cleared, so null
                // entries are dropped too.
                for (Activity tmpActivity : activityStack)
                {
                    if (null != tmpActivity)
                    {
                        tmpActivity.finish();
                    }
                }
                activityStack.clear();
            }
        }
    }

    protected void popExceptActivity(Class<?>[] actClassList)
    {
        synchronized (activityStack)
        {
            // Walks from the top down so remove(i) shifts only entries already visited. Classes
            // must match exactly, not as subclasses, and null entries are always removed. Example:
            // [Main, A, B] with {Main} finishes B, then A, leaving [Main].
            for (int i = activityStack.size() - 1; i >= 0; i--)
            {
                Activity activity = activityStack.get(i);
                boolean exception = false;
                if (activity != null)
                {
                    for (Class<?> actClass : actClassList)
                    {
                        if (activity.getClass() == actClass)
                        {
                            exception = true;
                            break;
                        }
                    }
                }

                if (exception == false)
                {
                    if (activity != null)
                    {
                        activity.finish();
                    }
                    activityStack.remove(i);
                }
            }
        }
    }

    /**
     * Clear the first activity on stack
     */
    public static void popFirstActivity()
    {
        synchronized (activityStack)
        {
            if (activityStack.size() > 0)
            {
                // Index 0 is the earliest pushed activity; a null entry there is left in place.
                Activity activity = activityStack.get(0);
                if (activity != null)
                {
                    activity.finish();
                    activityStack.remove(activity);
                }
            }
        }
    }


    /**
     * Clear the second activity on stack
     */
    public static void popOneActivity()
    {
        synchronized (activityStack)
        {
            if (activityStack.size() >= 2)
            {
                // Index 1 is the second activity pushed; with fewer than two entries nothing
                // happens.
                Activity activity = activityStack.get(1);

                if (activity != null)
                {
                    activity.finish();
                    activityStack.remove(activity);
                }
            }
        }
    }

    public void popOneTwoActivity()
    {
        synchronized (activityStack)
        {
            if (activityStack.size() > 0)
            {
                // Both entries are read before either is removed, because removing index 0 would
                // shift the second one down. Example: [X, Y, Z] leaves [Z]; [X] leaves an empty
                // stack.
                Activity activity1 = activityStack.get(0);
                Activity activity2 = null;
                if(activityStack.size() > 1) {
                    activity2 = activityStack.get(1);
                }

                if (activity1 != null)
                {
                    activity1.finish();
                    activityStack.remove(activity1);
                }
                if (activity2 != null)
                {
                    activity2.finish();
                    activityStack.remove(activity2);
                }
            }
        }
    }
    /**
     * Clear the last activity on stack
     */
    public void popLastActivity()
    {
        synchronized (activityStack)
        {
            // The stack must be non-empty, since lastElement throws NoSuchElementException
            // otherwise; it returns the most recently pushed activity.
            Activity activity = activityStack.lastElement();

            if (null != activity)
            {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    protected void popSelectedActivity(Class<Activity>[] actClasss)
    {
        synchronized (activityStack)
        {
            // For each class, a descending scan finishes and removes every exact-class match, so
            // duplicates of one class all go.
            for (Class<Activity> actClass : actClasss)
            {
                for (int i = activityStack.size() - 1; i >= 0; i--)
                {
                    Activity activity = activityStack.get(i);
                    if (activity != null && activity.getClass() == actClass)
                    {
                        activity.finish();
                        activityStack.remove(i);
                    }
                }
            }
        }
    }

    public static void popAllOnlyMainActivity()
    {
        synchronized (activityStack)
        {
            // Iterator.remove lets entries be dropped during iteration; instances of
            // MyConsultActivity and MainActivity, matched by class name, are kept.
            Iterator<Activity> iterator = activityStack.iterator();
            Activity activity = null;
            while(iterator.hasNext()) {
                activity = iterator.next();
                String actCls = activity.getClass().getName();
                if(actCls.equals(MyConsultActivity.class.getName()) || actCls.equals(MainActivity.class.getName())) {
                    continue;
                }

                activity.finish();
                iterator.remove();
            }
        }
    }

    public UserInfo getUserInfo() {
        // Parses the stored user through LocalSetting with the shared Gson; both are set in
        // onCreate.
        return localSaveUtils.getUserInfo(gson);
    }

}
