/*
 * Shows a web page in an app-built WebView, taking the URL from the "url" extra or, if that is
 * empty, building it from the "type" extra through AllURL. initComponent builds the views, and
 * then initData sets the URL, wires the listeners and loads the page. Page script reaches the
 * activity through a bridge registered as "AndroidFunction". The share and cancel bridge calls
 * post message codes to the handler, and handleMessage changes the title bar in response. The
 * share fields are written by the bridge and read when the share button is tapped, and full-screen
 * video swaps the WebView for a separate container.
 */
package com.gc.app.jsk.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.gc.app.jsk.util.AllURL;
import com.gc.app.jsk.util.ShareUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CommonWebViewActivity extends BaseActivity{
	private MyWebView mWebView;
	private LinearLayout mLinearParent;	
	private TitleBarView mTitleBar;
	private String loadURL ;//加载的URL
	private String type;//网页业务类型,决定不同的操作
	/**
	 * Set to 1 after the first load in initData. For the tumour type, the first back tap reloads
	 * loadURL and resets this to 0, and the next back tap finishes the activity.
	 */
	private int loadCount =0 ;
	private FrameLayout mVideoParent;
	private View mVideoView;
	
	private PopupWindow        popupWindow;
	private ShareUtil   shareUtil;       //分享
	/**
	 * These start empty and are replaced only by setShareMessage with isShare "T". They are read
	 * again on every share tap, so the latest values the page sent are the ones shared.
	 */
	private String sTitle= "",		//分享title
           sContent= "",	//分享内容
           tURL= "",		//分享链接
           iURL= "";		//分享ICON
	private String sType = "";		//分享类型
	
	/**
	 * These codes are posted from the bridge and handled in handleMessage.
	 */
	private static final int MSG_WHAT_SHARE_VISIBLE = 500;
	private static final int MSG_WHAT_SHARE_GONE = 501 ;
	private static final int MSG_WHAT_CANCEL_VISIBLE = 502;
	private static final int MSG_WHAT_CANCEL_GONE = 503 ;
	
	private static final int MSG_WHAT_DOCTOR_DOCTOR_INFO = 3006 ;;//请求医生数据
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_webview_common);	
		mLinearParent = (LinearLayout) findViewById(R.id.linear_no_js);
		mTitleBar = (TitleBarView) findViewById(R.id.found_tbv_lecture);	
		mWebView = new MyWebView(this, "");		 
        mVideoParent = (FrameLayout) findViewById(R.id.content_video);
		// The -1, -1 values are MATCH_PARENT, so the WebView fills the LinearLayout it is added
		// to.
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		mLinearParent.addView(mWebView);
		
	}
	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = getIntent().getStringExtra("type");
		loadURL = intent.getStringExtra("url");
		// A non-empty "url" extra always wins, and type is used only to build a URL when that
		// extra is missing or empty.
		if(TextUtils.isEmpty(loadURL)){ //loadURL为空时，则根据type构造url
			AllURL allURL = new AllURL(getUserInfo());
			loadURL = allURL.getURL(type);
		}
		// The bridge and the listeners are set before loadUrl, so the first page can already call
		// AndroidFunction and its finish updates the title.
		initWebView();
		
		dealWithType();
		setVideoOnScreen();
			mWebView.loadUrl(loadURL);
		loadCount++;
	}
	private void initWebView(){
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {
			
			@Override
			public void onClickReload() {//重新加载
				mWebView.reload();
			}
		});
		 mWebView.setNeedFinishListener(true);
		 mWebView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
			
			@Override
			public void onPageFinished(WebView view) {
				//网页加载完毕后，设置标题
				mTitleBar.setTitle(view.getTitle().contains("/")?"":view.getTitle());
			}
		});
		 mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {        //重新加载
			@Override
			public void onClickReload() {
				mWebView.reload();
			}
		});
        mTitleBar.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inner if/else belongs to this condition. For the tumour type it uses
				// loadCount, and every other type falls to the outer else and steps back through
				// webviewGoBack.
				if(!TextUtils.isEmpty(type)&&type.equals(AllURL.TYPE_COMPANY_TUMOUR_URL))
				if(loadCount!=0){//当连续返回时，修改为第一次进入时加载的URL
					mWebView.loadUrl(loadURL);
					loadCount = 0 ;
				}else{
					finishActivity();
				}
				else 
				webviewGoBack(mWebView);
			}
		});
        mTitleBar.setLeftMoreVisible(View.VISIBLE);
        // The extra left button closes the activity at once, whatever history the WebView holds.
        mTitleBar.initLeftMore(R.drawable.guide_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
	/**
	 * 根据type设置标题栏
	 */
	private void dealWithType(){
		// Only the shop type restyles the title bar, and every other type keeps the layout's
		// default look.
		if(AllURL.TYPE_SHOP_URL.equals(type))  //商城
			initShopeTitleBar();
	}
	
	private void initShopeTitleBar(){
		mTitleBar.setTitleBarBgColor(R.color.shop_title_bar_bg);
		mTitleBar.setLeftImageViewBg(R.drawable.selector_shop_titlebar);
		mTitleBar.setLeftMoreImageViewBg(R.drawable.selector_shop_titlebar);
		mTitleBar.setRightViewBg(R.drawable.selector_shop_titlebar);
	}
	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected void registerListener() {
		
	}
	
	private void setVideoOnScreen(){ //设置视频变全屏
		mWebView.setWebViewListener(new MyWebView.ScreenInterface() {

			@Override
			public void fullScreen(View view, WebChromeClient.CustomViewCallback callback) {
				// The view is kept so that exitFullScreen removes the same view from mVideoParent.
				mVideoView = view;
				mTitleBar.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				mVideoParent.setVisibility(View.VISIBLE);
				mVideoParent.addView(view);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			@Override
			public void exitFullScreen() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				// FLAG_FULLSCREEN is cleared by masking the window attributes before the WebView
				// and title bar are shown again.
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mVideoParent.removeView(mVideoView);
				mVideoView = null;
				mVideoParent.setVisibility(View.GONE);
				mTitleBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				
			}
		});
	}
	@Override
	public boolean handleMessage(Message msg) {
		boolean flag = true;
		switch (msg.what) {
			case MSG_WHAT_DOCTOR_DOCTOR_INFO://请求医生信息
				// An arg1 of 1 is treated as success. The JSON array in obj is parsed, and the
				// first doctor is displayed.
				if (msg.arg1 == 1) {
					List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(
							msg.obj.toString(),new TypeToken<ArrayList<DoctorInfo>>() {}.getType());
					if (data != null && data.size() > 0) {
						DoctorInfo mDoctorInfo =  data.get(0);
						ConsultDocInfoUtil.displayDoctorInfo(this, getUserInfo(),
								mDoctorInfo, "MFZX", 5);
						// Only a non-empty successful doctor reply returns here without calling
						// super.handleMessage.
						return flag;
					}
				}
				break;
			case MSG_WHAT_SHARE_VISIBLE:
				startShare();
				break;
			case MSG_WHAT_SHARE_GONE:
				mTitleBar.setRightVisible(View.GONE);
				break;
			case MSG_WHAT_CANCEL_VISIBLE:
				mTitleBar.setLeftMoreVisible(View.VISIBLE);
				break;
			case MSG_WHAT_CANCEL_GONE:
				mTitleBar.setLeftMoreVisible(View.GONE);
				break;
			default:
				break;
		}
		// Every other message, including a failed or empty doctor reply, also goes to the base
		// handler.
		flag = super.handleMessage(msg);
		return flag;
	}
	
	/**
	 * 显示分享按钮
	 */
	private void startShare() {
		mTitleBar.setRightVisible(View.VISIBLE);
		mTitleBar.initRight(R.drawable.btn_title_share, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ShareUtil is created once but gets fresh content on each tap.
				if (shareUtil == null)
					shareUtil = new ShareUtil(CommonWebViewActivity.this);
				shareUtil.setShareContent(sTitle,sContent,sType,tURL,iURL);
				// The popup is built once and reused. Its dismiss listener restores the alpha that
				// the line after showAtLocation lowers to 0.5.
				if (popupWindow == null) {
					popupWindow = shareUtil.openSharePopupWindow();
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 恢复透明度

						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});
				}
				popupWindow.showAtLocation(mTitleBar, Gravity.BOTTOM, 0, 0);
				backgroundAlpha(0.5f);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A share popup still showing when the activity resumes is dismissed, and its dismiss
		// listener then restores full background alpha.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	class JavaScriptInterface extends MyJavaScriptInterface {
		public JavaScriptInterface(Activity activity) {
			super(activity);
		}
		/**
		 * 作用：告知网页支持分享
		 */
		@JavascriptInterface
		public boolean setShareEnviroment() { // 分享功能
			// Always returns true, so the page can detect that sharing is supported here.
			return true;
		}
		
		@JavascriptInterface
		public void addPlan(final String url) {
			// Called on the page's bridge thread; the WebView is used on the UI thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!needBindCell()) {// 没有绑定手机
						mWebView.loadUrl(url);
					}
				}
			});
		}
		
		
		/**
		 * 作用：根据ID请求医生数据
		 */
		@JavascriptInterface
		public void requestDoctorInfo(int DoctorID) {
			// The progress dialog is shown first. The handler and MSG_WHAT_DOCTOR_DOCTOR_INFO are
			// passed to request, and handleMessage reads a reply that comes back with that code.
			showProgressDialog("请稍候");
			RequestMessage reqMsg = new RequestMessage("doctorList");
			reqMsg.put("DoctorID", DoctorID);
			reqMsg.setVersion(1);
			request(handler, reqMsg, MSG_WHAT_DOCTOR_DOCTOR_INFO);
		}
		
		/**
		 * 设置分享信息
		 * @param isShare 是否可以分享
		 * @param shareTitle 分享标题
		 * @param shareContent 分享内容
		 * @param targetUrl 跳转url
		 * @param shareImageURL 分享的图片URL
		 * @param shareType 分享类型
		 */
		@JavascriptInterface
		public void setShareMessage(String shareTitle , String shareContent , String targetUrl ,String shareImageURL,String shareType,String isShare){
			// Only the exact string "T" turns sharing on. Any other value, null included, hides
			// the share button and keeps the earlier share fields.
			if("T".equals(isShare)){
				sTitle = shareTitle ;
				sContent = shareContent ;
				tURL = targetUrl ;
				iURL = shareImageURL ;
				sType = shareType;
				handler.sendEmptyMessage(MSG_WHAT_SHARE_VISIBLE);
			}else{
				handler.sendEmptyMessage(MSG_WHAT_SHARE_GONE);
			}
		}

		@JavascriptInterface
		public void setCancelVisible(String flag){		
			// As with sharing, only "T" shows the cancel button, and any other value hides it.
			if("T".equals(flag)){
				handler.sendEmptyMessage(MSG_WHAT_CANCEL_VISIBLE);
			}else{
				handler.sendEmptyMessage(MSG_WHAT_CANCEL_GONE);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// History is cleared and then the WebView is destroyed, after the base class's onDestroy.
		mWebView.clearHistory();
		mWebView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always steps through webviewGoBack, and super.onKeyDown is never called.
		if(keyCode == KeyEvent.KEYCODE_BACK) webviewGoBack(mWebView); 
		return false;
	}

}
