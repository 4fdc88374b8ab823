/*
 * Feedback form. The submit button reads the advice and contact fields, rejects an empty advice
 * with a toast, and sends an "adviceAdd" request with the user ID. The reply comes back through
 * handleMessage under MSG_WHAT_MINE_ADVICE, where a success shows a toast and closes the screen.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

public class AdviceActivity extends BaseActivity 
{
	private static final int MSG_WHAT_MINE_ADVICE = 1101;
	
	private String mAdvice;
	private String mContact;
	private EditText mEtAdvice;
	private EditText mEtContact;
	private TextView mTvTitle;
	
	
	@Override
	protected void initComponent() 
	{
		setContentView(R.layout.activity_advice);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mEtAdvice = (EditText) findViewById(R.id.userAdvice);
		mEtContact = (EditText) findViewById(R.id.contactWay);
	}

	@Override
	protected void initData() 
	{
		mTvTitle.setText("意见反馈");
	}
	

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			break;
		case R.id.btn_next:
			saveAdvice();
			break;

		default:
			break;
		}
	}
	/**
	 * 保存意见
	 */
	private void saveAdvice() 
	{
		// checkInput also copies both field texts into mAdvice and mContact, so it must run before
		// the request params are built. The contact may be empty.
		if(checkInput())
		{
			RequestMessage params = new RequestMessage("adviceAdd");
			params.put("userID", getUserID());
			params.put("adviceContent", mAdvice);
			params.put("contactWay", mContact);
			// The request carries this activity's handler, so the reply arrives in handleMessage
			// below.
			request(handler, params, MSG_WHAT_MINE_ADVICE);
		}
		
	}

	@Override
	protected void registerListener() 
	{
	}
	/**
	 * 判断输入是否有效
	 */
	public boolean checkInput()
	{
		mAdvice = mEtAdvice.getText().toString();
		mContact = mEtContact.getText().toString();
		if (TextUtils.isEmpty(mAdvice)) 
		{
			Toast.makeText(this,"提交内容为空！",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) 
		{
		case MSG_WHAT_MINE_ADVICE:
			// An arg1 of 1 marks success, and the break skips the superclass, so a successful
			// reply returns false.
			if (msg.arg1==1) 
			{
				Toast.makeText(this,"提交成功！",Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			// 提交失败时交给父类处理
		default:return super.handleMessage(msg);
		}
		return false;
	}

	
}
