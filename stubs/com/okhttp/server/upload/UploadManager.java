// Replacement for the app-bundled okhttpserver UploadManager: a form upload of one file with its key and token
// (the fields of a Qiniu form upload) through the served okhttp3; the listener is called on the main thread.
package com.okhttp.server.upload;

import android.content.Context;
import android.os.Handler;

import com.okhttp.server.listener.UploadListener;
import com.okhttp.utils.OkHttpUtils;
import com.okhttp.utils.request.PostRequest;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class UploadManager {

	private static UploadManager instance;

	private UploadManager() {
	}

	public static synchronized UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	public <T> void addTask(String url, File file, String key, final UploadListener<T> listener, String token) {
		final Handler delivery = OkHttpUtils.getInstance().getDelivery();
		final UploadInfo info = new UploadInfo(file.getName(), file.length());
		info.update(UploadInfo.WAITING, 0, file.length());
		progress(delivery, listener, info);
		Request request = new PostRequest(url).params("key", key).params("token", token).params("file", file)
				.buildRequest(new PostRequest.ProgressListener() {
					@Override
					public void onProgress(long written, long total) {
						info.update(UploadInfo.UPLOADING, written, total);
						progress(delivery, listener, info);
					}
				});
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				error(delivery, listener, info, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final T data = listener.parseNetworkResponse(response);
					info.update(UploadInfo.FINISH, info.getTotalLength(), info.getTotalLength());
					final UploadInfo done = info.snapshot();
					delivery.post(new Runnable() {
						@Override
						public void run() {
							listener.onProgress(done);
							listener.onFinish(data);
						}
					});
				} catch (Exception e) {
					error(delivery, listener, info, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void progress(Handler delivery, final UploadListener<?> listener, UploadInfo info) {
		final UploadInfo now = info.snapshot();
		delivery.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(now);
			}
		});
	}

	private static void error(Handler delivery, final UploadListener<?> listener, UploadInfo info, final Exception e) {
		info.update(UploadInfo.ERROR, info.getUploadLength(), info.getTotalLength());
		final UploadInfo now = info.snapshot();
		delivery.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(now, e.getMessage(), e);
			}
		});
	}
}
