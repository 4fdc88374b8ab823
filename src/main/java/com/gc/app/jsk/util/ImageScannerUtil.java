/*
 * Queries image file paths from MediaStore on a new thread and hands the cursor to the callback on
 * the main thread.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * 扫描本地图片 (MediaStore), 在后台查询, 结果回调到主线程
 */
public class ImageScannerUtil {

	private Context mContext;

	public ImageScannerUtil(Context context) {
		mContext = context;
	}

	public void scanImages(final ScanCompleteCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sorted by modification time, oldest first by SQL default; the query may return
				// null, which is passed on as it is.
				final Cursor cursor = mContext.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED);
				// Posted to the main looper, so the callback runs on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.scanComplete(cursor);
					}
				});
			}
		}).start();
	}

	/**
	 * 扫描完成的回调, cursor 含 DATA 列 (可能为 null)
	 */
	public interface ScanCompleteCallBack {
		void scanComplete(Cursor cursor);
	}
}
