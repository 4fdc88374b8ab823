/*
 * Collects a new password twice, checks it locally, and sends a "changePWD" request with the user
 * ID through the inherited request helper. The reply comes back to handleMessage under what code
 * 0. On success the user sees a toast and is logged out; a failed reply is passed on to
 * BaseActivity. Taps on the back and next buttons reach onClick, which routes them.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 修改密码
 *
 */
public class ChangePWDActivity extends BaseActivity {

	//标题
	private TextView text_title;
	//新密码1
	private EditText edit_newPassword1;
	//新密码2
	private EditText edit_newPassword2;
	//新密码1
	private String newPassword1 = "";
	//新密码2
	private String newPassword2 = "";
	@Override
	protected void initComponent() {
		//设置初始化布局
		setContentView(R.layout.activity_change_pwd);
		//标题
		text_title = (TextView)findViewById(R.id.text_title);
		//新密码1
		edit_newPassword1 = (EditText)findViewById(R.id.newPassword1);
		//新密码2
		edit_newPassword2 = (EditText)findViewById(R.id.newPassword2);
	}

	@Override
	protected void registerListener() {
		
	}

	@Override
	protected void initData() {
		//设置标题名称
		text_title.setText("修改密码");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//后退操作
			finish();
			break;
		case R.id.btn_next:
			//请求修改密码
			changePWD();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求修改密码
	 */
	private void changePWD() {
		// Nothing is sent unless both fields pass checkInput, which also refreshes newPassword1
		// and newPassword2 from the fields first.
		if (checkInput()) {
			//请求消息
			RequestMessage params = new RequestMessage("changePWD");
			//设置新密码
			params.put("newPassword2", newPassword2);
			//设置用户id(账号)
			params.put("userID", getUserID());
			//请求
			request(handler, params, 0);
		}
	}
	/**
	 * 请求修改密码时输入框输入校验
	*@return boolean 是否校验通过
	 */
	public boolean checkInput() {
		boolean isFormat = true;
		//新密码1
		newPassword1 = edit_newPassword1.getText().toString();
		//新密码2
		newPassword2 = edit_newPassword2.getText().toString();
		// A null or empty entry, or a short one such as "abc" (length 3), fails here before the
		// two entries are compared, so each attempt shows at most one toast.
		if (TextUtils.isEmpty(newPassword1) || newPassword1.length() < 6) {
			//提示信息
			showToast("请输入6位或上的密码！");
			isFormat = false;
		} else if (!newPassword1.equals(newPassword2)) {
			//提示信息
			showToast("新密码两次输入不一致！");
			isFormat = false;
		}
		return isFormat;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean rb = true;
    	switch (msg.what) {
    	case 0:
			// An arg1 of 1 marks a successful reply, and the session is ended right after the
			// toast.
			if (msg.arg1 == 1) {
				//提示信息为：密码修改成功
				showCenterToast("密码修改成功");
				//登出
				logout();
				rb = false;
				break;
			}
			//失败时交由父类处理
		default:
			rb = super.handleMessage(msg);
			break;
    	}
    	return rb;
	}
}
