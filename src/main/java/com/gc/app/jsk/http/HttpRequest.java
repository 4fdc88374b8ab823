/*
 * Static helpers send GET, form POST, raw-string POST and multipart upload requests and return the
 * response body as a string. The plain-HTTP methods use the shared client from HttpClientHelper
 * and add the session state kept in the static JSESSIONID and sid fields as a Cookie header and a
 * sid header. After each response, doGet and doPostStr refresh JSESSIONID from that client's
 * cookie store. The HTTPS methods each build a fresh client through initHttpClient with one-minute
 * timeouts. uploadFileByPost uses its own client with 20-second timeouts.
 */
package com.gc.app.jsk.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient请求http的工具
 */
public class HttpRequest {
	
	/**
	 * One minute in milliseconds, used as both the connect and the read timeout by the HTTPS
	 * methods.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 60;
	/**
	 * Session id sent as "JSESSIONID=<value>" in the Cookie header, and no Cookie header is added
	 * while it is null; doGet, doPostStr and clearCookie write it.
	 */
	public static String JSESSIONID = null;
	/**
	 * Sent as the "sid" header whenever it is non-null and non-empty; JskRequestURL also reads it
	 * when signing.
	 */
	public static String sid;
	
	/**
	 * Drops the remembered session id and empties the shared client's cookie store, so the next
	 * request carries no session cookie.
	 */
	public static void clearCookie(){
		JSESSIONID = null;
		CookieStore cookieStore = HttpClientHelper.getHttpClient().getCookieStore();   //删除所有cookie
		cookieStore.clear();
	}
	
	/**
	 * HTTP get方式
	 * @param url url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String doGet(String url) throws ClientProtocolException, IOException{
		
		HttpGet httpGet = new HttpGet(url);
		if(JSESSIONID != null){
			httpGet.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		}
		if(sid !=null && sid.length() > 0){
			httpGet.setHeader("sid", sid);
		}
			
		// Runs on the shared client, whose cookie store picks up any Set-Cookie headers from this
		// response.
		HttpResponse response = HttpClientHelper.getHttpClient().execute(httpGet);
		HttpEntity httpEntity = response.getEntity();
		CookieStore cookieStore = HttpClientHelper.getHttpClient().getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		// Takes the first cookie named JSESSIONID; when there is none, JSESSIONID keeps its
		// previous value.
		for(Cookie ck : cookies){
			if("JSESSIONID".equals(ck.getName())){
				JSESSIONID = ck.getValue();
				break;
			}
		}
		// Empties the store once the id has been captured, so cookies do not pile up in it between
		// calls.
		cookieStore.clear();
		// The body is decoded as UTF-8 whatever the status code, so an error page comes back as an
		// ordinary string.
		return EntityUtils.toString(httpEntity,"UTF-8");
	}
	
	/**
	 * HTTPS get方式
	 * @param url url
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public static String doHttpsGet(String url) throws Exception{
		// Fresh parameters on each call (60000 ms connect and read timeouts), then a new client
		// from initHttpClient.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		HttpClient httpClient = initHttpClient(params);
		HttpGet request = new HttpGet(url);
		request.addHeader("Content-Type","text/xml");
		request.setParams(params);
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 yields the body; any other status, e.g. 404, becomes IOException
			// "StatusCode is 404".
			if (statusCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}else{
				throw new IOException("StatusCode is " + statusCode);
			}
		} catch (UnknownHostException e) {
			// An unresolved host is rethrown as an IOException that names the url, while socket
			// errors pass through unchanged.
			throw new IOException("Unable to access " + url, e);
		} catch (SocketException e) {
			throw e;
		}
	}
	
	/**
	 * HTTPS post方式
	 * 
	 * @param url url
	 * @param params 参数
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public static String doHttpsPost(String url, List<NameValuePair> params) throws Exception{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpClient httpClient = initHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		// Pairs are URL-encoded as UTF-8 form fields, e.g. name "a b" becomes name=a+b.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httpPost.setEntity(entity);
		httpPost.setParams(httpParams);
		try {
				HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Same rule as doHttpsGet: the body comes back only for 200, and any other status
			// throws an IOException with the code.
			if (statusCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}else{
				throw new IOException("StatusCode is " + statusCode);
			}
		} catch (java.net.UnknownHostException e) {
			throw new IOException("Unable to access " + url, e);
		} catch (SocketException e) {
			throw e;
		}
	}
	
	/**
	 * HTTP post 方式  
	 * @param url url
	 * @param params 参数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String doPost(String url, List<NameValuePair> params) throws ClientProtocolException, IOException{
		// Sends the session headers but never reads the cookie store afterwards, so JSESSIONID
		// stays as it was.
		HttpPost httpPost = new HttpPost(url);
		if(JSESSIONID != null)
			httpPost.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		if(sid !=null && sid.length() > 0)
			httpPost.setHeader("sid", sid);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
		httpPost.setEntity(entity);
		HttpResponse response = HttpClientHelper.getHttpClient().execute(httpPost);
		// Decoded as UTF-8 without checking the status code.
		return EntityUtils.toString(response.getEntity(),"UTF-8");
	}
	
	/**
	 * HTTP post 方式(字符串)
	 * @param url url
	 * @param params 参数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String doPostStr(String url, String params) throws ClientProtocolException, IOException{
		HttpPost httpPost = new HttpPost(url);
		if(JSESSIONID != null)
			httpPost.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		if(sid !=null && sid.length() > 0)
			httpPost.setHeader("sid", sid);
		// The string is sent as given, encoded in UTF-8, with no form encoding.
		StringEntity entity = new StringEntity(params,HTTP.UTF_8);
		httpPost.setEntity(entity);
		HttpResponse response = HttpClientHelper.getHttpClient().execute(httpPost);
		CookieStore cookieStore = HttpClientHelper.getHttpClient().getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		// Scans every cookie without stopping, so the last JSESSIONID in the store wins, and
		// unlike doGet the store is left uncleared.
		for(Cookie ck : cookies){
			if("JSESSIONID".equals(ck.getName())){
				JSESSIONID = ck.getValue();
			}
		}
		return EntityUtils.toString(response.getEntity(),"UTF-8");
	}
	
	/**
	 * 初始化http
	 * @param httpParams httpParams
	 * @return
	 */
	public static HttpClient initHttpClient(HttpParams httpParams) {
		// The https scheme uses SSLSocketFactoryImp with browser-compatible hostname checks, and
		// http uses plain sockets; HTTP/1.1 and UTF-8 are also written into the caller's params
		// object.
		HttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments creates an empty key store for the factory constructor.
			trustStore.load(null, null);
			SSLSocketFactoryImp sf = new SSLSocketFactoryImp(trustStore);
			sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
			client = new DefaultHttpClient(ccm, httpParams);
		}catch (Exception e) {
			// If any setup step throws, the method falls back to a client with default schemes
			// built on the same params, so a client is returned in every case.
			client = new DefaultHttpClient(httpParams);
		}
		return client;
	}
	
	/**
	 * 表单提交，上传参数和文件；urlPath为空时返回空字符串
	 * @param urlPath
	 * @param stringParams
	 * @param files
	 */
	public static String uploadFileByPost(String urlPath,Map<String, String> stringParams,Map<String, File> files) throws ClientProtocolException, IOException {

		String result = null;
		// A null url returns "" and no request is made.
		if (urlPath == null) {
			result = "";
		} else {
			MultipartEntity mutiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			HttpPost post = new HttpPost(urlPath);
			if (JSESSIONID != null) {
				post.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			if (sid != null && sid.length() > 0) {
				post.setHeader("sid", sid);
			}
			if (stringParams != null && stringParams.size() > 0) {
				for (Map.Entry<String, String> entry : stringParams.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					// Null values are skipped, so they add no part; each kept pair is logged with
					// its key as the tag.
					if (value != null) {
						Log.i(name, value);
						mutiEntity.addPart(name, new StringBody(value, Charset.forName(HTTP.UTF_8)));
					}
				}
			}
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					// Each file becomes a part under its map key.
					mutiEntity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
			post.setEntity(mutiEntity);
			// Each upload gets a new client rather than the shared one, with 20000 ms connect and
			// read timeouts, and its cookie store is never read.
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20*1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20*1000);
			
			try {
				
				HttpResponse response = client.execute(post);
				result = EntityUtils.toString(response.getEntity(),"UTF-8");
				
			} catch(SocketTimeoutException e1 ){
				result = null;
			} catch(SocketException e){
				result = null;
			}	
				
		}

		return result;
	}

	/**
	 * Multipart upload through initHttpClient with one-minute timeouts; unlike uploadFileByPost it
	 * sends no Cookie or sid header.
	 */
	public static String doHttpsUpLoadPost(String url,Map<String, String> stringParams,Map<String, File> files) throws ClientProtocolException, IOException {

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		HttpClient httpClient = initHttpClient(params);
		
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mutiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		if (stringParams != null && stringParams.size() > 0) {
			for (Map.Entry<String, String> entry : stringParams.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if (value != null) {
					Log.i(name, value);
					mutiEntity.addPart(name, new StringBody(value, Charset.forName(HTTP.UTF_8)));
				}
			}
		}

		if (files != null && files.size() > 0) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				String parameterName = entry.getKey();
				ContentBody cbFile = new FileBody(entry.getValue());
				mutiEntity.addPart(parameterName, cbFile);
			}
		}
		httpPost.setEntity(mutiEntity);
		httpPost.setParams(params);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Returns the body only for status 200; a non-200 status or any exception is printed,
			// and the method returns null instead of throwing.
			if (statusCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}else{
				new Exception("StatusCode is " + statusCode).printStackTrace();
			}
		} catch (java.net.UnknownHostException e) {
			new Exception("Unable to access " + e.getLocalizedMessage()).printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	
	/**
	 * 实现httpClient的SSL，使用系统默认的证书校验
	 *
	 */
	public static class SSLSocketFactoryImp extends SSLSocketFactory {
		/**
		 * TLS context built with default key and trust managers, since all three arguments to init
		 * are null.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryImp(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Unconnected sockets come from this context rather than from the superclass.
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over the existing socket, then checks the host against the peer's
			// certificate with the verifier set in initHttpClient before handing the socket back.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
	}
}
