// Replacement for the app-bundled okhttputils callback: the reply body as a string; called on the main thread.
package com.okhttp.utils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

	/** A 2xx reply; isFromCache is always false (no cache here). */
	public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

	/** No reply (response null), a reply other than 2xx, or a body that could not be read. */
	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}

	/** progress is 0..1, networkSpeed in bytes per second. */
	public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
	}

	/** Runs on the network thread. */
	public String parseNetworkResponse(Response response) throws Exception {
		return response.body().string();
	}
}
