/*
 * Account hub screen that routes taps to profile, registered cards, password change or logout. It
 * also holds a broadcast receiver for the "change_head_img" action that re-runs initData when that
 * action arrives. The receiver is registered through registerListener and removed in onPause.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;

public class AccountManageActivity extends BaseActivity
{
	private TextView text_title;  

	@Override
	protected void initComponent()
	{
		setContentView(R.layout.activity_account_manage);
		text_title = (TextView) findViewById(R.id.text_title);
	}
	
	@Override
	protected void initData()
	{
		text_title.setText("账号管理");
		
	}

	@Override
	public void onClick(View view)
	{
		// User info is fetched before every tap is dispatched, and its return value is not kept
		// here.
		getUserInfo();
		switch (view.getId())
		{
		case R.id.btn_back:
			finishActivity();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			break;
		case R.id.my_profile:
			startActivity(new Intent(AccountManageActivity.this, MyProfileActivity.class));
			break;
		case R.id.my_register:
			startActivity(new Intent(AccountManageActivity.this, RegisterCardListActivity.class));
			break;
		case R.id.my_changePwd:
			startActivity(new Intent(AccountManageActivity.this, ChangePWDActivity.class));
			break;
		case R.id.switch_user:
			logout();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		// Even after finishActivity on back, the key still goes to the superclass, which handles
		// back as well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void registerListener()
	{
		registerRecievers();
	}
	
	// 注册一个广播
	private void registerRecievers()
	{
		registerReceiver(myReciever, new IntentFilter("change_head_img"));
	}

	private final BroadcastReceiver myReciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if ("change_head_img".equals(action))
			{
				initData();
			}
		}
	};
	
	@Override
	protected void onPause()
	{
		try
		{
			unregisterReceiver(myReciever);
		} catch (IllegalArgumentException e)
		{
			// Only the not-registered case is swallowed, so pausing while the receiver is already
			// gone passes quietly. Any other IllegalArgumentException is rethrown.
			if (e.getMessage().contains("Receiver not registered"))
			{
			} else
			{
				throw e;
			}
		}
		super.onPause();
	}
}
