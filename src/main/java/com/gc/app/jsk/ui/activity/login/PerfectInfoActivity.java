/*
 * Collects name, sex and birthday after sign-up, then logs in with the account passed in. The
 * steps are strict. Commit calls LoginUtil.login, whose reply arrives with what -2. The user is
 * then saved locally, the login message is copied, and the profile is posted. Only when that post
 * succeeds is the copied login message replayed to BaseActivity. If the save fails, the user stays
 * here with the dialog closed.
 */
package com.gc.app.jsk.ui.activity.login;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.LoginUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息（注册、重设密码之后）：填写姓名、性别、出生日期；以注册的账号登录，保存到本人档案后进入主界面
 */
public class PerfectInfoActivity extends BaseActivity {
	private static final int MSG_WHAT_SAVE_INFO = 1200;

	private TextView mTvTitle;
	private TextView mTvMobile;
	private EditText mEtName;
	private RadioButton mRbMan;
	private RadioButton mRbWoman;
	private EditText mEtBirthday;

	private String mMobile;
	private String mPassword;
	/**
	 * Message.obtain(msg) makes a copy, because the original message is recycled once it has been
	 * handled.
	 */
	private Message mLoginMsg;// 登录结果，保存完信息后交给 BaseActivity 进入主界面

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_perfect_info);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvMobile = (TextView) findViewById(R.id.perfect_tv_mobile);
		mEtName = (EditText) findViewById(R.id.perfect_et_name);
		mRbMan = (RadioButton) findViewById(R.id.perfect_rb_man);
		mRbWoman = (RadioButton) findViewById(R.id.perfect_rb_woman);
		mEtBirthday = (EditText) findViewById(R.id.perfect_et_birthday);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("完善信息");
		// RegisteredActivity 重设密码时带 mobile，其余带 user
		mMobile = getIntent().getStringExtra("mobile");
		// Used when no mobile extra was passed or it is empty.
		if (TextUtils.isEmpty(mMobile)) {
			mMobile = getIntent().getStringExtra("user");
		}
		mPassword = getIntent().getStringExtra("password");
		mTvMobile.setText(mMobile);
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
		case R.id.perfect_btn_commit:
			// Only the name is required. Sex and birthday are optional.
			if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
				showToast("请填写姓名");
				return;
			}
			showProgressDialog("提交中...");
			LoginUtil.login(handler, RequestURL.getInstance().initName(this, mMobile), mPassword, true);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -2:// 登录
			if (msg.arg1 == 1) {
				UserInfo user = gson.fromJson(msg.obj.toString(), UserInfo.class);
				if (user != null) {
					localSaveUtils.saveUserInfo(user, msg.obj.toString());
					mLoginMsg = Message.obtain(msg);
					requestSaveInfo(user.getPID());
					// Returning true holds back the base handling of the login until the save has
					// replied.
					return true;
				}
			}
			// A failed login or an unparsed user closes the dialog and passes the message to the
			// base handler.
			dismissProgressDialog();
			break;
		case MSG_WHAT_SAVE_INFO:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				// Replays the saved login message so BaseActivity does its login handling now that
				// the profile is stored.
				return super.handleMessage(mLoginMsg);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 保存到本人档案
	 */
	private void requestSaveInfo(String pid) {
		JSONArray jArr = new JSONArray();
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("PID", pid);
			jobj.put("PName", mEtName.getText().toString().trim());
			// If neither button is checked, PSex is left out. A blank birthday is left out as
			// well.
			if (mRbMan.isChecked()) {
				jobj.put("PSex", "AX01");
			} else if (mRbWoman.isChecked()) {
				jobj.put("PSex", "AX02");
			}
			if (!TextUtils.isEmpty(mEtBirthday.getText().toString().trim())) {
				jobj.put("PBirthDay", mEtBirthday.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The record is sent as a one-element array under data.
		jArr.put(jobj);
		RequestMessage message = new RequestMessage("healthRecordAdd");
		message.setSubMsgType("post");
		message.put("data", jArr);
		message.put("version", 2);
		request(handler, message, MSG_WHAT_SAVE_INFO);
	}
}
