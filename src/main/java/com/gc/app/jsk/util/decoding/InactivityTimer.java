package com.gc.app.jsk.util.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面长时间无操作时关闭界面；每次有结果或操作时 onActivity 重新计时
 */
public class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFinisher;

	public InactivityTimer(final Activity activity) {
		mFinisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		mHandler.removeCallbacks(mFinisher);
		mHandler.postDelayed(mFinisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinisher);
	}
}
