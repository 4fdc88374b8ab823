// Replacement for the app-bundled okhttputils (com.okhttp.utils): settings and entry point over the served okhttp3;
// requests really go out through okhttp3, and callbacks come back on the main thread.
package com.okhttp.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.okhttp.utils.cookie.store.PersistentCookieStore;
import com.okhttp.utils.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static Application context;
	private static OkHttpUtils instance;

	private final Handler delivery = new Handler(Looper.getMainLooper());
	private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
	private OkHttpClient client;
	private volatile String debugTag;

	private OkHttpUtils() {
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				Response response = chain.proceed(request);
				String tag = debugTag;
				if (tag != null) {
					Log.d(tag, request.method() + " " + request.url() + " -> " + response.code());
				}
				return response;
			}
		});
	}

	public static void init(Application app) {
		context = app;
	}

	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("OkHttpUtils.init(Application) has not been called");
		}
		return context;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	/** Logs each request and its reply code under the given tag. */
	public OkHttpUtils debug(String tag) {
		debugTag = tag;
		return this;
	}

	public synchronized OkHttpUtils setConnectTimeout(int milliseconds) {
		builder.connectTimeout(milliseconds, TimeUnit.MILLISECONDS);
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setReadTimeOut(int milliseconds) {
		builder.readTimeout(milliseconds, TimeUnit.MILLISECONDS);
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setWriteTimeOut(int milliseconds) {
		builder.writeTimeout(milliseconds, TimeUnit.MILLISECONDS);
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
		builder.cookieJar(cookieStore);
		client = null;
		return this;
	}

	public synchronized OkHttpClient getOkHttpClient() {
		if (client == null) {
			client = builder.build();
		}
		return client;
	}

	public Handler getDelivery() {
		return delivery;
	}
}
