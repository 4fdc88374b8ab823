/*
 * Displays the format and text of a scanned code passed in the intent, and opens the text in the
 * in-app web page when it is a network URL.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.google.zxing.BarcodeFormat;

/**
 * 扫描结果页面
 */
public class QRCodeResultActivity extends BaseActivity {

	private TextView mTvTitle;
	private TextView mTvType;// 码的格式
	private TextView mTvResult;// 扫描到的内容
	private String result;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_qrcode_result);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvType = (TextView) findViewById(R.id.qrcode_tv_type);
		mTvResult = (TextView) findViewById(R.id.qrcode_tv_result);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("扫描结果");
		// The format extra may be absent, and then an empty type line is shown.
		BarcodeFormat type = (BarcodeFormat) getIntent().getSerializableExtra("type");
		result = getIntent().getStringExtra("result");
		mTvType.setText(type != null ? type.toString() : "");
		mTvResult.setText(result);
		// 网址显示为链接
		if (URLUtil.isNetworkUrl(result)) {
			mTvResult.setTextColor(getResources().getColor(R.color.mine_title_bg));
			mTvResult.setPaintFlags(mTvResult.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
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
		case R.id.qrcode_tv_result:
			// 打开网址
			if (URLUtil.isNetworkUrl(result)) {
				Intent intent = new Intent(this, CommonWebViewActivity.class);
				intent.putExtra("url", result);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
