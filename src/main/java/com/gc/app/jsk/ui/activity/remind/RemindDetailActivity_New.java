/*
 * Shows a message's title and loads its MsgUrl in a WebView with JavaScript turned on. A progress
 * dialog stays up from the start of loading until onPageFinished. Both the title-bar back button
 * and the hardware back key go through webviewGoBack.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.MessageInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 提醒详情页面, 显示消息的 MsgUrl 网页
 */
public class RemindDetailActivity_New extends BaseActivity {

	private TextView mTvTitle;
	private WebView mWebView;

	private MessageInfo messageInfo;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_remind_detail);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mWebView = (WebView) findViewById(R.id.remind_wv_detail);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page, including pages opened from links inside the first
				// one.
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initData() {
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		if (messageInfo != null) {
			mTvTitle.setText(messageInfo.getMsgTitle());
			// With no URL nothing is loaded and no dialog is shown; only the title appears.
			if (!TextUtils.isEmpty(messageInfo.getMsgUrl())) {
				showProgressDialog("正在加载");
				mWebView.loadUrl(messageInfo.getMsgUrl());
			}
		}
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			webviewGoBack(mWebView);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling in the superclass
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webviewGoBack(mWebView);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
