/*
 * Shows a health care page in a WebView that is built in code and added to the layout. The back
 * icon steps back through web history before it closes the screen. initData reads the title bar
 * and WebView that initComponent creates, so it must run after it; it fills loadUrl and addUrl
 * from the user's info, wires the WebView and loads the page. Link taps and the add button both
 * open HealthCareAddActivity for a result, and a RESULT_OK reply reloads the page. A JavaScript
 * bridge lets the page reload itself or ask for a doctor's details, and that reply comes back
 * through handleMessage.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.gc.app.jsk.util.AllURL;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
*@Description: 健康保养webView
*/
public class HealthCareActivity extends BaseActivity {

	private TitleBarView mTitleBar;
	
	private MyWebView mWebView;
	
	private String loadUrl;
	
	private String addUrl;
	
	/**
	 * The add button and link taps both use this request code, so returning from either one
	 * reloads the page.
	 */
	private static final int RESQ_CODE_ADD = 1;
	
	/**
	 * The what code of the doctor info reply, matched in handleMessage.
	 */
	private static final int MSG_WHAT_DOCTOR_DOCTOR_INFO = 3006;
	
	
	private LinearLayout mLlParent;
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_main_health_care);
		mLlParent = (LinearLayout)findViewById(R.id.ll_health_care);
		mTitleBar = (TitleBarView)findViewById(R.id.found_tbv_lecture);
		// The WebView is created here rather than in the layout, then sized to fill its parent.
		mWebView = new MyWebView(this, "");
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mLlParent.addView(mWebView);
	}

	@Override
	protected void initData() {
		mTitleBar.setTitle("健康保养");
		initURL();
		initWebView();
		// The first left icon steps back through web history, and the second left icon closes the
		// screen at once.
		mTitleBar.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mWebView != null && mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finishActivity();
				}
				
			}
		});
		mTitleBar.setLeftMoreVisible(View.VISIBLE);
		mTitleBar.initLeftMore(R.drawable.guide_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.initRight(R.drawable.add_white, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add page opens only when needBindCell returns false.
				if(!needBindCell()){
					Intent intent = new Intent(HealthCareActivity.this, HealthCareAddActivity.class);
					intent.putExtra("addUrl", addUrl);
					startActivityForResult(intent, RESQ_CODE_ADD);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the page as it is.
		if(requestCode == RESQ_CODE_ADD && resultCode == Activity.RESULT_OK){
			if(mWebView != null){
				mWebView.reload();
			}
		}
	}
	
	private void initURL() {
		AllURL allURL = new AllURL(getUserInfo());
		loadUrl = allURL.getURL(AllURL.TYPE_HEALTHCARE_URL);
		addUrl = allURL.getURL(AllURL.TYPE_HEALTHCARE_ADD_URL);
	}
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		// Page scripts reach the bridge under the name AndroidFunction.
		mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		mWebView.setOtherListener(new MyWebView.webViewOtherInterface() {
			@Override
			public void shouldOverrideUrlloading(WebView view, String url) {
				// On the first navigation flag is false and hit is null, so only flag becomes
				// true. On the next one, hit is taken from the view, and while it is non-null
				// every link opens the add page with that link's url.
				if(flag && hit == null){
				hit = view.getHitTestResult();
				}
				if(hit != null){
				Intent intent = new Intent(HealthCareActivity.this, HealthCareAddActivity.class);
				intent.putExtra("addUrl", url);
				startActivityForResult(intent, RESQ_CODE_ADD);
				}else{
					flag = true;
				}
			}
		});
		// The WebView's load-error view reloads the same page.
		mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {

			@Override
			public void onClickReload() {
				mWebView.reload();
			}
		});
		mWebView.loadUrl(loadUrl);
	}

	@Override
	public void onBackPressed() {
		// System back behaves like the title bar's back icon.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		} 
		super.onBackPressed();
	}
	
	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mWebView != null){
			// History is cleared before the WebView is destroyed, and it is null-checked first.
			mWebView.clearHistory();
			mWebView.destroy();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The progress dialog shown by requestDoctorInfo is dismissed for every message, handled
		// or not.
		dismissProgressDialog();
		boolean rb = true;
		switch(msg.what){
		case MSG_WHAT_DOCTOR_DOCTOR_INFO://医生详细信息
			// arg1 of 1 marks success, and only the first DoctorInfo in the parsed list is shown.
			// The break sits inside the if, so any other outcome falls through into default.
			if(msg.arg1 == 1){
				List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(),new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
				if(data != null && data.size() > 0){
					DoctorInfo mDoctorInfo = data.get(0);
					//准备资料
					ConsultDocInfoUtil.displayDoctorInfo(this,getUserInfo(), mDoctorInfo, "MFZX", 5);
					break;
				}
			}
			//请求失败或无数据时视为未处理
		default:
			rb = false;
			break;
		}
		return rb;
	}
	//首次跳转只置标记，之后的链接跳转交由添加页面打开
	WebView.HitTestResult hit;
	boolean flag = false;
    
	/**
	 * As an inner class, the bridge can reach the activity's WebView, URLs and request helpers.
	 */
	class JavaScriptInterface extends MyJavaScriptInterface{

		public JavaScriptInterface(Activity activity) {
			super(activity);
		}
		/**
		*@Description: 添加计划
		 */
		@JavascriptInterface
		public void addPlan(String url){
			// Called on the page's bridge thread; the WebView is used on the UI thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The start page loadUrl is loaded again only when needBindCell returns false.
					if(!needBindCell()){
						mWebView.loadUrl(loadUrl);
					}
				}
			});
		}
		
		/**
		*@Description: 请求医生资料
		 */
		@JavascriptInterface
		public void requestDoctorInfo(int DoctorID){
			// Sends a version 1 doctorList request for this ID. The reply arrives as
			// MSG_WHAT_DOCTOR_DOCTOR_INFO in handleMessage, which also dismisses this dialog.
			showProgressDialog("请稍候");
			RequestMessage reqMsg = new RequestMessage("doctorList");
			reqMsg.put("DoctorID", DoctorID);
			reqMsg.setVersion(1);
			request(handler, reqMsg, MSG_WHAT_DOCTOR_DOCTOR_INFO);
		}
	}

}
