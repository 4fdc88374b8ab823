/*
 * Shows short toasts at the bottom or center of the screen from any thread, reusing one shared
 * Toast. Each request starts a thread that only posts the real work to a main-looper Handler, so
 * the Toast is created and changed on the UI thread, and mSynObj serializes those updates. The
 * first request creates the Toast with its caller's context; later ones change its text, duration
 * and gravity and show it again.
 */
package com.gc.app.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.gc.app.common.app.ApplicationBase;

public class ToastUtil 
{
    /**
     * One instance shared by every call, created on the main thread on first use and never reset
     * to null.
     */
    private static Toast mToast = null;
    private static Object mSynObj = new Object();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called
     * show.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private static void showToast(final Context context, final int resId,final int duration, final int gravity)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    public void run() 
                    {
                        synchronized (mSynObj) 
                        {
                            if (mToast != null)
                            {
                                // Cancel the previous toast below API 12
                                if (Integer.valueOf(Build.VERSION.SDK)<12) 
                                {
                                    mToast.cancel();
                                }
                                
                                mToast.setText(resId);
                                mToast.setDuration(duration);
                            }
                            else
                            {
                                // The context is used only here; later calls with other contexts
                                // keep the Toast built from the first one.
                                mToast = Toast.makeText(context, resId, duration);
                            }
                            
                            // Gravity is set again each time because the reused Toast keeps
                            // whatever the last call set; offsets are zero.
                            mToast.setGravity(gravity, 0, 0);
                            mToast.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as the resource-id version, with literal text instead.
     */
    private static void showToast(final Context context, final String msg,final int duration, final int gravity)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    public void run() 
                    {
                        synchronized (mSynObj) 
                        {
                            if (mToast != null)
                            {
                                // Cancel the previous toast below API 12
                                if (Integer.valueOf(Build.VERSION.SDK)<12) 
                                {
                                    mToast.cancel();
                                }
                                
                                mToast.setText(msg);
                                mToast.setDuration(duration);
                            }
                            else
                            {
                                mToast = Toast.makeText(context, msg, duration);
                            }
                            
                            mToast.setGravity(gravity, 0, 0);
                            mToast.show();
                        }
                    }
                });
            }
        }).start();
    }
    
    public static void dismiss()
    {
    	if (mToast!=null) 
    	{
    		// Cancels only below API 14; on later levels this does nothing.
    		if (Integer.valueOf(Build.VERSION.SDK)<14) 
            {
                mToast.cancel();
            }
    	}
    }
    
    public static void show(Context context,int message)
    {
        showToast(context,message, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }
    
    public static void show(int message)
    {
        // Uses the application context, so no caller context is needed.
        showToast(ApplicationBase.getContext(),message, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }
    
    public static void show(String message)
    {
        showToast(ApplicationBase.getContext(),message, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }
    
    public static void show(Context context,String message)
    {
        showToast(context,message, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }
    
    public static void show(Context context, String message,boolean ifShow) 
    {
        // With ifShow false nothing is shown.
        if(ifShow)
            showToast(context,message, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }
    
    public static void showCenter(Context context,int message)
    {
        showToast(context,message, Toast.LENGTH_SHORT,Gravity.CENTER);
    }
    
    public static void showCenter(Context context,String message)
    {
        showToast(context,message, Toast.LENGTH_SHORT,Gravity.CENTER);
    }
}
