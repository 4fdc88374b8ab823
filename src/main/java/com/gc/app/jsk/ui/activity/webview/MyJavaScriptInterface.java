/*
 * Exposes methods that JavaScript running in a WebView page can call to act on the hosting
 * Activity: placing or dialing a phone call, opening a doctor detail view, closing the page,
 * opening a URL in a new CommonWebViewActivity, broadcasting a refresh and launching ActActivity.
 * The host configures the instance through its setters before the page calls in, and the
 * no-argument call() depends on the number stored by setphoneNumber. JSON strings sent by the page
 * are parsed with Gson or org.json.
 */
package com.gc.app.jsk.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.ui.activity.act.ActActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.google.gson.Gson;

import java.util.logging.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJavaScriptInterface {
	private Activity activity;
	private Class toClass;
	private TitleBarView mTitleBar;
	private String params;//传递的参数
	private String phoneNumber = "tel:";
	private Handler handler;
	private JSKApplication application;
	private Gson gson;
	

	public MyJavaScriptInterface(Activity activity){
		this.activity =activity;
		application = (JSKApplication) activity.getApplication();
		gson = new Gson();
	}
	
	public void setTitleBar(TitleBarView titleBar){
		mTitleBar = titleBar;
	}
	
	public void setphoneNumber(String phoneNumber){
		// Appends the trimmed number to the current value, so a single call on a new instance with
		// " 10086 " gives "tel:10086".
		this.phoneNumber +=  phoneNumber.trim();
	}
	
	public void setToClass(Class toClass){
		this.toClass = toClass;
	}
	public void setParams(String params){
		this.params = params;
	}
	public void setMyHandler(Handler handler){
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void call(){
		// Acts only when a number has been appended to the bare prefix; ACTION_CALL places the
		// call at once, unlike the overload below.
		if(!phoneNumber.equals("tel:")){
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(phoneNumber));
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 拨打电话
	 * @param tellNumBer
	 */
	@JavascriptInterface
	public void call(String tellNumBer){
		// ACTION_DIAL opens the dialer with the number filled in but leaves the user to place the
		// call; this overload does not use the stored phoneNumber.
		Intent intent2 = new Intent(Intent.ACTION_DIAL);
		intent2.setData(Uri.parse("tel:"+tellNumBer));
		activity.startActivity(intent2);
	}
	
	/**
	 * 打开医生详细页面
	 * @param doctorJson 医生信息JSON
	 * @param params 参数JSON，可含servCat
	 */
	@JavascriptInterface
	public void startDoctorInfoActivity(String doctorJson,String params){
		if(TextUtils.isEmpty(doctorJson)){
			Toast.makeText(activity, "数据异常!", 1).show();
		}else{
			// Gson maps the page's JSON onto DoctorInfo; a null result gets the same error toast
			// as empty input.
			DoctorInfo doctorInfo = gson.fromJson(doctorJson,DoctorInfo.class);
			if(doctorInfo==null) {
				Toast.makeText(activity, "数据异常!", 1).show();
			}else{
				String consultType =null;
				// servCat is optional: empty params, an invalid JSON string or a missing key all
				// leave consultType null, and the doctor view still opens; for example
				// {"servCat":"2"} gives "2".
				if(!TextUtils.isEmpty(params)){
					try {
						JSONObject jsonObject = new JSONObject(params);
						if(jsonObject.has("servCat")){
							consultType = jsonObject.optString("servCat");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Passes the logged-in user info from the application object along with the parsed
				// doctor.
				ConsultDocInfoUtil.displayDoctorInfo(activity, application.getUserInfo(),doctorInfo, consultType, 6);
			}
		}
	}
	
	/**
	 * 关闭该页面
	 */
	@JavascriptInterface
	public void closeCurrentPage(){
		activity.finish();
	}
	/**
	 * 在新页面中打开url
	 * @param url
	 */
	@JavascriptInterface
	public void openCommonWebViewActivity(String url){
		Intent intent = new Intent(activity,CommonWebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
	
	/**
	 * 发送广播通知刷新问医生页面
	 */
	@JavascriptInterface
	public void refreshPridocTab(){
		// Sends an implicit broadcast carrying only this action string, so a receiver has to
		// filter on exactly "pridoctab_refresh".
		Intent intent = new Intent("pridoctab_refresh");
		activity.sendBroadcast(intent);
	}
	/**
	 * 打开活动页面
	 * @param jsonString 含userType的JSON
	 */
	@JavascriptInterface
	public void startMyActActivity(String jsonString){
		String userType = null;
		try {
			// An invalid string leaves userType null, and optString returns "" for a missing key;
			// both skip the extra below, so ActActivity opens either way.
			JSONObject object = new JSONObject(jsonString);
			userType = object.optString("userType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(activity,ActActivity.class);
		if(!TextUtils.isEmpty(userType)){
			intent.putExtra("userType", userType);
		}
		activity.startActivity(intent);
	}
}
