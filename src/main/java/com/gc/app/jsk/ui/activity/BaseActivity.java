/*
 * Base screen for the app's activities: onCreate sets up a Gson, a Handler that routes messages
 * back to handleMessage and the saved settings, and adds the activity to the application's stack.
 * It then calls the three abstract hooks in the order initComponent, initData, registerListener,
 * and only afterwards reads the "params" extra. Network calls run on a thread pool as JsonRunnable
 * jobs that report to a handler; handleMessage turns result codes into toasts, relogin dialogs or
 * navigation. A receiver registered in onCreate and unregistered in onDestroy shows or closes a
 * new-message dialog, and the rest are shared toast, dialog, keyboard and screen helpers.
 */
package com.gc.app.jsk.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.DialogUtil;
import com.gc.app.common.util.Helper;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.Manifest;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.HttpRequest;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.ConsultLoginActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.ui.activity.login.RegisteredActivity_New;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.LoginUtil;
import com.gc.app.jsk.util.TransationType;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, Handler.Callback {
	protected Gson gson;
	protected Handler handler;
	protected LocalSetting localSaveUtils;
	private ProgressDialog progressDialog;
	/**
	 * Reused relogin dialog, shared by the four-argument showLoginDialog and onDestroy so repeated
	 * session errors reuse one dialog.
	 */
	private Dialog mDialog;
	protected JSKApplication application;
	protected String TAG;
	private Toast mToast;
	protected Map<String, String> paramsMap;
	protected DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * The new-message dialog currently on screen; the receiver, showRecvMessageDialog and
	 * onDestroy all act on this one field.
	 */
	private Dialog mDialogNewMsg;
	/**
	 * Request code that needBindCell passes to startActivityForResult, so a subclass can recognise
	 * the bind-phone result.
	 */
	protected static final int REQUESTCODE_BINDCELL = 111;
	/**
	 * Every BaseActivity instance registers its own copy of this receiver. For "jsk_message", the
	 * dialog appears only if this activity is neither the consult list nor the single chat screen
	 * and is the top activity, so only the foreground screen reacts. "jsk_read_message" closes any
	 * new-message dialog that is showing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("jsk_message".equals(action)){
				final ChatMessage message  = (ChatMessage) intent.getSerializableExtra("message");
				String clsMyConsult = MyConsultActivity.class.getName();
				String clsChatSingle = ConsultSingleActivity.class.getName();
				String clsCurrent = BaseActivity.this.getClass().getName();
				if (!clsMyConsult.equals(clsCurrent) && !clsChatSingle.equals(clsCurrent) 
						&& clsCurrent.equals(Helper.getTopActivityName(BaseActivity.this))){
					showRecvMessageDialog(message);
				}
			} else if ("jsk_read_message".equals(action)){
				if (mDialogNewMsg != null){
					if (mDialogNewMsg.isShowing()){
						mDialogNewMsg.dismiss();
					}
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		gson = new Gson();
		handler = new Handler(this);
		application = (JSKApplication) this.getApplication();
		application.pullActivity(this);
		localSaveUtils = LocalSetting.init(this);
		initComponent();
		initData();
		registerListener();
		// Because this assignment comes after the hooks above, paramsMap is still null inside
		// initComponent, initData and registerListener. It also stays null when the intent has no
		// "params" extra.
		paramsMap = (Map<String, String>) this.getIntent().getSerializableExtra("params");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("jsk_message");
		filter.addAction("jsk_read_message");
		// only the app's own broadcasts: senders must hold its signature permission
		registerReceiver(mReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	/**
	 * Reads the user from saved settings through gson. A null result means not logged in: isLogin
	 * relies on that, and getUserID returns "" in that case.
	 */
	protected UserInfo getUserInfo() {
		return localSaveUtils.getUserInfo(gson);
	}

	protected String getUserID() {
		UserInfo userInfo = getUserInfo();
		return userInfo != null ? userInfo.UserID : "";
	}

	protected boolean isLogin() {
		return getUserInfo() != null;
	}

	protected String getAccessToken() {
		return LocalSetting.getAccessToken();
	}

	protected boolean isNetWorkAvailable() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			showToast("当前网络不可用！！！");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * When offline, it closes any progress dialog the caller opened and shows a toast, and the
	 * handler receives nothing. Otherwise it queues a JsonRunnable for the user server URL with
	 * the access token, passing the tag through so the handler can tell replies apart.
	 */
	public void request(Handler handler, HashMap<String, Object> params,
			int tag) {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();
			showToast("当前网络不可用！！！");
		} else {
			ThreadPoolUtils.execute(new JsonRunnable(handler, JskRequestURL
					.getUserServerURL(), params, getAccessToken(), tag));
		}
	}
	
	/**
	 * 注册时调用的接口
	 * @param handler
	 * @param params
	 * @param tag
	 */
	public void registerRequest(Handler handler, HashMap<String, Object> params,
			int tag) {
		// Unlike request, this skips the network check, sends an empty token and builds its URL
		// from RequestURL with "?state=register" appended.
		ThreadPoolUtils.execute(new JsonRunnable(handler, RequestURL
				.getUserServerURL() + "?state=register", params, "", tag));
	}

	/**
	 * Removal goes through the application's activity stack; onBackPressed also uses this path
	 * instead of the default back behaviour.
	 */
	protected void finishActivity() {
		application.popActivity(this);
	}

	protected abstract void initComponent();

	protected abstract void initData();

	protected abstract void registerListener();

	public abstract void onClick(View v);

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -2:
			if (msg.arg1 == 1) {
				// The reply JSON is stored twice, parsed into the user database and raw in
				// LocalSetting. The IM login then runs on a pool thread, and MainActivity is
				// opened with SINGLE_TOP before this screen is popped. An unparsable reply that
				// yields null breaks to the second switch, where arg1 1 returns false.
				UserInfo userinfo = gson.fromJson(msg.obj.toString(),
						UserInfo.class);
				if (userinfo != null) {
					// 将更新后的用户信息保存的数据库
					DBManager.updateUserDB(this, userinfo);
					localSaveUtils.saveUserInfo(userinfo, msg.obj.toString());
					
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								XMPPConnectionManager.getInstance().login();
								Log.i("JSK——IM", "登录成功");
							} catch (XMPPException e) {
								Log.w("JSK——IM", "登录失败", e);
							}
						}
					});
					startActivity(new Intent(this, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finishActivity();
					return false;
				} else {
					break;
				}
			} else {
				if (msg.arg1 == -6) {
					showLoginDialog("", "您的账号已在别处登录", true, false);
					return true;
				}
				break;
			}
		case -1:// 退出程序
			((JSKApplication) getApplicationContext()).exit();
			LocalSetting setting = LocalSetting.getInstance();
			HttpRequest.clearCookie();
			setting.saveUserInfo(null);
			setting.saveUserAccount(setting.getUserAccount(), "");
			startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			return false;	
		}
		// Generic result codes carried in arg1, reached by any what other than -1 and by -2
		// replies that break above.
		switch (msg.arg1) {
		case -1:// Session Invalid
			// The IM disconnect is network work, so it runs on its own thread while the dialog is
			// shown on this one. The message text depends on whether the session timed out or was
			// invalidated.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					XMPPConnectionManager.getInstance().disConnection();
				}
			}).start();
			String content = "";
			if(LocalSetting.getInstance().isSessionTimeout())//session is out of time
			    content = "长时间空闲，您的登录已过期，\n您是否重新登录?";
			else //session is Invalid
				content = "刚才您的手机已断线，\n您是否重新登录?";
			showLoginDialog("重新登录", content, false, false);
			return true;
		case -2:// data acquire fail
			// A non-blank server message in obj is shown as is; otherwise a generic failure toast
			// appears.
			if ((msg.obj != null) && (!msg.obj.toString().trim().equals("")))
				showToast((String) msg.obj);
			else
				showToast("请求失败");
			break;
		case -3:// no network
			showToast("当前没有网络！");
			break;
		case -4:// Server Exception
			showToast("服务器异常！");
			break;
		case -5:
			// Kicked by another device: the IM connection is dropped on a background thread, then
			// the relogin dialog offers to log in again.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					XMPPConnectionManager.getInstance().disConnection();
				}
			}).start();
			showLoginDialog("", "您的账号已在别处登录", true, true);
			return true;
		case 1:
			return false;
		case 2:
			showLoginDialog("警告", "用户名密码错误，请重新登录！！！");
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * A null type or an unmatched type leaves the system's default transition in place.
	 */
	public void startActivity(Intent intent, TransationType type) {
		super.startActivity(intent);
		if (type == TransationType.LEFT_IN_LEFT_OUT) {
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else if (type == TransationType.LEFT_IN_RIGHT_OUT) {
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else if (type == TransationType.RIGHT_IN_LEFT_OUT) {
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else if (type == TransationType.RIGHT_IN_RIGHT_OUT) {
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}

	}

	public void logout() {
		LoginUtil.logout(handler);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/* 显示居中轻提示 */
	protected void showCenterToast(String msg) {
		// One Toast instance is reused by this method and showToast, so quick calls replace the
		// text instead of queuing toasts.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/* 显示轻提示 */
	protected void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}

	/* 显示加载框 */
	protected void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);

		}
		// The custom layout is set on the window after show(), replacing the default progress view
		// each time. An empty message becomes "加载中...", and a null message throws at length()
		// inside the try, so the text is left unset.
		progressDialog.show();
		progressDialog.getWindow().setContentView(R.layout.progress_dialog);
		try {
			TextView tv = (TextView) progressDialog
					.findViewById(R.id.txt_message);
			if (tv != null) {
				if (message.length() == 0)
					message = "加载中...";
				tv.setText(message);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/* 取消加载框 */
	protected void dismissProgressDialog() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, so the exception is caught to avoid crashing.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}
	}

	// 显示重新登录对话框
	private void showLoginDialog(String title, String message) {
		// Single-button variant: confirming opens the login screen and pops this activity.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_relogin_single);
		Button mSureBtn = (Button) window
				.findViewById(R.id.btn_dialog_relogin_sure);
		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

				startActivity(new Intent(BaseActivity.this, LoginActivity.class));
				finishActivity();
			}
		});

	}

	private void showLoginDialog(String title, String message, boolean isOtherPhoneLogin, boolean isreLogin) {
		// The dialog is built only when it is not already showing, so a second error while it is
		// visible adds nothing. The left button logs in again with saved credentials and kickoff
		// set to true; the right button sends the user to the login screen.
		if (mDialog == null){
			mDialog = new AlertDialog.Builder(this).create();
		}
		if (!mDialog.isShowing()){
			mDialog.show();
			Window window = mDialog.getWindow();
			window.setContentView(R.layout.dialog_relogin);
			Button leftBtn = (Button) window.findViewById(R.id.btn_dialog_relogin_left);
			Button rightBtn = (Button) window.findViewById(R.id.btn_dialog_relogin_right);

			leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					reLogin(true);
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					startActivity(new Intent(BaseActivity.this,LoginActivity.class));
					finishActivity();
				}
			});
		}

	}

	// 重新登录
	private void reLogin(boolean kickoffLogins) {
		// With no saved account it falls back to the login screen. Otherwise the name is
		// normalised by initName and LoginUtil.login receives this activity's handler, which
		// handles the reply.
		String userName = localSaveUtils.getUserAccount();
		String userPwd = localSaveUtils.getUserPwd();
		if (TextUtils.isEmpty(userName)) {
			startActivity(new Intent(this, LoginActivity.class));
			finishActivity();
		} else {
			userName = JskRequestURL.getInstance().initName(getApplicationContext(), userName);
			LoginUtil.login(handler, userName, userPwd, kickoffLogins);
		}
	}

	public DialogInterface.OnDismissListener getDialogcanlistener() {
		return mOnDismissListener;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	/**
	 * 点击空白处 隐藏软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput();
		return super.onTouchEvent(event);
	}

	public void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputMethodManager != null) {
			View view = this.getCurrentFocus();
			if (view != null) {

				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}

		}

	}

	public void showSoftInput(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public PackageInfo getPackageInfo() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = null;
		try {
			// Returns null if the package lookup throws NameNotFoundException.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packInfo;

	}

	public void showExitDialog(String title, String content, Context context) {

		// The dialog is built on the given context, which need not be this activity. Both buttons
		// close it and then call the overridable onExitDialogOKClick or onExitDialogCancelClick
		// hooks, which do nothing here.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView title1 = (TextView) window.findViewById(R.id.dialog_title);
		TextView context1 = (TextView) window.findViewById(R.id.dialog_content);
		title1.setText(title);
		context1.setText(content);

		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
				onExitDialogOKClick();

			}
		});

		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
				onExitDialogCancelClick();

			}
		});
	}
	
	public void showExitDialog(String title, String content,String btntxt_ok,String btntxt_cancel,Context context) {

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		// Same as the variant above, but outside touches don't close the dialog and the caller
		// supplies both button labels.
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView title1 = (TextView) window.findViewById(R.id.dialog_title);
		TextView context1 = (TextView) window.findViewById(R.id.dialog_content);
		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		title1.setText(title);
		context1.setText(content);
		ok.setText(btntxt_ok);
		cancel.setText(btntxt_cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
				onExitDialogOKClick();

			}
		});

		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
				onExitDialogCancelClick();

			}
		});
	}
	

	protected void onResume() {
		super.onResume();
		// Analytics and push sessions are paired with the onPause calls below; each resume must be
		// matched by a pause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Open dialogs are closed when the activity is destroyed, and the receiver is unregistered
		// to match its registration in onCreate.
		DialogUtil.dismissDialog(mDialog);
		DialogUtil.dismissDialog(progressDialog);
		DialogUtil.dismissDialog(mDialogNewMsg);
		unregisterReceiver(mReceiver);
	}

	public void onExitDialogOKClick(){}
	public void onExitDialogCancelClick(){}

	/**
	 * 根据手机的分辨率从 dp 的单位 成 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 成 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, so 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public int getScreenWidth(){
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Fills outMetrics from the default display; getScreenHeight below uses the same lookup.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}
	
	/**
	* 设置添加屏幕的背景透明度
	* @param bgAlpha
	*/
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// This alpha applies to the whole activity window, 0.0 fully transparent and 1.0 opaque.
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	/**
	 * webview能回退则回退并返回false，否则结束当前页面并返回true
	 */
	protected boolean webviewGoBack(WebView webview){
		// A null WebView is treated like one with no history, so the screen finishes.
		if (webview!=null){
			if (webview.canGoBack()){
				webview.goBack();
				return false;
			}
			else{
				finish();
				return true;
			}
		}
		else{
			finish();
			return true;
		}
	}
	
	public void showRecvMessageDialog(final ChatMessage message){
		// 显示新消息提醒
		if (mDialogNewMsg != null && mDialogNewMsg.isShowing()){
			mDialogNewMsg.dismiss();
			mDialogNewMsg = null;
		}
		Log.d("IMChatService", "显示对话框");
		mDialogNewMsg = new AlertDialog.Builder(this).create();
		mDialogNewMsg.setCanceledOnTouchOutside(false);
		mDialogNewMsg.show();
		Window window = mDialogNewMsg.getWindow();
		window.setContentView(R.layout.dialog_recv_msg);
		Button rightBtn = (Button) window.findViewById(R.id.dialog_btn_recv_right);
		ImageView img_cancel = (ImageView) window.findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialogNewMsg.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialogNewMsg.dismiss();
				Intent intent = new Intent(BaseActivity.this, ConsultLoginActivity.class);
				intent.putExtra("message", message);
				// The message travels to ConsultLoginActivity as an extra, started with
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		mDialogNewMsg.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 第三方登录且未绑定手机号时，打开绑定手机界面
	 */
	protected boolean needBindCell() {
		// A third-party login is recognised by a non-empty Platform and OpenID. If Mobile is
		// empty, the register screen opens in mode 3 for result, and true tells the caller the
		// bind screen was launched.
		UserInfo userInfo = getUserInfo();
		if (!TextUtils.isEmpty(userInfo.Platform) && !TextUtils.isEmpty(userInfo.OpenID)
				&& TextUtils.isEmpty(userInfo.Mobile)){
			Intent intent = new Intent(this, RegisteredActivity_New.class);
			intent.putExtra("func_flag", 3);
			startActivityForResult(intent, REQUESTCODE_BINDCELL);
			return true;
		} else {
			return false;
		}
	}
}
