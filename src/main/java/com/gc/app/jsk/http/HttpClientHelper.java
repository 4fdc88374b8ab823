/*
 * Lazily builds one shared DefaultHttpClient on the first getHttpClient call and returns that same
 * instance on every later call, so all callers share its cookie store and connection pool. The
 * client speaks HTTP/1.1 with UTF-8 content and registers plain http on port 80 and https on port
 * 443. It pools connections through ThreadSafeClientConnManager.
 */
package com.gc.app.jsk.http;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientHelper {

	/**
	 * One minute in milliseconds (60000); the pool and connect waits below use half of it.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 60;
	private static DefaultHttpClient httpClient = null;

	public static DefaultHttpClient getHttpClient() {
		// Setup runs only while the field is still null; every later call skips it and returns the
		// cached client.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Requests with a body are sent with an Expect: 100-continue header, so the body waits
			// for the server's go-ahead.
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Waits up to 30000 ms for a pooled connection and 30000 ms to connect, while reads
			// may stay idle up to the full 60000 ms.
			ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT/2);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT/2);
			HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

			// 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
			SchemeRegistry regstry = new SchemeRegistry();
			regstry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			regstry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// 使用线程安全的连接管理来创建 HttpClient
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, regstry), params);
		}
		return httpClient;
	}
}
