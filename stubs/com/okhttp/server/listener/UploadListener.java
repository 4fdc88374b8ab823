// Replacement for the app-bundled okhttpserver upload listener: progress, result (parsed on the network thread)
// and errors of one upload, with a tag of the caller's.
package com.okhttp.server.listener;

import com.okhttp.server.upload.UploadInfo;

import okhttp3.Response;

public abstract class UploadListener<T> {

	private Object userTag;

	public abstract void onProgress(UploadInfo uploadInfo);

	public abstract void onFinish(T t);

	public abstract void onError(UploadInfo uploadInfo, String errorMsg, Exception e);

	public abstract T parseNetworkResponse(Response response) throws Exception;

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}
}
