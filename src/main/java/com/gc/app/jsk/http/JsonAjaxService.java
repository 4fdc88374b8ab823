/*
 * Submits a form request through AQuery: the parameter map is turned into JSON with Gson,
 * encrypted with the cryptor from LocalSetting, and sent as a single "msg" field. When an access
 * token exists, the URL may also get a signature. The anonymous AjaxCallback kept in cb handles
 * each reply. When HandlerErroUtil.handlerStatus returns true, it resends or offers a retry
 * dialog; otherwise it decrypts, parses and routes the body to CallBack.onSuccess or onError.
 * CallBack shows and hides progress by calling methods on the context through reflection, and
 * falls back to its own dialog.
 */
package com.gc.app.jsk.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.app.common.app.ApplicationBase;
import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.common.util.DialogUtil;
import com.gc.app.common.util.HandlerErroUtil;
import com.gc.app.jsk.util.BaseTool;
import com.gc.app.jsk.util.LocalSetting;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 表单提交
 * 
 */
public class JsonAjaxService<T> {
	private static final String UTF_8 = "UTF-8";
	private static final String BASIC_NAME = "msg";
	
	private Gson gson = new Gson();
	private AjaxCallback<String> cb;
	/**
	 * Total attempts before the retry dialog appears; the default of 1 means no automatic resend.
	 */
	private int retryTimes = 1;
	private AQuery mAQuery;
	
	private Dialog mDialog;

	public JsonAjaxService() {
	}

	public JsonAjaxService(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public JsonAjaxService(AQuery aQuery) {
		this.mAQuery = aQuery;
	}

	public JsonAjaxService(Context context) {
		this(new AQuery(context));
	}
	
	/**
	 * 参数转为JSON并加密后提交
	 * @param params
	 * @param classOfT
	 * @param callback
	 */
	public void request(final Context context, final Map<String, Object> params, final Class<T> classOfT, final CallBack<T> callback) {
		request(context, params, classOfT, false,true, callback);
	}
	
	public void request(final Context context, Map<String, Object> params, final Class<T> classOfT, final boolean isShowProgress,final boolean isShowToast, final CallBack<T> callback) {
		
		if (mAQuery == null) {
			mAQuery = new AQuery(context);
		}
		if (isShowProgress) {
			callback.start(context);
		}
		String url = RequestURL.getUserServerURL();
		String requestStr = null;
		final DESedeEncryptor cryptor;
		
		if (params != null && params.size() > 0) {			
			requestStr = gson.toJson(params);
			
			String state = (String) params.get("msgType");
			// The state parameter is added only for "register" or "misc" and only once; "/api"
			// becomes "/api?state=register", while "/api?a=1" becomes "/api?a=1&state=register".
			if( state != null && (state.equals( "register" ) || state.equals( "misc" ) ) && url.indexOf("state=") == -1 ){
				url += (url.indexOf('?')== -1 ? "?":"&") + "state="+state;
			}
			
			try {
				cryptor = LocalSetting.getInstance().getCryptor();
				requestStr = cryptor.encrypt(requestStr);
				params = new HashMap<String, Object>();
				params.put(BASIC_NAME, requestStr);
				
				String access_token = LocalSetting.getAccessToken();
				// The URL is signed only when it has no query yet, so a URL that got a state
				// parameter is never signed. The signature covers the UTF-8 bytes of "msg=" plus
				// the URL-encoded ciphertext.
				if (url.indexOf('?') == -1 && access_token != null
						&& access_token.length() > 0) {
					String encStr = BASIC_NAME + "=" + URLEncoder.encode(requestStr, UTF_8);
					url += JskRequestURL.getRequestSign(encStr.getBytes(UTF_8),
							access_token);
				}
				
			} catch (Exception e) {
				// An encryption failure reports the plain JSON to onError, and no request is sent.
				callback.onError(e, requestStr);
				return;
			}
		}else{
			// With null or empty params nothing is encrypted, so the reply is not decrypted
			// either.
			cryptor = null;
		}
		
		// These final copies let the callback and the retry dialog resend the same URL and
		// encrypted body.
		final String reqUrl = url;
		final Map<String, Object> reqParams = params;
		
		cb = new AjaxCallback<String>() {
			// Each reply decrements this counter, and a resend happens while it stays positive.
			// With retryTimes 3, the first two failures resend and the third opens the dialog. The
			// dialog reuses this same callback, so later failures go straight back to the dialog.
			private int submitIndex = retryTimes;
			@Override
			public void callback(final String url, String respStr, AjaxStatus ajaxstatus) {
				if (isShowProgress) {
					callback.finish(context);
				}
				submitIndex--;
				if (mDialog != null) {
					DialogUtil.dismissDialog(mDialog);
				}
				
				if (HandlerErroUtil.handlerStatus(context,ajaxstatus, isShowToast)) {
					if (submitIndex > 0) {
						if (isShowProgress) {
							callback.start(context);
						}
						mAQuery.ajax(reqUrl, reqParams, String.class, cb);
					} else {
						// The dialog is skipped when getNetWorkError reports that no network is
						// available.
						if (!callback.getNetWorkError()) {
							if (mDialog != null) {
								DialogUtil.dismissDialog(mDialog);
							}
							callback.onError(null, "网络连接错误");
							mDialog = DialogUtil.showCustomAlertDialogWithMessage(context, "网络连接错误",  "网络连接错误", "重试", "取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isShowProgress) {
												callback.start(context);
											}
											mAQuery.ajax(reqUrl, reqParams, String.class, cb);
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isShowProgress) {
												callback.finish(context);
											}
											callback.onError(null, "网络连接错误");
										}
									});
						}
					}
				} else {
					// On this path finish runs even when isShowProgress is false.
					callback.finish(context);
					if (mDialog != null) {
						DialogUtil.dismissDialog(mDialog);
					}
					
					if (cryptor != null) {
						respStr = cryptor.decrypt(respStr);
					}
					// An empty reply, or one that is not a JSON object, is passed raw to onError.
					if (respStr == null || respStr.length() == 0 || !respStr.startsWith("{")) {
						callback.onError(null, respStr);
					} else {
						try {
							JSONObject json = new JSONObject(respStr);
							// Only "ret" equal to 1 counts as success. The user info is touched
							// before the whole body is mapped onto classOfT.
							if (json.has("ret") && json.getInt("ret") == 1) {
								LocalSetting.getInstance().touchUserInfo();
								T ret = gson.fromJson(respStr, classOfT);
								callback.onSuccess(ret);
							} else if (json.has("msg") && json.getString("msg").trim().length() != 0) {
								callback.onError(null, json.getString("msg"));
							} else {
								callback.onError(null, "请求失败");
							}
						} catch (Throwable t) {
							callback.onError(t, respStr);
						}
					}
				}
			}
		};
		// The session headers are read from HttpRequest once, when the request is built, and are
		// kept for resends.
		if (HttpRequest.JSESSIONID != null)
			cb.header("Cookie", "JSESSIONID=" + HttpRequest.JSESSIONID);
		if (HttpRequest.sid != null && HttpRequest.sid.length() > 0)
			cb.header("sid", HttpRequest.sid);
		
		// The timeout is in milliseconds, 60 seconds here.
		cb.timeout(60*1000);
		mAQuery.ajax(reqUrl, reqParams, String.class, cb);
	}

	public void cancle() {
		if (mAQuery != null) {
			mAQuery.ajaxCancel();
		}
	}

	public AQuery getAquery() {
		return mAQuery;
	}

	public static abstract class CallBack<T> {
		private Dialog progressDialog;

		protected boolean getNetWorkError() {
			return !ApplicationBase.isNetworkAvailable();
		}
		
		protected void start(final Context context) {
			// If the context has showProgressDialog(String) and calling it succeeds, that replaces
			// the built-in progress dialog.
			Method m = BaseTool.findMethod(context.getClass(), "showProgressDialog", new Class<?>[]{String.class});
			if (m != null) {
				try {
					m.setAccessible(true);
					m.invoke(context, "请稍候...");
					return;
				} catch (Exception e) {
				}
			}
			progressDialog = DialogUtil.showCustomerProgressDialog(context);
		}
		protected void finish(final Context context) {
			Method m = BaseTool.findMethod(context.getClass(), "dismissProgressDialog", new Class<?>[]{});
			if (m != null) {
				try {
					m.setAccessible(true);
					m.invoke(context);
				} catch (Exception e) {
				}
			}
			// This runs after the reflective dismiss, whether or not start created progressDialog.
			DialogUtil.dismissDialog(progressDialog);
		}
		public abstract void onSuccess(T t);

		public abstract void onError(Throwable t, String error);
	}
}
