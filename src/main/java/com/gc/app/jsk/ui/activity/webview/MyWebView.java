/*
 * A WebView that, when built with the (Context, String) constructor, turns on JavaScript, file
 * access, database, DOM storage and geolocation, installs its own view and chrome clients, and
 * adds a thin horizontal progress bar and a hidden load-failure view as children. The chrome
 * client drives the progress bar and forwards fullscreen video and location prompts; the view
 * client keeps navigation inside this view and shows the failure view when an error was recorded
 * before the page finished. Callers opt in to extras through paired setters: setShouldOverrideUrl
 * with setOtherListener, setNeedFinishListener with setOnPageFinishedListener, plus
 * setFailReloadListener and setWebViewListener. The two other constructors skip all of this,
 * leaving context, progressBar and failView null.
 */
package com.gc.app.jsk.ui.activity.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gc.app.jsk.R;

public class MyWebView extends WebView {
	private Context context;
	private ProgressBar progressBar;
	private ScreenInterface screenListener;
	private webViewOtherInterface mInterfaceOther;
	private TextView tvFail;
	private View failView;
	private boolean needOverrind;
	private boolean showFailView;
	private LoadErroInterface mLoadErrorInterface;
	private boolean needFinishListener;
	private webViewFinishInterface mFinishInterface;

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public MyWebView(Context context, String cacheDirPath) {
		super(context);
		// context must be stored before initProgressBar and initfailView, which create and inflate
		// their views from it.
		this.context = context;
		progressBar = new ProgressBar(context);
		// 设置 Web 视图
		WebSettings webseting = this.getSettings();
		webseting.setJavaScriptEnabled(true);
		webseting.setAllowFileAccess(true);
		webseting.setDatabaseEnabled(true);
		// getDir with mode 0 (MODE_PRIVATE) creates the app-private directory if needed; the web
		// database and the geolocation database share it.
		String dir = context.getDir("db", 0).getPath();
		webseting.setDatabasePath(dir);
		webseting.setDomStorageEnabled(true);
		webseting.setGeolocationEnabled(true);
		webseting.setGeolocationDatabasePath(dir);
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());

		// 缓存
		if (!TextUtils.isEmpty(cacheDirPath)) {
			String cachePath = context.getDir("cache", 0).getPath();
			webseting.setAppCacheEnabled(true);
			webseting.setAppCachePath(cachePath);
			webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webseting.setAppCacheMaxSize(1024 * 1024 * 6);
		}
		initProgressBar();
		initfailView();
	}

	private void initfailView() {
		failView = LayoutInflater.from(context).inflate(
				R.layout.umeng_socialize_failed_load_page, null);
		failView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
		// Index 0 puts the failure view first among the children, so the progress bar added
		// earlier is drawn above it.
		addView(failView, 0);
		failView.setVisibility(View.GONE);
		tvFail = (TextView) failView.findViewById(R.id.tv_fail_webview);
		// Clearing showFailView first lets the next onPageFinished hide the failure view;
		// setFailReloadListener has to be called before the user can tap here.
		tvFail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFailView = false;
				tvFail.setVisibility(View.GONE);
				mLoadErrorInterface.onClickReload();
			}
		});
	}

	/**
	 * 初始化加载条组件
	 */
	private void initProgressBar() {
		// Replaces the plain bar made in the constructor with a horizontal one that spans the
		// width, is 8 pixels tall and sits at x 0, y 0.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, 8, 0, 0));
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.progressbar_drawable);
		progressBar.setProgressDrawable(drawable);
		addView(progressBar);
	}

	public void setShouldOverrideUrl(boolean needOverrind) {
		this.needOverrind = needOverrind;
	}

	public void setWebViewListener(ScreenInterface screenListener) {
		this.screenListener = screenListener;
	}

	public void setOtherListener(webViewOtherInterface ontherInterface) {
		mInterfaceOther = ontherInterface;
	}

	public interface webViewOtherInterface {
		void shouldOverrideUrlloading(WebView view, String url);
	}

	public void setFailReloadListener(LoadErroInterface loadErrorInterface) {
		mLoadErrorInterface = loadErrorInterface;
	}

	public interface LoadErroInterface {
		void onClickReload();// 点击重新加载
	}

	public void setNeedFinishListener(boolean needFinishListener) {
		this.needFinishListener = needFinishListener;
	}

	public void setOnPageFinishedListener(webViewFinishInterface finishInterface) {
		mFinishInterface = finishInterface;
	}

	public interface webViewFinishInterface {
		void onPageFinished(WebView view);
	}

	public interface ScreenInterface {// webview视频播放界面全屏监听接口
		void fullScreen(View view, WebChromeClient.CustomViewCallback callback);

		void exitFullScreen();
	}

	public class MyWebViewClient extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same view and returns true so WebView does not handle it
			// again; when needOverrind is set, mInterfaceOther must be non-null.
			view.loadUrl(url);
			if (needOverrind) {
				mInterfaceOther.shouldOverrideUrlloading(view, url);
			}
			return true;
		}

		/*
		 * 网页开始加载
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * 网页加载完成，根据加载结果显示或隐藏失败页面
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// showFailView is set by onReceivedError during the load and stays true until the
			// reload tap clears it, so finished loads keep showing the failure view until then.
			if (showFailView) {
				tvFail.setVisibility(View.VISIBLE);
				failView.setVisibility(View.VISIBLE);
			} else {
				failView.setVisibility(View.GONE);
			}
			// When needFinishListener is true, mFinishInterface must have been set or this call
			// fails.
			if (needFinishListener) {
				mFinishInterface.onPageFinished(view);
			}
			super.onPageFinished(view, url);
		}

		/*
		 * 网络错误处理
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only records the error; the failure view is shown later, when onPageFinished runs.
			showFailView = true;
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		// 加载进度回调
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; any other value shows it again if hidden and sets it, so 35
			// leaves a visible bar at 35 of the default maximum 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		// 视频进入全屏播放
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// screenListener must be set before a page can enter fullscreen video, and likewise
			// for onHideCustomView below.
			screenListener.fullScreen(view, callback);
		}

		@Override
		// 视频播放退出全屏会被调用的
		public void onHideCustomView() {
			screenListener.exitFullScreen();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The dialog cannot be cancelled, so the user must pick: OK grants and Cancel denies
			// for this origin, and retain false means the choice is not remembered.
			new AlertDialog.Builder(context)
					.setTitle(origin)
					.setMessage("是否允许该网页获取您的位置？")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space the page asked for, so a 3 MB request gives a 6 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}
	}
}
