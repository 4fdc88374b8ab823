/*
 * Signup form for one event: initData shows the event passed as the "ActInfo" extra and pre-fills
 * name, mobile and email from the locally stored user record. Tapping submit runs checkInput,
 * which copies every input into the String fields. myActivityAdd then sends those fields, so
 * checkInput must run first. The reply comes back to handleMessage under what 0.
 */
package com.gc.app.jsk.ui.activity.act;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ActInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.BaseTool;

/*
*活动报名
*/
public class ActSignupActivity  extends BaseActivity{
	private TextView text_title;
	private TextView act_title,text_act_place,text_act_time;
	private EditText edit_name,edit_mobile,edit_email,edit_head_count,edit_notes;
	private String name,mobile,email,headcount,notes;//姓名 手机 邮箱 人数 备注
	private UserInfo userInfo;
	private ActInfo act_info;
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_act_signup);
		text_title = (TextView) findViewById(R.id.text_title);
		act_title = (TextView) findViewById(R.id.act_title);
		text_act_place = (TextView) findViewById(R.id.act_place);
		text_act_time = (TextView) findViewById(R.id.act_time);
		edit_name = (EditText) findViewById(R.id.name);
		edit_mobile = (EditText) findViewById(R.id.mobile);
		edit_email = (EditText) findViewById(R.id.email);
		edit_head_count = (EditText) findViewById(R.id.head_count);
		edit_notes = (EditText) findViewById(R.id.notes);
	}

	@Override
	protected void initData() {
		text_title.setText("预约报名");
		// The user record is loaded only when the event extra is present; without it the form
		// stays blank.
		act_info = (ActInfo) getIntent().getSerializableExtra("ActInfo");
		if(act_info!=null){
			act_title.setText(act_info.ActivityTitle);
			text_act_place.setText(act_info.ActivityPlace);
			text_act_time.setText(act_info.ActivityTime);
			userInfo = DBManager.getUserInfo(this, getUserID());
			edit_name.setText(userInfo.getNickName());
			edit_mobile.setText(userInfo.getMobile());
			edit_email.setText(userInfo.getEMail());
		}
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.submit:
			saveSubmit();
			break;
		}
	}
	private void saveSubmit(){
		if(checkInput()){
			// The event ID comes from the extra read in initData, not from any input field.
			myActivityAdd(act_info.ActivityID);
		}
	}
	/**
	 * 校验姓名、手机、人数等内容
	 * @return
	 */
	private boolean checkInput(){
		// Checks stop at the first failure and show one toast for it. Email and notes are never
		// checked, so they are sent as typed, even when empty.
		boolean ok = false;
		name = edit_name.getText().toString();
		mobile = edit_mobile.getText().toString();
		email = edit_email.getText().toString();
		headcount= edit_head_count.getText().toString();
		notes = edit_notes.getText().toString();
		if((name==null)||("".equals(name))){
			showCenterToast("姓名不能为空！");
			return ok;
		}
		
		if (!BaseTool.isMobileNO(mobile)) {
			showCenterToast("手机号输入格式不对！");
			return ok;
		}
		if(!BaseTool.isNumber(headcount)){
			showCenterToast("人数输入格式不对！");
			return ok;
		}
		ok = true;
		return ok;
	}
	/**
	 * 提交报名信息
	 */
	public void myActivityAdd(String activityID){
		// The dialog stays up until handleMessage dismisses it.
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage("myActivityAdd");
		reqMsg.put("userID", getUserID());
		reqMsg.put("activityID", activityID);
		reqMsg.put("name", name);
		reqMsg.put("mobile",mobile);
		reqMsg.put("email", email);
		reqMsg.put("headcount", headcount);
		reqMsg.put("notes", notes);
		// Tag 0 becomes msg.what in handleMessage, so the two values must stay equal.
		request(handler, reqMsg, 0);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for any message, before the switch, so a failed request also
		// clears it.
		dismissProgressDialog();
		switch (msg.what) {
		case 0:
			if(msg.arg1 == 1){
				showCenterToast("预约成功！");
				Intent i = new Intent(this, ActActivity.class);
				// Result code 1 goes back to the caller, with an intent that carries no extras.
				setResult(1, i);
				// Broadcast with no extras under action "com.gc.jsk.signup", so any receiver
				// registered for that action learns about the signup.
				Intent intent = new Intent("com.gc.jsk.signup");
				sendBroadcast(intent);
				finishActivity();
			}else{
				showCenterToast("预约失败！");
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}
	
}
