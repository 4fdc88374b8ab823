/*
 * Asks the server whether the user has an open order for a service category and opens the matching
 * screen. requestCheckOrder shows a progress dialog and runs a consultQuery request on a thread
 * pool. The reply returns through the Handler to handleMessage, which closes the dialog and, on
 * success, passes the reply to dealRequestCheckOrder. That method parses the doctor, consult and
 * status out of the reply's data object into fields, then starts the payment, chat, web page or
 * free patient-info screen. setServCat, setUrl and setHealthDoctorInfo only take effect if they
 * are called before requestCheckOrder.
 */
package com.gc.app.jsk.ui.activity.consult.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.ui.activity.consult.ConsultBuyActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultFreePatientInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultWebViewActvity;
import com.gc.app.jsk.util.LocalSetting;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultOrderCheckUtil implements Handler.Callback{
	
	/**
	 * The message code JsonRunnable posts back for this request, which handleMessage matches on.
	 */
	private final static int MSG_WHAT_CHECK_ORDER = 4004;
	
	private Activity activity;
	private Context context;
	private String consultType;
	private Handler handler;
	private String url;
	private	Gson gson;
	private DoctorInfo doctorInfo;
	private DoctorInfo healthDoctorInfo;
	private ConsultInfo consultInfo;
	private String orderStatus;
	
	private ProgressDialog progressDialog;
	
	
	public ConsultOrderCheckUtil(Activity activity, Context context, String consultType){
		this.activity = activity;
		this.context = context;
		this.consultType = consultType;
		// The Handler is bound to the constructing thread's looper, so replies are handled on that
		// thread. Constructing it on a thread without a looper throws.
		handler = new Handler(this);
		gson = new Gson();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case MSG_WHAT_CHECK_ORDER:
			dismissProgressDialog();
			// An arg1 of 1 means success. Any other value falls through to default, so the message
			// is reported as unhandled after the dialog has already closed.
			if(1==msg.arg1){
				dealRequestCheckOrder(msg);
				break;
			}
			// request failed: not handled
		default:
			handled = false;
		}
		return handled;
	}
	
	public void setServCat(String consultType){
		this.consultType = consultType;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setHealthDoctorInfo(DoctorInfo healthDoctorInfo){
		this.healthDoctorInfo = healthDoctorInfo;
	}

	public void requestCheckOrder(){
		// A null or empty category sends nothing and shows no dialog.
		if(null == consultType || consultType.length() == 0) return;
		showProgressDialog("");
		RequestMessage reqMsg = new RequestMessage("consultQuery");
		reqMsg.put("ServCat", consultType);
		if(healthDoctorInfo!=null && !TextUtils.isEmpty(String.valueOf(healthDoctorInfo.getDoctorID())))
			reqMsg.put("DoctorID", String.valueOf(healthDoctorInfo.getDoctorID()));
		else
			reqMsg.put("DoctorID", "");
		reqMsg.put("OrderStatus", "ON");
		reqMsg.setVersion(3);
		request(handler, reqMsg, MSG_WHAT_CHECK_ORDER);
	}
	
	public void dealRequestCheckOrder(Message msg){
		try {
			if(!TextUtils.isEmpty(msg.obj.toString())){
				JSONObject jb = new JSONObject(msg.obj.toString());
				JSONObject dataJSON = jb.optJSONObject("data");
				// optJSONObject gives null when "data" is missing or not an object, and such a
				// reply is reported as bad data.
				if(dataJSON == null) throw new JSONException("no data object");
				// Each key is read only when present, so a reply without it leaves the value from
				// an earlier reply in the field.
				if(dataJSON.has("doctor")){
					JSONObject doctorJSON = dataJSON.optJSONObject("doctor");
					try {
						// A malformed doctor object leaves doctorInfo null instead of aborting the
						// whole check.
						doctorInfo = gson.fromJson(doctorJSON.toString(), DoctorInfo.class);
					} catch (JsonSyntaxException e) {
						doctorInfo = null;
						e.printStackTrace();
					}
				}
				if(dataJSON.has("consult")){
					JSONObject consultJSON = dataJSON.optJSONObject("consult");
					consultInfo = gson.fromJson(consultJSON.toString(), ConsultInfo.class);
				}
				if(dataJSON.has("status")){
					orderStatus = dataJSON.optString("status");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Class<?> clazz = null;
		Intent intent = new Intent();
		intent.putExtra("consultType", consultType);
		// With status ON, a pay state other than "T" opens ConsultBuyActivity for result with
		// request code 203 and keeps the current activity. A pay state of "T" opens
		// ConsultSingleActivity.
		if("ON".equals(orderStatus)){
			intent.putExtra("doctorInfo", doctorInfo);
			intent.putExtra("consultInfo", consultInfo);
			if(!"T".equals(consultInfo.getPayState())){	// 支付状态 T-成功
				clazz = ConsultBuyActivity.class;
				intent.setClass(context, clazz);
				activity.startActivityForResult(intent, 203);
				return;
			}else{
				clazz = ConsultSingleActivity.class;
			}
		}else if("OFF".equals(orderStatus)){
			// With status OFF, the categories JZPT, DBZX and ZJMZ open the web page given by
			// setUrl. Any other category opens the free patient-info screen, with the health
			// doctor attached when one was set.
			if("JZPT".equals(consultType) || "DBZX".equals(consultType) || "ZJMZ".equals(consultType)){	//直接访问webView
				clazz = ConsultWebViewActvity.class;
				intent.putExtra("url", url);
			}else{
				clazz = ConsultFreePatientInfoActivity.class;
				if(healthDoctorInfo!=null)
					intent.putExtra("doctorInfo", healthDoctorInfo);
			}
		}else{
			// Any other status, including null when the reply had no status key, shows a data
			// error and navigates nowhere.
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}
		if(clazz != null){
			intent.setClass(context, clazz);
			context.startActivity(intent);
			// The current activity is finished after navigating, except for QYFW and SRYS.
			if("QYFW".equals(consultType) || "SRYS".equals(consultType)) return;	//返回不需要finish
			activity.finish();
		}
	}
	
	public void request(Handler handler, HashMap<String, Object> params, int what){
		// When offline, nothing is posted to the handler, so handleMessage never runs and the
		// dialog is closed here instead.
		if(!NetWorkUtil.isNetworkAvailable(context)){	//网络不可用
			dismissProgressDialog();
			Toast.makeText(context, "当前网络不可用！！！", Toast.LENGTH_SHORT).show();
		}else{
			// The request runs on a pool thread, and JsonRunnable later posts the result to
			// handler with the given what code.
			ThreadPoolUtils.execute(new JsonRunnable(handler, JskRequestURL.getUserServerURL(), params, getAccessToken(), what));
		}
	}
	
	protected String getAccessToken() {
        return LocalSetting.getAccessToken();
    }
	
	protected void showProgressDialog(String message) {
		// The dialog is created once and reused on later calls.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
		// The layout is swapped in after show. An empty message shows "加载中...", which is what
		// requestCheckOrder passes.
		progressDialog.getWindow().setContentView(R.layout.progress_dialog);
		try {
			TextView textView = (TextView) progressDialog.findViewById(R.id.txt_message);
			if (textView != null) {
				textView.setText(message.length() == 0 ? "加载中..." : message);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}
	
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				// IllegalArgumentException from dismiss is caught so that closing the dialog
				// cannot crash the reply handling.
				progressDialog.dismiss();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}

}
