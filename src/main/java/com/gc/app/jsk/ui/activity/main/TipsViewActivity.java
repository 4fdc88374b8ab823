/*
 * Shows one of two fixed tip screens, picked by the "type" intent extra, and closes the page when
 * the OK button is clicked.
 */
package com.gc.app.jsk.ui.activity.main;

import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 检测提示页：type 1 首次使用检测的提示，type 2 多次检测连接失败的提示；点“知道了”关闭
 */
public class TipsViewActivity extends BaseActivity {

	private TextView mTvTitle;
	private TextView mTvContent;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_tips_view);
		mTvTitle = (TextView) findViewById(R.id.tips_tv_title);
		mTvContent = (TextView) findViewById(R.id.tips_tv_content);
	}

	@Override
	protected void initData() {
		// A missing extra defaults to 1, so any value other than 2, including no extra at all,
		// shows the first-use tip.
		if (getIntent().getIntExtra("type", 1) == 2) {
			mTvTitle.setText(R.string.tips_view_fail_title);
			mTvContent.setText(R.string.tips_view_fail_content);
		} else {
			mTvTitle.setText(R.string.tips_view_first_title);
			mTvContent.setText(R.string.tips_view_first_content);
		}
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		// Only the OK button id finishes the page; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.tips_btn_ok:
			finish();
			break;
		default:
			break;
		}
	}
}
