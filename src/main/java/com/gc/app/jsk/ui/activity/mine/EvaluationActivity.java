/*
 * Hosts one health evaluation as an H5 page in a MyWebView that is built in code and added to the
 * ll_evalute layout. initData reads the EvalEntity passed by the list screen and builds the page
 * URL from the H5 server address, the user ID, the entity's evalType as paperID, the session sid,
 * and fixed entrance and device values. The page can call requestDoctorInfo through the
 * "AndroidFunction" JavaScript bridge, which sends a "doctorList" request. The reply arrives in
 * handleMessage under MSG_WHAT_DOCTOR_DOCTOR_INFO, and the first doctor is handed to
 * ConsultDocInfoUtil. Leaving by the back button or back key goes through a confirmation dialog
 * first.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.EvalEntity;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EvaluationActivity extends BaseActivity {

	/**
	 * This what code ties the doctor-list reply in handleMessage back to the request made from the
	 * page.
	 */
	private static final int MSG_WHAT_DOCTOR_DOCTOR_INFO = 3006;

	private MyWebView mWebView;

	private String baseUrl;

	private ProgressDialog dialog;

	@Override
	protected void initComponent() {
		// Read here because initData later builds the page URL from it.
		baseUrl = RequestURL.getH5ServerURL();
		setContentView(R.layout.activity_evaluation);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_evalute);
		mWebView = new MyWebView(this, "");
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mLinearLayout.addView(mWebView);

		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);

		// Page scripts reach the bridge's annotated methods under the name AndroidFunction.
		mWebView.addJavascriptInterface(myJavaScriptInterface,"AndroidFunction");

		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			}
		});

	}

	@Override
	protected void initData() {
		// The launching intent must carry "evalEntity". Without it evalEntity is null, and reading
		// its type fails with a NullPointerException.
		EvalEntity evalEntity = (EvalEntity) getIntent().getSerializableExtra("evalEntity");
    	String evalType = evalEntity.getEvalType();
		((TextView) findViewById(R.id.text_title)).setText("" + evalEntity.getTitle());
		UserInfo userInfo = getUserInfo();
		// For example, with userID u1, evalType p1 and sid s1 the query becomes
		// ?userID=u1&paperID=p1&entranceType=PG&sid=s1&deviceType=android. The values are appended
		// as they are, with no encoding.
		String url = baseUrl+"/gcbase/components/maintenance/jsp/evaluate/evaluate_index.jsp";
    	url += "?userID=" + userInfo.getUserID();
    	url += "&paperID=" + evalType;
    	url += "&entranceType=PG";
    	url += "&sid=" + userInfo.sid;
    	url += "&deviceType=android";
    	
		// The reload listener is set before loadUrl, so a failed first load can already be
		// retried.
		initWebView();
		mWebView.loadUrl(url);
	}

	private void initWebView() {
		mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {
			
			@Override
			public void onClickReload() {
				mWebView.reload();
			}
		});
		
	}
	
	
	protected void showToast(String text) { 
		super.showToast(text);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			showExitDialog("提示", "您确定要退出此评估吗？", this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog("提示", "您确定要退出此评估吗？", this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void registerListener() {
	}
	
	@Override
	public void onExitDialogCancelClick() {
		super.onExitDialogCancelClick();
	}
	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}
	
	@Override
	public void onExitDialogOKClick() {
		super.onExitDialogOKClick();
		// The activity is closed once the base class has handled the OK click, so confirming the
		// dialog is the way out through the back button or key.
		finishActivity();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
	    // The progress dialog opened by requestDoctorInfo is closed for every message, before its
	    // what code is checked.
	    dismissProgressDialog();
		boolean rb = true;
		switch(msg.what){
		case MSG_WHAT_DOCTOR_DOCTOR_INFO://医生详细信息
			if(msg.arg1 == 1){
				// The reply body is parsed as a JSON array of DoctorInfo, and only its first entry
				// is used.
				List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(),new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
				if(data != null && data.size() > 0){
					DoctorInfo mDoctorInfo = data.get(0);
					//准备资料
					UserInfo userInfo = getUserInfo();
					ConsultDocInfoUtil.displayDoctorInfo(this,userInfo, mDoctorInfo, "MFZX", 5);
					break;
				}
			}
			//请求失败或无数据时视为未处理
		default:
			// Unlike the other screens in this package, messages that are not recognised here are
			// not forwarded to BaseActivity.
			rb = false;
			break;
		}
		return rb;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is cleared and then destroyed after the base teardown. destroy comes last
		// because the view cannot be used after it.
		mWebView.clearHistory();
		mWebView.destroy();
	}
	
	class JavaScriptInterface extends MyJavaScriptInterface{

		public JavaScriptInterface(Activity activity) {
			super(activity);
		}
		/**
		 * 请求医生资料
		*@param DoctorID
		 */
		@JavascriptInterface
		public void requestDoctorInfo(int DoctorID){
			// The dialog shown here stays open until a message reaches handleMessage, which closes
			// it.
			showProgressDialog("请稍候");
			RequestMessage reqMsg = new RequestMessage("doctorList");
			reqMsg.put("DoctorID", DoctorID);
			reqMsg.setVersion(1);
			request(handler, reqMsg, MSG_WHAT_DOCTOR_DOCTOR_INFO);
		}
	}

}
