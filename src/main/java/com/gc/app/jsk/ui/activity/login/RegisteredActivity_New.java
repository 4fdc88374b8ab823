/*
 * Runs one phone-number-plus-SMS-code screen for four flows, chosen by an intent extra: register,
 * reset password, SMS-code login and third-party binding. Requesting a code stores the server's
 * SMSCode for that mobile and starts a 60-second countdown driven by delayed handler messages. An
 * SMS content observer fills in a 4-character code from the newest recent message. The next button
 * is enabled only when both fields have text and, if the protocol row is visible, its checkbox is
 * ticked. Submitting sends the request for the current flow, and handleMessage routes each reply
 * by its what code to SetPwdActivity, MainActivity or a result for the caller.
 */
package com.gc.app.jsk.ui.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LoginUtil;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPException;

@SuppressWarnings({ "rawtypes" })
public class RegisteredActivity_New extends BaseActivity {

	/**
	 * 在注册流程页面所处使用该枚举,标志当前处于是注册密码的流程
	 */
	public static final int IS_REGISTER = 0;
	/**
	 * 在注册流程页面所处使用该枚举,标志当前处于是设置密码的流程
	 */
	public static final int IS_SETPWD = 1;
	/**
	 * 在注册流程页面所处使用该枚举,标志当前处于是短信登陆的流程
	 */
	public static final int IS_SMS_LOGIN = 2;
	/**
	 * 在注册流程页面所处使用该枚举,标志当前处于是第三方绑定的流程
	 */
	public static final int IS_BIND = 3;

	// Request codes passed to registerRequest/request and matched as msg.what in handleMessage.
	// That method also treats what == -2 as the SMS-login reply.
	private static final int MSG_REGISTER = 10001;
	private static final int MSG_BIND = 10002;
	/**
	 * 获得手机验证码
	 */
	private static final int MSG_GET_SMSCODE = 10003;
	/**
	 * 等待获得手机验证码
	 */
	private static final int MSG_WAIT_SMSCODE = 10004;
	/**
	 * 手机验证码验证是否正确
	 */
	private static final int MSG_WAIT_CHKSMS = 10005;


	// Intent extra read in initData to pick the flow. When the extra is absent, the flow defaults
	// to IS_REGISTER.
	public static final String FUNC_FLAG_CURRENT_ACTIVITYF="func_flag";

	/**
	 * 从前页面获得的手机号码
	 */
	public static final String FRONT_LOGIN_NAME="login_name";
	private TextView mTvTitle;

	private TextView mTvRegInfo;

	private EditText mEtMobile;

	private EditText mEtSMSCode;

	private Button mBtnSms;

	private Button mBtnNext;
	private CheckBox mCheckBox;
	private LinearLayout mLlProtocol;
	
	/**
	 * 注册时生成的临时密码
	 */
	private String activePwd = null;
	/**
	 * 当前页面所处的流程
	 */
	private int mFuncFlag = -1;

	// Set in setmBtnNextEnable. It is forced true while the protocol row is GONE, so flows that
	// hide the row never wait on the checkbox.
	private boolean isCheckBoxSelected;

	private TextView mTvProtocol;
	private String mMobile;
	private TextView tvDeal;
	
	// Keyed by the 11-digit mobile the code was requested for. The value is the server's SMSCode
	// string. When that string contains "0|", the submit paths drop its first two characters
	// before sending it back, e.g. "0|5821" becomes "5821".
	private Map<String, String> mobileCodesFromServ = new HashMap<String, String>();//存放验证码的集合
	
	/***
	 * 短信内容的内容提供者
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_registered2);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvRegInfo = (TextView) findViewById(R.id.login_tv_reginfo);
		mEtMobile = (EditText) findViewById(R.id.login_et_mobile);
		mEtSMSCode = (EditText) findViewById(R.id.login_et_sms);
		mBtnSms = (Button) findViewById(R.id.login_btn_sms);
		mBtnNext = (Button) findViewById(R.id.login_btn_registered);
		mCheckBox = (CheckBox) findViewById(R.id.cb_protocol_rigister);
		mLlProtocol = (LinearLayout) findViewById(R.id.ll_protocol_register);
		// 协议设置下划线
		tvDeal = (TextView) findViewById(R.id.tv_protocol_register);	
		tvDeal.setText(Html.fromHtml("<u>健时康注册协议</u>"));		
		// Creates smsObserver. onDestroy unregisters that same object, so this must run before the
		// activity can be destroyed.
		registerListner();
	}

	@Override
	public void onExitDialogOKClick() {
		super.onExitDialogOKClick();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps the provider from calling into a finished activity.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	protected void registerListener() {
	}

	@Override
	protected void initData() {
		mFuncFlag = getIntent().getIntExtra(FUNC_FLAG_CURRENT_ACTIVITYF, IS_REGISTER);

		String loginName = getIntent().getStringExtra(FRONT_LOGIN_NAME);

		// Pre-fills the number passed from the previous screen. The text watcher then marks the
		// mobile field as non-empty.
		if (!TextUtils.isEmpty(loginName)){
			mEtMobile.setText(loginName);
		}

		//根据mFuncFlag的值初始化数据
		if (mFuncFlag == IS_REGISTER) {
			// Only the register flow makes the protocol row visible. That is what makes the
			// checkbox count in setmBtnNextEnable.
			mTvTitle.setText("注  册");
			mBtnNext.setText(mTvTitle.getText());
			mTvRegInfo.setVisibility(View.VISIBLE);
			mLlProtocol.setVisibility(View.VISIBLE);
		} else if (mFuncFlag == IS_SETPWD) {
			mTvTitle.setText("修改密码");
			mBtnNext.setText("下一步");
			mTvRegInfo.setVisibility(View.GONE);
		} else if (mFuncFlag == IS_SMS_LOGIN) {
			mTvTitle.setText("短信验证码登录");
			mBtnNext.setText("验证并登录");
			mTvRegInfo.setVisibility(View.GONE);
		} else if (mFuncFlag == IS_BIND) {
			mTvTitle.setText("第三方账号绑定");
			mBtnNext.setText("确认绑定");
			mTvRegInfo.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finishActivity();
			break;
		case R.id.login_btn_sms: // 获取验证码
			//在倒计时时，不允许再次获取验证码
			if(smsStartTime <= 0) {
				// smsStartTime is 0 while no countdown runs. A nonzero value ignores taps until
				// the countdown ends, a failed reply resets it, or checkInput clears it.
				mMobile = checkPhoneInput();
				if (TextUtils.isEmpty(mMobile)) {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					mEtMobile.requestFocus();
				} else {
					sendMobileCheckMessage();
					// The countdown is measured from this timestamp. Locking the mobile field
					// keeps the number tied to the code just requested.
					smsStartTime = System.currentTimeMillis();
					mEtMobile.setEnabled(false); // 获得验证码之后就设置输入框为不可点击状态。
				}
			}
			break;
		case R.id.cb_protocol_rigister: // 协议选择按钮
			setmBtnNextEnable();
			break;
		case R.id.tv_protocol_register: // 协议
			// 跳转到协议详情页面
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn_registered: // 注册、修改密码、获取验证码登录、绑定
			// The same button submits whichever flow mFuncFlag currently holds. showMobileDialog
			// can switch that flow at runtime.
			if (mFuncFlag == IS_REGISTER) { // --> 注册
				register();
			} else if (mFuncFlag == IS_SETPWD) { // --> 修改密码
				checkSmsCode();
			} else if (mFuncFlag == IS_SMS_LOGIN) { // --> 获取验证码登录
				smsLogin();
			} else if (mFuncFlag == IS_BIND) { // --> 绑定
				bind();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号码，发送短验证信息
	 */
	private void sendMobileCheckMessage() {
		// The field is validated again, but the request sends mMobile. Callers must therefore have
		// set mMobile from an earlier checkPhoneInput.
		if (checkPhoneInput() != null) {
			showProgressDialog("");
			RequestMessage params = new RequestMessage();
			params.setMsgType("register");
			params.setVersion(2);
			params.put("mobile", mMobile);
			// isNew is "1" only in the register flow, letting the server reject numbers that are
			// already registered. The reset and bind flows send "0".
			if (mFuncFlag != IS_SMS_LOGIN) {
				params.put("isNew", mFuncFlag == IS_REGISTER ? "1" : "0"); // 是否需要直接判定手机号已经被注册
				// isNew 1  为新用户    0   为修改密码
				params.setSubMsgType("certMobile"); // 短信验证
			} else {
				params.setSubMsgType("smsLoginCert"); // 短信验证登陆
			}
			// The reply comes back as MSG_GET_SMSCODE.
			registerRequest(handler, params, MSG_GET_SMSCODE);
			
		}
	}
	
	// Created on the UI thread, so observer callbacks arrive there and getSmsFromPhone can update
	// views directly.
	public Handler smsHandler = new Handler() {
	};
	
	
	// Any change under the SMS provider, including changes unrelated to this app, triggers a
	// re-read of the newest recent message.
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context,Handler handler) {
			super(handler);
		}

		/**
		 * 当短信内容提供者的内容发生改变的时候，系统会自动调用这个方法
		 */
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}
	
	/**
	 * 读取最新短信，从中提取验证码填入输入框
	 */
	private void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		// SMS_INBOX 内容提供者的地址
		String[] projection = { "body", "address", "person" };// 我取出自己需要使用的信息

		// 我取出5分钟以内的短信内容
		String where = " date >  " + (System.currentTimeMillis() - 5 * 60 * 1000);

		// Only messages newer than now minus 300000 ms (five minutes) are returned. Sorting by
		// date descending puts the newest first.
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

		// 只看最新的一条短信
		if (cur != null && cur.moveToNext()) {
			// The address and person columns are read but not used in filling the code.
			String number = cur.getString(cur.getColumnIndex("address"));// 手机号
			String name = cur.getString(cur.getColumnIndex("person"));// 联系人姓名列表
			String body = cur.getString(cur.getColumnIndex("body"));

			// 取出4位验证码
			Pattern p = Pattern.compile("[a-zA-Z0-9]{4}");
			Matcher m = p.matcher(body);		
			if (m.find()){
				String res = m.group();	
				mBtnSms.setText("获取验证码");
				mEtSMSCode.setText(res);
			}
		}
	}
	
	/**
	 * 验证验证码
	 */
	private void checkSmsCode() {
		// Validation comes first. The server compares its stored code with the typed one, and the
		// reply arrives as MSG_WAIT_CHKSMS.
		if (checkInput()) {
			RequestMessage params = new RequestMessage();
			params.setMsgType("register");
			params.setSubMsgType("certMobileMes"); 
			params.setVersion(2);			
			String smsCode = mEtSMSCode.getText().toString();
			params.put("mobile", mMobile);
			String mobileMessageServ=mobileCodesFromServ.get(mMobile);
			if(mobileMessageServ.contains("0|")){
				mobileMessageServ=mobileMessageServ.substring(2,mobileMessageServ.length());
			}	
			params.put("mobileCodesFromServ",mobileMessageServ);
			params.put("mobileMessageClient",smsCode);
			registerRequest(handler, params, MSG_WAIT_CHKSMS);
		}
	}
	
	/**
	 * 免密码注册
	 */
	private void register() {
		if (checkInput()) {	
			String smsCode = mEtSMSCode.getText().toString();	
			showProgressDialog("");
			RequestMessage params = new RequestMessage();
			params.setMsgType("register");
			params.setVersion(2);
			String mobileMessageServ=mobileCodesFromServ.get(mMobile);
			// The null-check is skipped here because checkInput has already required a non-empty
			// stored code for mMobile.
			if(mobileMessageServ.contains("0|")){
				mobileMessageServ=mobileMessageServ.substring(2,mobileMessageServ.length());
			}
			params.put("mobileCodesFromServ",mobileMessageServ);
			params.put("mobileMessageClient",smsCode);
			params.put("mobile", mMobile);
			//生成一个6位随机临时密码
			activePwd = String.format(Locale.getDefault(), "%06d", new SecureRandom().nextInt(1000000));
			params.put("password",activePwd);
			registerRequest(handler, params, MSG_REGISTER);
		}
	}
	
	/**
	 * 验证码登录
	 */
	private void smsLogin() {
		if (checkInput()) {
			String smsCode = mEtSMSCode.getText().toString();
			showProgressDialog("");
			String mobileMessageServ=mobileCodesFromServ.get(mMobile);
			// Unlike the other flows, the stored server code is passed as-is, without dropping
			// "0|".
			LoginUtil.login(handler, mMobile, null,
					true, mMobile, mobileMessageServ, smsCode);
		}
	}
	
	/**
	 * 绑定
	 */
	private void bind() {
		if (checkInput()) {
			showProgressDialog("");
			String smsCode = mEtSMSCode.getText().toString();
			String mobileMessageServ=mobileCodesFromServ.get(mMobile);
			RequestMessage params = new RequestMessage();
			// Sent through request rather than registerRequest. The reply is handled as MSG_BIND.
			params.setMsgType("");
			if(mobileMessageServ.contains("0|")){
				mobileMessageServ=mobileMessageServ.substring(2,mobileMessageServ.length());
			}
			params.put("mobileCodesFromServ",mobileMessageServ);
			params.put("mobileMessageClient",smsCode);
			params.put("mobile", mMobile);
			params.setVersion(2);
			request(handler, params, MSG_BIND);
		}
	}
	
	// Kept current by the two text watchers and combined in setmBtnNextEnable.
	private boolean isEtMobileNotNull;
	private boolean isEtSMSCodeNotNull;

	/**
	 * 设置点击下一步按钮的可用性
	 */
	private void setmBtnNextEnable() {
		//判断mCheckBox是否被选中
		if (mLlProtocol.getVisibility() == View.GONE) {
			isCheckBoxSelected = true;
		} else {
			isCheckBoxSelected = mCheckBox.isChecked();
		}
		// All three conditions must hold. Clearing either field disables the button again on its
		// next text change.
		if (isEtMobileNotNull && isEtSMSCodeNotNull && isCheckBoxSelected) {
			mBtnNext.setEnabled(true);
		} else {
			mBtnNext.setEnabled(false);
		}
	}
	// 注册监听
	private void registerListner() {
		// 创建短信SmsObserver对象
		smsObserver = new SmsObserver(this,smsHandler);
		// 监听短信内容提供者及其后代的变化
		getContentResolver().registerContentObserver(SMS_INBOX, true,smsObserver);
		// 给电话输入框添加侦听
		mEtMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the button state after every edit, including programmatic setText
				// calls from initData.
				if (TextUtils.isEmpty(mEtMobile.getText())) {
					isEtMobileNotNull = false;
				} else {
					isEtMobileNotNull = true;
				}
				setmBtnNextEnable();
			}
		});
		// 给短信输入框添加侦听
		mEtSMSCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also fires when getSmsFromPhone fills the field, which can enable the
				// button without the user typing.
				if (TextUtils.isEmpty(mEtSMSCode.getText())) {
					isEtSMSCodeNotNull = false;
				} else {
					isEtSMSCodeNotNull = true;
				}
				setmBtnNextEnable();
			}
		});
	}


	/**
	 * 验证手机号码
	 * 
	 * @return 11位手机号码，不合法时返回null
	 */
	@SuppressWarnings("unused")
	private String checkPhoneInput() {

		// The text is normalised through formatMobile. Anything that is not exactly 11 characters
		// afterwards is reported as null.
		String mobile = mEtMobile.getText().toString();

		mobile = formatMobile(mobile);

		if (mobile == null || mobile.length() != 11) {
			mobile = null;
		}
		return mobile;
	}
	/**
	 * 格式化手机号码
	 * 
	 * @param mobile
	 * @return 格式化后的手机号码
	 */
	private String formatMobile(String mobile) {
		// An empty argument falls back to the field's text. The actual normalisation is done by
		// RequestURL.initName.
		String cMobile = mobile;
		if (cMobile == null || cMobile.length() == 0) {
			cMobile = mEtMobile.getText().toString();
		}
		return RequestURL.getInstance().initName(this, cMobile);
	}

	private long smsStartTime;

	private SmsObserver smsObserver;
	/**
	 * 适用于注册和短信登录验证码操作
	 */
	private boolean checkInput() {
		// Passes only when mMobile is valid, a server code is stored for that exact mobile, and a
		// code has been typed. A code fetched for another number therefore fails.
		boolean result = false;
		mMobile = checkPhoneInput();
		if (TextUtils.isEmpty(mMobile)) {
			showToast("请填写正确手机号码");
		} else {
			String mobileMessageServ=mobileCodesFromServ.get(mMobile);
			if (TextUtils.isEmpty(mobileMessageServ)) {
				showToast("请输入正确的手机验证码");
			}else{
				String smsCode = mEtSMSCode.getText().toString();
				if (TextUtils.isEmpty(smsCode)) {
					showToast("请获取手机验证码");
					mEtSMSCode.requestFocus();
				} else {
					// Clearing the timestamp makes the next countdown tick take its stop branch,
					// and it allows a new code request.
					smsStartTime = 0L;
					result = true;
				}
			}	
		}
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -2: // 短信验证码登录返回
			hideSoftInput();
			dismissProgressDialog();
			// arg1 == 1 marks success for every reply handled here.
			if (msg.arg1 != 1) {
				showToast("验证码错误");
				return true;
			}
			UserInfo userInfo = gson.fromJson(msg.obj.toString(), UserInfo.class);
			if (userInfo != null) {
				// A new account gets the IS_NEW_REGISTER flag stored under a key suffixed with the
				// mobile.
				if (userInfo.isNew()) {
					SharedPreferencesUtil.getInstance(this).putBoolean(SharedPreferencesUtil.IS_NEW_REGISTER
											+ mMobile, true);
				}
				DBManager.updateUserDB(this, userInfo);
				localSaveUtils.saveUserInfo(userInfo, msg.obj.toString());
				localSaveUtils.saveUserAccount(mEtMobile.getText().toString().trim(), "");
				// 后台登录即时通讯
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
				startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finishActivity();
				return false;
			}
			// A reply that parses to no user falls through to the bind handling.
			return handleBindResult(msg);
		case MSG_BIND: // 第三方绑定返回
			return handleBindResult(msg);
		case MSG_GET_SMSCODE: // 获取短信验证码返回
			dismissProgressDialog();
			// Only a successful reply with a parseable body stores the code and schedules the
			// first tick 1000 ms later. Any other reply falls through to the reset below.
			if (msg.arg1 == 1) { // 成功
				// 成功发送才会进行倒计时，否则，重置按钮状态
				Map<String, Object> mapMobileCodesFromServ = (Map<String, Object>)
						StringUtil.getJSONObjFromString(msg.obj.toString(),
								new TypeToken<HashMap<String, Object>>() {}.getType());

				if (mapMobileCodesFromServ != null) {
					mobileCodesFromServ.put(mMobile, (String) mapMobileCodesFromServ.get("SMSCode"));
					handler.sendEmptyMessageDelayed(MSG_WAIT_SMSCODE,1000);
					ToastUtil.show("4 位验证码将通过短信通知您，请查收！");
					return false;
				}
			}
			smsStartTime = 0L;
			mBtnSms.setText("获取验证码");
			mEtMobile.setEnabled(true);  //如果验证码失败。手机号输入框还是可以继续修改
			// In the register flow, arg2 == 3 opens the already-registered dialog.
			if (msg.arg2 == 3&&mFuncFlag==IS_REGISTER) {
				showMobileDialog(mMobile);
			}
			break;
		case MSG_WAIT_SMSCODE: // 验证码 -- 倒计时
			dismissProgressDialog();
			// Remaining seconds use integer division. After 59500 ms, 60 - 59 = 1 and the button
			// shows 1 second. After 60000 ms the result is 0 and the countdown stops.
			int time2 = 60 - (int) ((System.currentTimeMillis() - smsStartTime) / 1000);
			if (smsStartTime > 0 && time2 > 0) {
				mBtnSms.setText("还有 " + time2 + " 秒");
				handler.sendEmptyMessageDelayed(MSG_WAIT_SMSCODE, 1000);
			} else {
				smsStartTime = 0L;
				mBtnSms.setText("获取验证码");
				mEtMobile.setEnabled(false);
			}
			break;
		case MSG_REGISTER: // 注册返回
			dismissProgressDialog();
			if (msg.arg1 == 1) { // 成功
				// The generated password is saved with the account. The server code, typed code,
				// mobile and password are then forwarded to SetPwdActivity, and this screen
				// closes.
				SharedPreferencesUtil.getInstance(this).putBoolean(SharedPreferencesUtil.IS_NEW_REGISTER
										+ mMobile, true);
				String mobile = mEtMobile.getText().toString();
				// 保存手机号和生成的密码
				localSaveUtils.saveUserAccount(mobile, activePwd);
				//跳转到设置密码页面
				Intent intent = new Intent(this, SetPwdActivity.class);
				intent.putExtra("mobileCodesFromServ", mobileCodesFromServ.get(mMobile));
				intent.putExtra("mobileMessageClient", mEtSMSCode.getText().toString());
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", activePwd);
				startActivity(intent);
				finish();
			}
			break;
		case MSG_WAIT_CHKSMS: // 修改密码验证码校验返回
			dismissProgressDialog();
			if (msg.arg1 == 1) { // 成功
				String mobile = mEtMobile.getText().toString();
				Intent intent = new Intent(this, SetPwdActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", activePwd);
				// This is true only when the flow is register. In the reset flow, activePwd keeps
				// whatever register() last set.
				intent.putExtra("is_register", mFuncFlag == IS_REGISTER);
				intent.putExtra("mobileCodesFromServ", mobileCodesFromServ.get(mMobile));
				intent.putExtra("mobileMessageClient", mEtSMSCode.getText().toString());
				startActivity(intent);
				finish();
			} else {
				showToast("验证码填写错误");
			}
			// Returns directly, so this reply never reaches the base handler.
			return false;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 处理绑定结果：成功时保存用户信息并返回上一页
	 */
	private boolean handleBindResult(Message msg) {
		// Shared by the MSG_BIND reply and the SMS-login fallback. On success it saves the user
		// and returns RESULT_OK to the caller.
		dismissProgressDialog();
		if (msg.arg1 != 1) {
			showToast("验证码错误");
			return true;
		}
		UserInfo item = gson.fromJson(msg.obj.toString(), UserInfo.class);
		localSaveUtils.saveUserInfo(item, msg.obj.toString());
		setResult(RESULT_OK);
		finish();
		showCenterToast("");
		return super.handleMessage(msg);
	}

	/**
	 * 提示对话框：
	 * 当该手机号码已被注册时，提示用户是否使用修改密码的功能，或者再次输入新的手机号
	 */
	protected void showMobileDialog(String mobile) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("如果是您本人，请使用找回密码功能！\n否则，请重新输入新手机号码");
		builder.setTitle("手机号 " + mobile + " 已被注册");
		//再次输入手机
		builder.setPositiveButton("重输号码", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//修改密码
		builder.setNegativeButton("找回密码", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mFuncFlag = IS_SETPWD;
				// The flag was just set to IS_SETPWD, so both conditionals pick the reset-password
				// labels.
				mTvTitle.setText(mFuncFlag == IS_REGISTER ? "注  册" : "修改密码");
				mBtnNext.setText(mFuncFlag == IS_REGISTER ? "注  册" : "下一步");
				sendMobileCheckMessage();
				smsStartTime = System.currentTimeMillis();
				mEtMobile.setEnabled(false);
			}
		});
		Dialog dialog = builder.create();
		// Touches outside do not close the dialog, so the user has to pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
