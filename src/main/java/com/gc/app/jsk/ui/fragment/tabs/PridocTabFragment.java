/*
 * Shows the private-doctor H5 page in a WebView inside a tab. createCustomView adds a MyWebView to
 * the layout. initData builds the page URL from session, user and server values, exposes a
 * JavaScript bridge named AndroidFunction, loads the page and registers a receiver that reloads
 * it. On the first lazy load, link clicks are sent to CommonWebViewActivity, and the same query
 * string is added to links on the H5 server's host. The bridge's beginConsult passes the first
 * doctor in a JSON list to ConsultOrderCheckUtil to check an order.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.util.ConsultOrderCheckUtil;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PridocTabFragment extends BaseTabFragment {
	private View view;

	/**
	 * The full index URL is kept so the refresh receiver reloads the same page with the same
	 * query.
	 */
	private String mUrl = "";
	/**
	 * This holds the query string with no leading separator, so it can follow either "?" or "&"
	 * when added to clicked links.
	 */
	private String parameter;
	/**
	 * This makes the click and reload listeners get set up only once, however often the tab is
	 * lazily loaded.
	 */
	private boolean isFirstInit = true;
	private ConsultOrderCheckUtil consultOrderCheckUtil;

	private MyWebView webView;

	@Override
	public View createCustomView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab_pridoc, null);
		RelativeLayout root_layout = (RelativeLayout) view.findViewById(R.id.pridoctab_root_layout);

		webView = new MyWebView(getActivity(), "");
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		root_layout.addView(webView);

		return view;
	}

	@Override
	protected void initData() {
		// The base ends in "?", so the query string goes straight after it, giving
		// "...index.jsp?type=pridoc&deviceType=android&sid=...".
		mUrl = RequestURL.getH5ServerURL() + "/mobile/privatedoctor/jsp/index.jsp?";
		String sid = getUserInfo().sid;
		String userId = getUserID();
		//第三方：跳转页面必带参数
		String contextPath_server="&contextPath_server="+RequestURL.getH5ServerURL();
		String contextPath_interface="&contextPath_interface="+ RequestURL.getInterfaceServerURL();
		parameter = "type=pridoc" + "&deviceType=android&sid=" + sid + "&userID=" + userId + contextPath_server+ contextPath_interface;
		mUrl+=parameter;

		JavaScriptInterface jsInterface = new JavaScriptInterface(getActivity());
		// The bridge is added before loadUrl so the page's scripts can reach AndroidFunction from
		// the first load.
		webView.addJavascriptInterface(jsInterface, "AndroidFunction");
		webView.loadUrl(mUrl);

		consultOrderCheckUtil = new ConsultOrderCheckUtil(getActivity(), getActivity(), "SRYS");

		IntentFilter filter = new IntentFilter();
		filter.addAction("pridoctab_refresh");
		// The receiver is registered on the host activity and must be unregistered in
		// onDestroyView, or it outlives the fragment's view.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	protected void onLazyLoad() {
		if (isFirstInit) {
			initWebView();
			isFirstInit = false;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("pridoctab_refresh".equals(action)) {
				webView.loadUrl(mUrl);
			}
		}
	};

	@Override
	protected void registerListener() {
		super.registerListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		final Intent intent = new Intent();
		intent.setClass(getActivity(), CommonWebViewActivity.class);
		//点击连接是否要重新打开新的Activity加载
		webView.setShouldOverrideUrl(true);
		webView.setFailReloadListener(new MyWebView.LoadErroInterface() {
			@Override
			public void onClickReload() {
				webView.reload();
			}
		});
		setVideoOverPage(webView);
		webView.setOtherListener(new MyWebView.webViewOtherInterface() {
			@Override
			public void shouldOverrideUrlloading(WebView view, String url) {
				view.stopLoading();
				// The URL sent on is the url argument of the click, the link's target.
				String lastViewUrl = url;
				String viewUrl;
				if (!isH5ServerUrl(lastViewUrl)) {
					viewUrl = lastViewUrl;
				} else if (lastViewUrl.contains("?")) {
					viewUrl = lastViewUrl + "&" + parameter;
				} else {
					viewUrl = lastViewUrl + "?" + parameter;
				}
				intent.putExtra("url", viewUrl);
				Log.i(TAG, lastViewUrl);
				startActivity(intent);
			}
		});
	}

	private boolean isH5ServerUrl(String url) {
		// A URI with no host, such as "tel:123", yields null here, and such links count as
		// external.
		String host = Uri.parse(url).getHost();
		String serverHost = Uri.parse(RequestURL.getH5ServerURL()).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registration in initData.
		getActivity().unregisterReceiver(receiver);
	}

	class JavaScriptInterface extends MyJavaScriptInterface{

		public JavaScriptInterface(Activity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void beginConsult(String str) {
			if (str != null){
				List<DoctorInfo> doctorInfoList = StringUtil.getJSONObjFromString(str,
						new TypeToken<ArrayList<DoctorInfo>>() {
						}.getType());
				if (doctorInfoList != null && doctorInfoList.size() != 0){
					DoctorInfo doctorInfo1 = doctorInfoList.get(0);
					if (doctorInfo1!= null) {
						consultOrderCheckUtil.setHealthDoctorInfo(doctorInfo1);
						consultOrderCheckUtil.requestCheckOrder();
					}
				}
			}
		}
	}

}
