/*
 * Shows one insurance product's page in a WebView. initData reads the product passed as the
 * ins_prod extra and sets the title to its short name. It then loads a dispatcher page built from
 * the H5 server base URL and the product's URL. A progress dialog shows while loading and is
 * dismissed when the page finishes. The calculate button opens InsuranceCalcuActivity for the same
 * product.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsProd;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ActivityCollections;

/**
 *
 * @ClassName: InsProdDetailActivity 
 * @Description: 保险产品的详情
 *
 */
public class InsProdDetailActivity extends BaseActivity {
	private static final int MSG_WHAT_INSUR_LOAD_WEB_PAGE = 4205;
	private String baseUrl;

	private TextView mTvtitle;
	private WebView mWvEval;

	private InsProd mInsProd;

	@Override
	protected void initComponent() {
		baseUrl = RequestURL.getH5ServerURL();
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insprod_detail);
		mWvEval = (WebView) findViewById(R.id.mine_wv_insprod);
		mWvEval.setWebChromeClient(new WebChromeClient());
        mWvEval.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        // Queues a message whose handling dismisses any progress dialog.
        handler.sendEmptyMessage(MSG_WHAT_INSUR_LOAD_WEB_PAGE);
		mTvtitle = (TextView) findViewById(R.id.text_title);
		mWvEval.requestFocus(View.FOCUS_DOWN);
		WebSettings settings = mWvEval.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_INSUR_LOAD_WEB_PAGE:
			dismissProgressDialog();
			break;
		}
		// Returns true for every message without calling the base handler.
		return true;
	}
	
	@Override
	protected void initData() {
		mInsProd = (InsProd)getIntent().getSerializableExtra("ins_prod");
		Log.i("JSK", "--------InsProdDetailActivity页面的mInsProd"+mInsProd);
		// Without a product extra, the title is left unchanged and nothing is loaded.
		if (mInsProd != null) {
			mTvtitle.setText(mInsProd.getInsProdSName());	
			String url = baseUrl + "/mobile/insurance/dispatcher.jsp?insProdUrl="+mInsProd.getInsProdUrl();
			Log.i("JSK", url);
			loadUrl(url);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.mine_btn_calcu_ins:
			startActivity(new Intent(this,InsuranceCalcuActivity.class).putExtra("ins_prod", mInsProd));
			ActivityCollections.addActivity(this);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键监听对应的返回键代码为KeyEvent.KEYCODE_BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns false for every key, including back after finishing.
		return false;
	}


	@Override
	protected void registerListener() {}

	public void loadUrl(String url){
		// The progress dialog is shown only when the WebView exists, and onPageFinished dismisses
		// it.
		if (mWvEval != null) {
			mWvEval.loadUrl(url);
			showProgressDialog("正在加载");
		} 
	}
}
