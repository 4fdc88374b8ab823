/*
 * Shows the registration agreement page from its layout and sets its title. Only the back button
 * is handled.
 */
package com.gc.app.jsk.ui.activity.login;

import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 注册协议
 */
public class ProtocolActivity extends BaseActivity {

	private TextView mTvTitle;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_protocol);
		mTvTitle = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("健时康注册协议");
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
		default:
			break;
		}
	}
}
