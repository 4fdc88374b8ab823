/*
 * Lets the user choose a password after SMS verification done on an earlier screen, whose number
 * and codes arrive as intent extras. Submitting checks the two entries locally and sends a setPwd
 * request. On success the account is saved locally and a login is started through LoginUtil on the
 * same handler.
 */
package com.gc.app.jsk.ui.activity.login;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.LoginUtil;

/**
 * 设置密码
 */
public class SetPwdActivity extends BaseActivity {
	private static final int MSG_WHAT_SET_PWD = 1100;
	private TextView mTvTitle;
	private EditText mEtPassword1;
	private EditText mEtPassword2;
	private EditText mEtInviteCode;
	private LinearLayout mLlayout;
	
	private boolean mIsRegister;

	private String mMobileServ;
	private String mobileCodeFromServ;
	private String mobileCodeFromClient;
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_login_setpwd);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mEtPassword1 = (EditText) findViewById(R.id.login_et_password1);
		mEtPassword2 = (EditText) findViewById(R.id.login_et_password2);
		mEtInviteCode = (EditText) findViewById(R.id.login_et_invite_code);
		mLlayout = (LinearLayout) findViewById(R.id.login_linear_invite);
	}

	@Override
	protected void initData() {
		// Without the extra, the screen defaults to registration mode and shows the invite-code
		// row.
		mIsRegister = getIntent().getBooleanExtra("is_register", true);
		if(mIsRegister){
			mTvTitle.setText("注册 ");
			mLlayout.setVisibility(View.VISIBLE);
		}else{
			mTvTitle.setText("重设密码");
			mLlayout.setVisibility(View.GONE);
		}
		mMobileServ = getIntent().getStringExtra("mobile");
		Log.d("SetPwdActivity", mMobileServ);
		// Server-issued and user-typed SMS codes from the previous screen, forwarded unchanged
		// except for the "0|" handling in requestSetPwd().
		mobileCodeFromServ = getIntent().getStringExtra("mobileCodesFromServ");
		mobileCodeFromClient = getIntent().getStringExtra("mobileMessageClient");
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.login_btn_setpwd:
			String s1 = mEtPassword1.getText().toString().trim();
			String s2 = mEtPassword2.getText().toString().trim();
			// Checks run in order on trimmed text: empty, mismatch, then length below 6, so only
			// the first failure is reported.
			if(TextUtils.isEmpty(s1)){
				showToast("请填写密码");
				return;
			}
			if(!s1.equals(s2)){
				showToast("两次填写密码不一致");
				return;
			}
			if(s1.length()<6){
				showToast("密码至少6位");
				return;
			}
			requestSetPwd();
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_SET_PWD:
			// An arg1 of either 1 or 200 counts as success.
			if(msg.arg1==1||msg.arg1 ==200){
				Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
				String account = formatMobile(mMobileServ);
				String pwd = mEtPassword1.getText().toString().trim();
				// The account is saved under the raw mobile extra, while login uses the formatted
				// number.
				localSaveUtils.saveUserAccount(mMobileServ, pwd);
				
				LoginUtil.login(handler, account, pwd, true);
			}else{
				showToast(msg.obj.toString());
				Log.i("jsk", "----------"+msg.obj.toString());
			}
			break;

		// After saving the account, control falls through to default, so -2 also reaches the base
		// class handler.
		case -2:
			String pwd = mEtPassword1.getText().toString().trim();
			localSaveUtils.saveUserAccount(mMobileServ, pwd);
			
		default:
			return super.handleMessage(msg);
		}
		return false;
	}

	// 设置密码请求
	private void requestSetPwd() {
		RequestMessage message = new RequestMessage("register");
		message.setSubMsgType("setPwd");
		message.setVersion(2);
		message.put("password", mEtPassword1.getText().toString().trim());
		message.put("inviteCode", mEtInviteCode.getText().toString().trim());
		// Drops the first two characters whenever the code contains "0|", matching the handling in
		// ResetPwdActivity.
		if (mobileCodeFromServ.contains("0|")){
			mobileCodeFromServ = mobileCodeFromServ.substring(2, mobileCodeFromServ.length());
		}
		message.put("mobileCodesFromServ", mobileCodeFromServ);
		message.put("mobileMessageClient", mobileCodeFromClient);
		message.put("mobile", formatMobile(mMobileServ));
		// Registration sends isNew as 1, a reset sends 0.
		message.put("isNew", Integer.valueOf(mIsRegister?1:0));
		request(handler, message, MSG_WHAT_SET_PWD);
	}
	private String formatMobile(String mobile){
		return RequestURL.getInstance().initName(this, mobile);
	}
}
