// Replacement for the app-bundled okhttputils POST request: form fields and files (multipart when there is a file),
// sent through the served okhttp3 with upload progress.
package com.okhttp.utils.request;

import android.os.Handler;
import android.os.SystemClock;

import com.okhttp.utils.OkHttpUtils;
import com.okhttp.utils.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest {

	/** Bytes of the body written so far; called on the network thread. */
	public interface ProgressListener {
		void onProgress(long written, long total);
	}

	private final String url;
	private Object tag;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public PostRequest(String url) {
		this.url = url;
	}

	public PostRequest tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public PostRequest params(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PostRequest params(String key, File file) {
		files.put(key, file);
		return this;
	}

	public Request buildRequest(ProgressListener listener) {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
			}
			body = multipart.build();
		}
		if (listener != null) {
			body = new CountingBody(body, listener);
		}
		return new Request.Builder().url(url).tag(tag).post(body).build();
	}

	public void execute(final StringCallback callback) {
		final Handler delivery = OkHttpUtils.getInstance().getDelivery();
		final long start = SystemClock.elapsedRealtime();
		final Request request = buildRequest(new ProgressListener() {
			@Override
			public void onProgress(final long written, final long total) {
				final long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
				delivery.post(new Runnable() {
					@Override
					public void run() {
						callback.upProgress(written, total, total > 0 ? written * 1f / total : 0f, written * 1000 / elapsed);
					}
				});
			}
		});
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				delivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(false, call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				Exception error = null;
				String body = null;
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					body = callback.parseNetworkResponse(response);
				} catch (Exception e) {
					error = e;
				} finally {
					response.close();
				}
				final Exception failure = error;
				final String s = body;
				delivery.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							callback.onError(false, call, response, failure);
						} else {
							callback.onResponse(false, s, request, response);
						}
					}
				});
			}
		});
	}

	/** Passes the body through and reports the bytes written, at most every 100 ms and at the end. */
	private static class CountingBody extends RequestBody {
		private final RequestBody delegate;
		private final ProgressListener listener;

		CountingBody(RequestBody delegate, ProgressListener listener) {
			this.delegate = delegate;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				private long written;
				private long last;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					long now = SystemClock.elapsedRealtime();
					if (written == total || now - last >= 100) {
						last = now;
						listener.onProgress(written, total);
					}
				}
			});
			delegate.writeTo(counting);
			counting.flush();
		}
	}
}
