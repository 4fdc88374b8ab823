/*
 * Runs the login screen, which fills in the saved account and password and keeps a history of up
 * to five recent account names in a private file using Java serialization. Password login checks
 * the fields, then hands the work to LoginUtil with the activity's handler. WeChat login goes
 * through Umeng: authorization first, then a profile fetch, then LoginUtil. Both paths report back
 * as message -2 in handleMessage. On success, that method stores the user, starts the IM login on
 * a pool thread and opens the main screen. The history dropdown is built lazily on its first tap.
 */
package com.gc.app.jsk.ui.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LoginUtil;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnDismissListener {

	private Button mBtnLogin;
	private EditText edit_username, edit_pwd;

	/** 历史登录账号 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Built once in initPopup over mList itself, so the dropdown shows the same list that
	 * onDestroy later saves.
	 */
	private ArrayAdapter<String> mAdapter;// 下拉框的适配器
	/** 下拉框 */
	private PopupWindow popupWindow;
	private ListView mListView;
	/**
	 * Set when the popup opens and cleared only by onDismiss, so each drop_down tap either opens
	 * or closes it.
	 */
	private boolean mShowing = false;

	/** 是否初始化下拉框 */
	private boolean isInitPopup = false;
	/**
	 * Assigned in loginByUmeng and reused by getUserInfo, so getUserInfo depends on loginByUmeng
	 * having run first.
	 */
	private UMSocialService mController;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_login2);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		mBtnLogin = (Button) findViewById(R.id.btn_login);

		// initData also sets the username, from the newest history entry when the history file
		// holds any.
		edit_username.setText(localSaveUtils.getUserAccount());
		edit_pwd.setText(localSaveUtils.getUserPwd());

	}

	@Override
	protected void initData() {
		// 读历史账号数据
		ObjectInputStream objIn = null;
		try {
			// Reads the list that onDestroy writes. On first run the file is missing, the
			// exception is caught, and mList stays the empty list it was initialised with.
			objIn = new ObjectInputStream(openFileInput("user.obj"));
			mList = (ArrayList<String>) objIn.readObject();
			if (mList.size() > 0) {
				// The last element is the newest, because onDestroy moves the current name to the
				// end.
				edit_username.setText(mList.get(mList.size() - 1));
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (objIn != null) {
				try {
					objIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void registerListener() {
	}

	/**
	 * 输入密码登陆
	 */
	private void login(boolean isLogin) {

		// The name passes through initName before the empty check. Both values are trimmed, so a
		// password of only spaces counts as empty.
		String name = JskRequestURL.getInstance().initName(getApplicationContext(),
				edit_username.getText().toString().trim());
		String pwd = edit_pwd.getText().toString().trim();

		if (name == null || name.length() == 0 || pwd == null
				|| pwd.length() == 0) {
			showToast("请输入用户名密码");
			return;
		}
		// The dialog is dismissed in handleMessage once message -2 arrives.
		showProgressDialog("");
		LoginUtil.login(handler, name, pwd, isLogin);
	}

	/** 控件点击事件 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			login(true);
			break;
		case R.id.btn_registered: {
			Intent intent = new Intent(this, RegisteredActivity_New.class);
			intent.putExtra("func_flag", 0);
			startActivity(intent);
			break;
		}
		case R.id.drop_down:

			// The popup is built only on the first tap that finds history. With no history,
			// popupWindow stays null and the tap does nothing.
			if (mList != null && (mList.size() > 0) && !isInitPopup) {
				isInitPopup = true;
				initPopup();
			}

			if (popupWindow != null) {
				// The close branch does not reset mShowing here, because onDismiss does it.
				if (!mShowing) {
					// Shows the list under the username field, shifted 5 pixels up.
					popupWindow.showAsDropDown(edit_username, 0, -5);
					mShowing = true;
				} else {
					popupWindow.dismiss();
				}
			}
			break;
		// Opens the same registration screen in mode 1. "login_name" is trimmed, while "user" is
		// untrimmed and added only when non-empty.
		case R.id.btn_resetPwd: {
			Intent intent = new Intent(this, RegisteredActivity_New.class);
			intent.putExtra("login_name", edit_username.getText().toString()
					.trim());
			intent.putExtra("func_flag", 1);
			String user = edit_username.getText().toString();
			if (user.length() > 0) {
				intent.putExtra("user", user);
			}
			startActivity(intent);

			break;
		}
		// Mode 2 of the same screen, carrying only the trimmed name.
		case R.id.btn_sms_login: {
			Intent intent = new Intent(this, RegisteredActivity_New.class);
			intent.putExtra("login_name", edit_username.getText().toString()
					.trim());
			intent.putExtra("func_flag", 2);
			startActivity(intent);
			break;
		}
		case R.id.login_iv_wx_login: {
			// The returned name is not used here.
			JskRequestURL.getInstance().initName(getApplicationContext(),
					edit_username.getText().toString());
			loginByUmeng("weixin");
		}
			break;
		default:
			break;
		}

	}

	// 1：建立Android平台与微信的联系（微信）
	// 这里是在Activity中创建该工具类，这样可以监听微信授权回调后的事件
	private void loginByUmeng(String str) {

		// 联系平台
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

		// Only "weixin" registers the WeChat handler with the SDK; the platform is WEIXIN in
		// either case.
		if ("weixin".equals(str)) {
			// appId
			String appId = "YOUR_WEIXIN_APP_ID";
			// appSecret
			String appSecret = "YOUR_WEIXIN_APP_SECRET";

			// 添加微信平台
			UMWXHandler umwxHandler = new UMWXHandler(this, appId, appSecret);

			umwxHandler.setRefreshTokenAvailable(true);

			umwxHandler.addToSocialSDK();

			platform = SHARE_MEDIA.WEIXIN;
		}

		// 初始化Controller
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		// 2：授权操作
		mController.doOauthVerify(this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					// 3：授权完成后，获取用户资料
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {

						// The toast depends on a non-empty uid, but getUserInfo runs either way.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							Toast.makeText(LoginActivity.this, "授权成功.",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(LoginActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();

						}
						getUserInfo(platform);

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

						Toast.makeText(LoginActivity.this,
								"平台授权出错：" + e.getMessage(), Toast.LENGTH_SHORT)
								.show();


					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
	}

	// 3：提取用户资料
	private void getUserInfo(final SHARE_MEDIA platform) {

		mController.getPlatformInfo(this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {

						// Prints every profile field to standard output.
						for (Map.Entry<String, Object> entry : info.entrySet()) {
							System.out.println(entry.getKey() + " : "
									+ entry.getValue());
						}

						// Missing keys leave empty strings. Present values are cast to String.
						String openid = "";
						String nickname = "";
						String headimgurl = "";

						if (info.containsKey("openid")) {
							openid = (String) info.get("openid");
						}
						if (info.containsKey("nickname")) {
							nickname = (String) info.get("nickname");
						}
						if (info.containsKey("headimgurl")) {
							headimgurl = (String) info.get("headimgurl");
						}

						// platform.name() is the enum constant name, "WEIXIN" for this platform.
						// It is sent with the openid, nickname and avatar URL.
						LoginUtil.login(handler, platform.name(), openid,
								nickname, headimgurl, true);

					}
				});
	}

	@Override
	public boolean handleMessage(Message paramMessage) {
		// Hides the keyboard on every message, not just login results.
		hideSoftInput();
		switch (paramMessage.what) {
		// Message -2 carries the login result: arg1 == 1 means success, and obj holds the user
		// JSON or an error text.
		case -2:// 用户登录
			dismissProgressDialog();
			if (paramMessage.arg1 == 1) {
				// 记录成功的用户名
				String userName = edit_username.getText().toString();
				localSaveUtils.saveUserAccount(userName, "");
				// If parsing yields null, the screen stays open with the progress dialog already
				// gone.
				UserInfo user = gson.fromJson(paramMessage.obj.toString(),
						UserInfo.class);
				if (user != null) {
					DBManager.updateUserDB(this, user);
					localSaveUtils.saveUserInfo(user,
							paramMessage.obj.toString());
					localSaveUtils.saveUserAccount(edit_username.getText()
							.toString().trim(), "");

					//登录
					ThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {
							try {
								XMPPConnectionManager.getInstance().login();
								Log.i("JSK——IM", "登录成功");
							} catch (XMPPException e) {
								Log.w("JSK——IM", "登录失败",e);
							}
						}
					});

					// Opens the main screen as single-top, then finishActivity closes the login
					// screen.
					Intent intent = new Intent(this, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finishActivity();
				}
			} else {
				// On failure, a non-null obj is shown as a toast.
				if (paramMessage.obj == null) {
					break;
				} else if (paramMessage.obj.toString().trim() == null) {
					break;
				} else {
					showToast(paramMessage.obj.toString().trim());
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 重新登录弹出层
	 */
	private void reloginDialog() {
		// The custom layout goes onto the dialog's window after show(). Left retries password
		// login; right only closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_relogin);
		Button leftBtn = (Button) window
				.findViewById(R.id.btn_dialog_relogin_left);
		Button rightBtn = (Button) window
				.findViewById(R.id.btn_dialog_relogin_right);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				login(true);
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 保存历史账号到本地
		ObjectOutputStream objOut = null;
		// Removing and re-adding moves the name to the end with no duplicates, and the size cap
		// drops the oldest entry. Example: [a,b,c,d,e] with b gives [a,c,d,e,b]; with a new name f
		// it gives [a,b,c,d,e,f], then a is removed.
		String name = edit_username.getText().toString();
		mList.remove(name);
		mList.add(name);
		if (mList.size() > 5) {
			mList.remove(0);
		}
		try {
			// Mode 0 is private mode and replaces the file. Write errors are ignored, so the
			// previous history may remain.
			objOut = new ObjectOutputStream(openFileOutput("user.obj", 0));
			objOut.writeObject(mList);
		} catch (Exception e) {

		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/** 初始化下拉框 */
	private void initPopup() {

		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mList);
		mListView = new ListView(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The width is read on the first tap, after layout, so the popup matches the username
		// field.
		int width = edit_username.getWidth();
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The focusable popup receives the list taps, and a touch outside it dismisses it, which
		// fires onDismiss.
		popupWindow = new PopupWindow(mListView, width, height, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing an account clears the password so the other account's password is not reused.
		edit_username.setText(mList.get(position));
		edit_pwd.setText("");
		popupWindow.dismiss();
	}

}
