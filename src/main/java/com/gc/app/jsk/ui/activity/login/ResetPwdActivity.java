/*
 * Drives one screen that either registers a new member or resets an existing member's password,
 * chosen by the "userExists" extra and switchable at run time. Tapping the code button validates
 * the mobile number and asks the server for an SMS code (MSG_GET_SMSCODE). On success the server's
 * code is stored per number and a one-second countdown starts. Typing four characters into the
 * code field sends them for server-side checking (MSG_WAIT_CHKSMS), which sets checkMobileMsgPass
 * and enables Next. Next then calls register() or resetPwd(), both gated by checkInput(). Every
 * reply comes back through handleMessage() on the shared handler, keyed by the MSG_* constants.
 */
package com.gc.app.jsk.ui.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.view.MyButton;
import com.gc.app.jsk.util.LoginUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 找回密码，与注册合二为一
 */
public class ResetPwdActivity extends BaseActivity {
	
	private static final int MSG_REGISTER = 10001; //注册
	private static final int MSG_PWD_RESET = 10002; //密码重置
	private static final int MSG_GET_SMSCODE = 10003; //获取短信验证码
	/**
	 * Self-reposting message: each tick updates the button label and schedules the next tick one
	 * second later until the countdown ends.
	 */
	private static final int MSG_WAIT_SMSCODE = 10004; //获取验证码倒计时
	private static final int MSG_WAIT_CHKSMS = 10005; //检测短信验证码早客户端正确性
	/**
	 * Delay before opening the main screen after a -2 reply is handled.
	 */
	private static final long SPLASH_DELAY_MILLIS = 1000L;

	private Button button_next;

	private TextView text_title;
	private EditText text_mobile;
	private EditText text_mobilePassword1;
	private EditText text_mobilePassword2;
	private EditText text_resMes;
	private Button button_resMsg;

	private View ln_sms;
	private View ln_mobilePassword1;

	private LinearLayout style_phone;
	private LinearLayout style_card;

	/**
	 * Chooses what Next does: true sends a password reset, false registers; it becomes true after
	 * a successful registration or when the user picks the password-recovery button in the dialog.
	 */
	private boolean isUserExists = false; //用户是否已存在
	private String mobile;
	/**
	 * Random password generated by register(); after registration it is sent as oldPassword by the
	 * next resetPwd() call.
	 */
	private String activePwd = null;
	private String mobilePassword1;
	private String mobilePassword2;

	/**
	 * Countdown start in epoch milliseconds; 0 means no countdown is running, and any positive
	 * value makes taps on the code button do nothing.
	 */
	private long smsStartTime;

	private String mobileMessageClient = "";

	/**
	 * Set only by a successful MSG_WAIT_CHKSMS reply; checkInput() refuses to proceed while it is
	 * false.
	 */
	private boolean checkMobileMsgPass = false;

	private boolean bIsTrue = false;

	/**
	 * Server-issued SMS codes keyed by the mobile number they were requested for, so a code
	 * fetched for one number is not found after the number changes.
	 */
	private Map<String, String> mobileCodesFromServ = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_registered);

		text_title = (TextView) findViewById(R.id.text_title);

		style_card = (LinearLayout) findViewById(R.id.style_card);
		style_phone = (LinearLayout) findViewById(R.id.style_phone);

		text_mobile = (EditText) findViewById(R.id.mobile);
		text_mobilePassword1 = (EditText) findViewById(R.id.mobilePassword1);
		text_mobilePassword2 = (EditText) findViewById(R.id.mobilePassword2);

		text_resMes = (EditText) findViewById(R.id.resMes);
		button_resMsg = (Button) findViewById(R.id.resMsg);

		ln_sms = findViewById(R.id.ln_resMes);
		button_next = (Button) findViewById(R.id.btn_next);

		// Shows the SMS row only if the field already holds an 11-character value as returned by
		// formatMobile().
		showSmsValidation(formatMobile(null).length() == 11);

		ln_mobilePassword1 = findViewById(R.id.ln_mobilePassword1);
		showMobilePassword1(false);
		showMobilePassword2(false);
	}

	@Override
	protected void initData() {
		isUserExists = getIntent().getBooleanExtra("userExists", false);

		if (isUserExists) {
			text_title.setText("重置密码");
			String user = getIntent().getStringExtra("user");
			if (user != null)
				text_mobile.setText(user);
		} else {
			text_title.setText("会员注册");
		}

		button_next.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.resMsg:
			// A running countdown blocks repeat requests until MSG_WAIT_SMSCODE or
			// showSmsValidation(true) sets smsStartTime back to 0.
			if (smsStartTime > 0 ){
				break;
			}
			mobile = checkPhoneInput(null);
			if (mobile == null || mobile.length() == 0) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				text_mobile.requestFocus();
			} else {
				// The countdown start is recorded when the request is sent, not when the reply
				// arrives, and the number field is locked so the stored code stays keyed to this
				// number.
				sendMobileCheckMessage();
				smsStartTime = System.currentTimeMillis();
				button_resMsg.setBackgroundColor(Color.WHITE);
				text_mobile.setEnabled(false);
			}
			break;
		case R.id.btn_next:
			if (isUserExists) {
				// activePwd is non-null only after register() has run, so a plain reset sends no
				// oldPassword.
				resetPwd(activePwd);
				if (checkMobileMsgPass){
					showSmsValidation(false);
				}
			} else {
				register();
			}
			break;
		}
	}

	/**
	 * 向服务器请求获取短信验证码
	 */
	private void sendMobileCheckMessage() {
		RequestMessage params = new RequestMessage();
		params.setMsgType("register");
		params.setSubMsgType("certMobile_v2.2.3.150203");
		this.mobile = formatMobile(null);

		params.put("mobile", this.mobile);
		params.put("TS", String.valueOf(System.currentTimeMillis()));
		params.put("isNew", isUserExists?"0":"1");
		registerRequest(handler, params, MSG_GET_SMSCODE);
	}

	//服务器端校验正确性
	private void checkMobileMessage(String mobile, String mobileMessageClient, String mobileMessageServ) {
		RequestMessage params = new RequestMessage();
		params.setMsgType("register");
		params.setSubMsgType("certMobileMes");
		params.put("mobile", mobile) ;
		params.put("mobileMessageClient", mobileMessageClient);
		params.put("mobileCodesFromServ", mobileMessageServ) ;
		registerRequest(handler, params, MSG_WAIT_CHKSMS);
	}

	// 注册
	private void register() {
		if (checkInput(false)) {
			showSmsValidation(false);

			RequestMessage params = new RequestMessage();
			params.setMsgType("register");
			params.setCreateTime(System.currentTimeMillis() / 1000);
			params.put("mobile", mobile);
			// 随机生成 6 位初始密码
			activePwd = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
			params.put("password", activePwd);
			registerRequest(handler, params, MSG_REGISTER);
		}
	}

	// 重置密码
	private void resetPwd(String oldPwd) {
		boolean bIsTrue = checkInput(true);
		// 检测非空
		if (bIsTrue) {
			RequestMessage params = new RequestMessage();
			params.setMsgType("register");
			params.setSubMsgType("resetPwd");
			params.setCreateTime(System.currentTimeMillis() / 1000);
			params.put("mobile", mobile);
			params.put("smsCode", mobileMessageClient);
			// Empty or null old passwords are left out of the request entirely.
			if (oldPwd!= null && oldPwd.length()>0 )
				params.put("oldPassword", oldPwd);
			params.put("newPassword", mobilePassword2);
			registerRequest(handler, params, MSG_PWD_RESET);
		}
	}

	/** 手机号输入检测，返回有效手机号或 null */
	private String checkPhoneInput(String str) {

		boolean bShowSms;

		String mobile = formatMobile(str);

		if (mobile.length() ==11)
			bShowSms = true;
		else
			bShowSms = false;

		boolean bSmsVisible = ln_sms.getVisibility() == View.VISIBLE;

		// Toggles only on a change, because showSmsValidation(true) zeroes smsStartTime; calling
		// it on every keystroke of an 11-digit number would cancel a running countdown.
		if (bSmsVisible != bShowSms) {
			showSmsValidation(bShowSms);
		}

		return mobile != null && mobile.length() == 11 ? mobile : null;
	}

	private String formatMobile(String mobile) {

		if (mobile == null)
			mobile = text_mobile.getText().toString();

		return RequestURL.getInstance().initName(this, mobile);
	}

	/**
	 *
	 * @param isReSetPwd true : 同时检测新密码输入
     */
	private boolean checkInput(boolean isReSetPwd){

        boolean isOk = false;
		// Falls back to the current field text when no number has been captured yet from the code
		// button.
		if (mobile == null || mobile.length() == 0 )
			mobile = formatMobile(null);

		//短信验证码检测
		mobileMessageClient = text_resMes.getText().toString();
		// Null or empty here means no code was ever fetched for this number, so the user is
		// prompted to fetch one.
		String mobileMessageServ = mobileCodesFromServ.get(mobile);
		if( mobileMessageServ== null || mobileMessageServ.length() == 0){
			showSmsValidation(true);
			if (mobileMessageClient.length() > 0) {
				Toast.makeText(this, "请输入正确的手机验证码", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请获取手机验证码", Toast.LENGTH_SHORT).show();
			}
			text_resMes.requestFocus();
		}
		else if (!checkMobileMsgPass){
			Toast.makeText(this, "短信验证码输入不正确", Toast.LENGTH_SHORT).show();
			showSmsValidation(true);
		} else {
			// Zeroing the start time ends the countdown: the next MSG_WAIT_SMSCODE tick sees 0 and
			// restores the button.
			smsStartTime = 0;
			if ( isReSetPwd) {
				showSmsValidation(false);
				text_resMes.setEnabled(false); //验证码校验成功之后不可修改了
				//检测密码
				isOk = checkPasswordInput();
			} else{
				isOk = true;
			}
		}

		return isOk;
	}

	private boolean checkPasswordInput(){
		boolean isOk = false;
		// Two-phase check: the first call only reveals the hidden password fields and returns
		// false, so the user must tap Next again to submit.
		if (ln_mobilePassword1.getVisibility() == View.GONE) {
			showMobilePassword1(true);
			showMobilePassword2(true);
			text_mobilePassword1.requestFocus();
		} else {
			mobilePassword1 = text_mobilePassword1.getText().toString();
			mobilePassword2 = text_mobilePassword2.getText().toString();
			if (mobilePassword1.length() < 6) {
				Toast.makeText(this, "请输入正确的密码 (最少 6 位)", Toast.LENGTH_SHORT).show();
				text_mobilePassword1.requestFocus();
			} else if (!mobilePassword1.equals(mobilePassword2)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				text_mobilePassword2.requestFocus();
			} else {
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REGISTER: {
			if (msg.arg1 == 1) {
				 Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();

				String user = text_mobile.getText().toString();
				// Stores the randomly generated password, since the user has not chosen one yet.
				localSaveUtils.saveUserAccount(user, activePwd);

				isUserExists = true;
				showSmsValidation(false);
				ln_sms.setVisibility(View.GONE); //已经获取验证码，验证码不可修改
				// Reveals the password fields; with isUserExists now true, the next Next tap goes
				// to resetPwd(activePwd).
				checkPasswordInput();
			}
			break;
		}
		case MSG_PWD_RESET: { // 密码重置
			if (msg.arg1 == 1) {
				 Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();

				String user = text_mobile.getText().toString();
				localSaveUtils.saveUserAccount(user, mobilePassword2);

				Map<?, ?> map = gson.fromJson(msg.obj.toString(), Map.class);
				String userId = (String) map.get("userID");

				startActivity(new Intent(this, LoginActivity.class));

				finishActivity();

			}
			break;
		}

		case -2: {
			if (msg.arg1 == 1) {
				UserInfo user = gson.fromJson(msg.obj.toString(),
						UserInfo.class);
				if (user != null) {
					localSaveUtils.saveUserInfo(user, msg.obj.toString());

					// 保存用户信息
					localSaveUtils.saveUserAccount(mobile, mobilePassword2);

				}

			}
			// Scheduled whether or not arg1 is 1, so the screen always moves to MainActivity after
			// one second.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(ResetPwdActivity.this,
							MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finishActivity();
				}
			}, SPLASH_DELAY_MILLIS);
			break;
		}

		case MSG_WAIT_SMSCODE: {
			// Seconds left out of 60, e.g. 15,400 ms elapsed gives 60 - 15 = 45; a zero or
			// negative value ends the countdown.
			int waitTime = 60 - (int) ((System.currentTimeMillis() - smsStartTime) / 1000);

			if (smsStartTime > 0 && waitTime > 0) {
				button_resMsg.setText("还有 "+waitTime+" 秒");
				Message msg_wait = handler.obtainMessage(MSG_WAIT_SMSCODE);
				handler.sendMessageDelayed(msg_wait,1000);
			} else{
				smsStartTime = 0;
				button_resMsg.setBackgroundColor(Color.GREEN);
				button_resMsg.setText("获取验证码");
			}
			break;
		}
		case MSG_GET_SMSCODE: {
			String retStr = msg.obj.toString();
			if (msg.arg1 == 1) {

				Map<?, ?> map = gson.fromJson(retStr, Map.class);
				// Keyed by this.mobile, which sendMobileCheckMessage() set just before the
				// request.
				mobileCodesFromServ.put(mobile,(String)map.get("MobileMessageServ")) ;
				Message msg_wait = handler.obtainMessage(MSG_WAIT_SMSCODE);
				handler.sendMessageDelayed(msg_wait,1000);

				Toast.makeText(ResetPwdActivity.this, "4 位验证码将通过短信通知您，请查收！", Toast.LENGTH_SHORT).show();
			} else {
				smsStartTime = 0;
				button_resMsg.setBackgroundColor(Color.GREEN);
				button_resMsg.setText("获取验证码");
				// When arg2 is 3 during registration, a dialog offering password recovery replaces
				// the server's message.
				if (msg.arg2 == 3 && ! isUserExists) {
					/*
				 	* 如果当前还在注册用户，而未重置密码
				 	*/
					showMobileDialog(mobile);
				} else {
					Toast.makeText(ResetPwdActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}

		case MSG_WAIT_CHKSMS: //检测短信验证码
			// Next is enabled on either result; only success sets the pass flag, so a wrong code
			// is caught later by checkInput().
			if ( msg.arg1 == 1) {
				checkMobileMsgPass = true;
				button_next.setEnabled(true);
			} else {
				button_next.setEnabled(true);
			}
			break;
		}

		// Every message, handled here or not, is also passed to the base class.
		return super.handleMessage(msg);
	}

	@Override
	protected void registerListener() {
		// 注册 手机 输入检测
		text_mobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit so the SMS row appears or hides as the number reaches or
				// leaves 11 characters.
				checkPhoneInput(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 手机 输入框获得焦点时，再次检测
		text_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					checkPhoneInput(text_mobile.getText().toString());
				}
			}
		});

		text_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				checkPhoneInput(text_mobile.getText().toString());
				return false;
			}
		});

		// 重置密码 验证码 输入检测
		text_resMes.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobileMessageClient = text_resMes.getText().toString();
				mobile = formatMobile(null);
				String mobileMessageServ = mobileCodesFromServ.get(mobile);
				// When the stored server code contains "0|", its first two characters are dropped
				// before it is sent for checking.
				if (mobileMessageServ != null && mobileMessageServ.length()>0 && mobileMessageServ.contains("0|")){
					mobileMessageServ = mobileMessageServ.substring(2, mobileMessageServ.length());
				}

				// Checking fires each time the typed code has exactly four characters, including
				// after edits that return it to that length.
				if (mobileMessageClient.length() == 4){
					//向服务器校验短信验证码正确性
					checkMobileMessage(mobile, mobileMessageClient, mobileMessageServ);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows a custom dialog with the given text; its confirm button opens PerfectInfoActivity with
	 * the current mobile and mobilePassword2.
	 */
	public void showDialog(final String info) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_registered);

		MyButton btn_sure = (MyButton) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ResetPwdActivity.this, PerfectInfoActivity.class);
				i.putExtra("user", mobile);
				i.putExtra("password", mobilePassword2);
				startActivity(i);
				dialog.cancel();
			}
		});

		TextView text_msg = (TextView) window.findViewById(R.id.text_msg);
		text_msg.setText(info);
	}

	protected void showMobileDialog(String mobile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("如果是您本人，请使用找回密码功能！\n否则，请重新输入新手机号码");
		// define a full title
		builder.setTitle("手机号 "+mobile+" 已被注册");
		// define the button 1
		builder.setPositiveButton("重输号码", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// define the button 2
		builder.setNegativeButton("找回密码", new DialogInterface.OnClickListener() {
			// Switches the screen into reset mode and immediately requests a new code, repeating
			// the code-button steps without revalidating the number.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				text_title.setText("重置密码");
				isUserExists = true;

				sendMobileCheckMessage();
				smsStartTime = System.currentTimeMillis();
				button_resMsg.setBackgroundColor(Color.WHITE);
				text_mobile.setEnabled(false);

			}
		});
		// create
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showSmsValidation(boolean show) {
		ln_sms.setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_resMes).setVisibility(
				show ? View.VISIBLE : View.GONE);

		// Showing the row also cancels any countdown and restores the button to its ready state.
		if (show) {
			smsStartTime = 0;
			button_resMsg.setBackgroundColor(Color.GREEN);
			button_resMsg.setText("获取验证码");
		}
	}

	private void showMobilePassword1(boolean show) {
		ln_mobilePassword1.setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_mobilePassword1).setVisibility(
				show ? View.VISIBLE : View.GONE);
	}

	private void showMobilePassword2(boolean show) {
		findViewById(R.id.ln_mobilePassword2).setVisibility(
				show ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_mobilePassword2).setVisibility(
				show ? View.VISIBLE : View.GONE);
	}

	private void login(String user, String pwd) {
		LoginUtil.login(handler, user, pwd, true);
	}
}
