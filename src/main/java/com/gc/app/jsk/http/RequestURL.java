/*
 * Holds the base URLs for the interface, image, payment-notify, IM, H5 and Qiniu servers in static
 * fields picked by a server type: PROD, QA, UAT or DEV. initName reads an environment marker from
 * the login name, strips it, and calls setServerType, which fills the fields through the setters.
 * The getters call setServerType with the current type when their field is null, so before any
 * login they return PROD values. getInstance hands out one shared object, but all URL state is
 * static.
 */
package com.gc.app.jsk.http;

import android.content.Context;

import com.gc.app.common.util.ToastUtil;

public class RequestURL {
	private static final String H5_SERVER_PROD = "http://prod.server.example";
	private static final String H5_SERVER_QA = "http://qa.server.example:8062/healthcloud";
	private static final String H5_SERVER_UAT = "http://192.168.1.16:8060/healthcloud_uat";
	private static final String H5_SERVER_DEV = "/healthcloud";

	private static final String INTERFACE_SERVER_UAT = "http://qa.server.example:8062/app_interface_uat";
	private static final String INTERFACE_SERVER_QA = "http://qa.server.example:8062/app_interface";
	private static final String INTERFACE_SERVER_PROD = "http://prod.server.example/app_interface";
	private static final String IM_SERVER_UAT = "192.168.2.203";
	private static final String IM_SERVER_DEV = "192.168.1.21";
	private static final String IM_SERVER_QA = "qa.server.example";
	private static final String IM_SERVER_PROD = "prod.server.example";
	private static final String QINIU_DOWNLOAD_SERVER_QA = "http://qacdn.server.example";
	private static final String QINIU_DOWNLOAD_SERVER_PROD = "http://files.server.example";
	private static final String QINIU_DOWNLOAD_SERVER_DEV = "http://devcdn.server.example";
	private static final String QINIU_UPLOAD_SERVER_PROD = "http://upload.qiniu.com";
	private static String devURL;
	private static RequestURL myInstance = null;

	/**
	 * Starts as PROD, so the lazy getters resolve to production until initName picks another type.
	 */
	private static String serverType = "PROD";
	private static String user_server_url;
	private static String interface_server_url;
	private static String img_server_url;
	private static String alipay_notify_url;
	private static String im_server_url;
	private static String h5_server_url;

	private static String qiniu_server_url;

	/**
	 * The first instance built, including a subclass instance, becomes the shared one.
	 */
	protected RequestURL() {
		if (myInstance == null)
			myInstance = this;
	}

	public static RequestURL getInstance() {
		if (myInstance == null)
			myInstance = new RequestURL();
		return myInstance;
	}

	protected static void setInstance(RequestURL instance) {
		myInstance = instance;
	}

	public String initName(Context context, String username) {
		String type = null;

		if (username != null) {
			int p = username.indexOf('_');
			// When a '_' appears after the first character, the '/' check below is never reached,
			// even if the prefix is neither QA nor UAT.
			if (p > 0) {
				String prefix = username.substring(0, p).toUpperCase();
				if (prefix.equals("QA")) {
					type = prefix;
					username = username.substring(p + 1);
					ToastUtil.show(context, "您当前是以QA账号:" + username + "登陆到测试环境。");
				} else if (prefix.equals("UAT")) {
					type = prefix;
					username = username.substring(p + 1);
					ToastUtil.show(context, "您当前是以UAT账号:" + username + "登陆到准线网环境。");
				}
			} else {
				p = username.indexOf('/');
				if (p > 0) {
					String server = username.substring(p + 1);
					devURL = "http://" + server;
					username = username.substring(0, p);
					type = "DEV";
					if (server.indexOf('/') == -1) {
						server += "/app_interface";
					}
					if(!server.startsWith("http"))
						server = "http://"+server;
					setServer(server);
					ToastUtil.show(context, "您当前是以DEV账号:" + username
							+ "登陆到开发环境 " + server + "。");

				}
			}
		}
		// A null name, or one with no marker, selects PROD.
		if (type == null)
			type = "PROD";
		setServerType(type);

		return username;
	}

	/**
	 * The DEV branch does not call setServer and relies on initName having done so. UAT leaves the
	 * Qiniu download server unchanged.
	 */
	private static void setServerType(String type) {
		if ("DEV".equals(type)) {
			// jsk.im.host, jsk.qiniu.download: point the fixed DEV hosts at another machine (e.g. the server stand-in)
			setIMServer(System.getProperty("jsk.im.host", IM_SERVER_DEV));
			setH5Server(devURL + H5_SERVER_DEV);
			setQiniuDownloadServer(System.getProperty("jsk.qiniu.download", QINIU_DOWNLOAD_SERVER_DEV));
		} else if ("QA".equals(type)) {
			setServer(INTERFACE_SERVER_QA);
			setIMServer(IM_SERVER_QA);
			setH5Server(H5_SERVER_QA);
			setQiniuDownloadServer(QINIU_DOWNLOAD_SERVER_QA);
		} else if ("UAT".equals(type)) {
			setServer(INTERFACE_SERVER_UAT);
			setIMServer(IM_SERVER_UAT);
			setH5Server(H5_SERVER_UAT);
		} else {
			setServer(INTERFACE_SERVER_PROD);
			setIMServer(IM_SERVER_PROD);
			setH5Server(H5_SERVER_PROD);
			setQiniuDownloadServer(QINIU_DOWNLOAD_SERVER_PROD);
		}
		serverType = type;
	}

	public String getServerType() {
		return serverType;
	}

	/**
	 * The user, image and pay-notify URLs are suffixes of this one base, so all of them are reset
	 * together whenever it changes.
	 */
	private static void setServer(String url) {
		interface_server_url = url;
		user_server_url = interface_server_url + "/apps/jsk/service.c";
		img_server_url = interface_server_url
				+ "/apps/jsk/service.c?state=downloadFile&fileID=";
		alipay_notify_url = interface_server_url
				+ "/gcbase/pay/alipay/notify_url.jsp";
	}

	public static String getInterfaceServerURL() {
		if (RequestURL.interface_server_url == null) {
			setServerType(serverType);
		}
		return RequestURL.interface_server_url;
	}

	public static String getUserServerURL() {
		if (RequestURL.interface_server_url == null) {
			setServerType(serverType);
		}
		return RequestURL.user_server_url;
	}

	/**
	 * Tests the interface URL because setServer fills img_server_url at the same time.
	 */
	public static String getImgServerURL() {
		if (RequestURL.interface_server_url == null) {
			getUserServerURL();
		}
		return RequestURL.img_server_url;
	}

	public static String getAlipay_notify_url() {
		if (RequestURL.interface_server_url == null) {
			getUserServerURL();
		}
		return RequestURL.alipay_notify_url;
	}

	private static void setIMServer(String url) {
		im_server_url = url;
	}

	public static String getImServerURL() {
		if (RequestURL.im_server_url == null) {
			setServerType(serverType);
		}
		return RequestURL.im_server_url;
	}

	public static void setH5Server(String h5url) {
		h5_server_url=h5url;
	}

	public static String getH5ServerURL() {
		if (RequestURL.h5_server_url == null) {
			setServerType(serverType);
		}
		return RequestURL.h5_server_url;
	}

	public static void setQiniuDownloadServer(String url) {
		RequestURL.qiniu_server_url = url;
	}

	/**
	 * A key ending in "amr" is returned as base + "/" + key; any other key also gets "!q128". For
	 * example, "a/b.jpg" becomes base + "/a/b.jpg!q128".
	 */
	public static String getQiniuDownloadServerURL(String bucketkey) {
		if (RequestURL.qiniu_server_url == null) {
			setServerType(serverType);
		}
		if(bucketkey.endsWith("amr"))
			return RequestURL.qiniu_server_url+"/"+bucketkey;
		else
			return RequestURL.qiniu_server_url+"/"+bucketkey+"!q128";
	}

	/**
	 * Comes from a system property with a fixed default and does not depend on the server type.
	 */
	public static String getQiniuUploadServerURL() {
		return System.getProperty("jsk.qiniu.upload", QINIU_UPLOAD_SERVER_PROD);
	}
}
