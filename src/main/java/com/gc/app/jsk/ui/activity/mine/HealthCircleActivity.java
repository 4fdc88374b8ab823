/*
 * Shows a health-circle web page in a WebView and lets that page call back into the app through a
 * JavaScript bridge named AndroidFunction. initComponent creates the WebView and adds it to the
 * root layout, and initData then builds the start URL, creates the order-check helper, wires the
 * WebView and loads the page, so initComponent must have run before initData. Bridge calls show a
 * doctor's details, start an order check, or open HealthCircleCommonWebActivity. When a circle
 * screen opened for result returns RESULT_OK, history is cleared and the start URL is loaded
 * again.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.consult.util.ConsultOrderCheckUtil;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康圈页面
 */

public class HealthCircleActivity extends BaseActivity {
    /**
     * 标题栏
     */
    private TitleBarView mTitleBar;
    /**
     * Built in code rather than taken from the layout, then appended to the root layout in
     * initComponent.
     */
    private MyWebView webView;
    /**
     * Kept so onActivityResult can reload the same start page.
     */
    private String mUrl = "";
    private boolean isFirstInit = true;
    /**
     * Request code for circle screens started from startHealthCircle; onActivityResult only
     * reloads on this code.
     */
    private int HEALTH_REQUEST_CODE = 2001;
    /**
     * Created in initData with the "QYFW" tag; consult-button calls from the page go through it.
     */
    private ConsultOrderCheckUtil consultOrderCheckUtil;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_health_circle);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.healthtab_root_layout);
        mTitleBar = (TitleBarView) findViewById(R.id.found_tbv_lecture);
        webView = new MyWebView(this,"");
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webView);
    }

    @Override
    protected void initData() {
        // The sid is appended as is: with server address S and sid 42 the URL is S +
        // "/mobile/mapping/external_mapping.jsp?type=company&sid=42&deviceType=android".
        mUrl = RequestURL.getH5ServerURL() + "/mobile/mapping/external_mapping.jsp?type=company&sid="
                + getUserInfo().sid + "&deviceType=android";
        consultOrderCheckUtil = new ConsultOrderCheckUtil(this,this, "QYFW");
        // The bridge and listeners are set up before loadUrl, because an object added with
        // addJavascriptInterface only appears to scripts from the next page load.
        initWebView();
        webView.loadUrl(mUrl);
    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View view) {

    }

    private void initWebView() {
        // 点击事件， 预约点名订单
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // The page's scripts reach the inner JavaScriptInterface by this name, so it must match
        // what the page calls.
        webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        //设置页面是否加载完成监听
        webView.setNeedFinishListener(true);
        webView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
            @Override
            public void onPageFinished(WebView view) {
                //如果title包含了"/"字符，把title设置为""
                mTitleBar.setTitle(view.getTitle().contains("/") ? "" : view.getTitle());
            }
        });
        webView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                webView.reload();
            }
        });
        mTitleBar.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands this WebView to the base class's webviewGoBack.
                webviewGoBack(webView);
            }
        });

    }

    /**
     * 收到回调后需要刷新加载的内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // HealthCircleCommonWebActivity returns RESULT_OK when it is left from a circle page with
        // no WebView history, so only that case reloads.
        if (requestCode == HEALTH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Clearing history first keeps the back arrow from returning to pages seen before the
            // reload.
            webView.clearHistory();
            webView.loadUrl(mUrl);
        }
    }

    // H5 JS接口
    class JavaScriptInterface extends MyJavaScriptInterface {
        public JavaScriptInterface(Activity activity) {
            super(activity);
        }

        /**
         *
         * @param info 医生信息
         * @param type 哪一类入口开始咨询 item为咨询列表项进入 button为咨询按钮进入
         */
        @JavascriptInterface
        public void beginConsult(String info, String type) {
            // info is parsed as a JSON array of doctors and only the first entry is used. For
            // example, "[{...},{...}]" acts on the first doctor. Nothing happens if info is null,
            // the list is null or empty, its first entry is null, or type is empty.
            if (info != null) {
                List<DoctorInfo> dataList = (List<DoctorInfo>) StringUtil.getJSONObjFromString(info,
                        new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
                if (dataList != null && dataList.size() != 0) {
                    DoctorInfo doctorInfo = dataList.get(0);
                    if (doctorInfo != null && !TextUtils.isEmpty(type)) {
                        Intent intent = new Intent();
                        //如果是列表项入口
                        if ("item".equals(type)) {
                            UserInfo userInfo = getUserInfo();
                            ConsultDocInfoUtil.displayDoctorInfo(HealthCircleActivity.this, userInfo, doctorInfo,
                                    "QYFW", 1);
                        }
                        //如果是咨询按钮入口
                        else if ("button".equals(type)) {
                            consultOrderCheckUtil.setHealthDoctorInfo(doctorInfo);
                            consultOrderCheckUtil.requestCheckOrder();
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        public void startHealthCircle(String url, String titleName, String circleID) {
            // With no network the call does nothing and gives the page no feedback.
            if (isNetWorkAvailable()) {
                Intent intent = new Intent(HealthCircleActivity.this, HealthCircleCommonWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", titleName);
                intent.putExtra("circleID", circleID);
                // needTitleBar true and from "circle" give the target screen a title bar with a
                // post button, and make it finish with RESULT_OK once its history is used up.
                intent.putExtra("needTitleBar", true);
                intent.putExtra("from", "circle");
                startActivityForResult(intent, HEALTH_REQUEST_CODE);
            }
        }

        @JavascriptInterface
        public void openActivity(boolean needTitleBar, String url, String title) {
            // Unlike startHealthCircle, this screen is started without a result, and from is "",
            // so returning never reloads this page.
            if (isNetWorkAvailable()) {
                Intent intent = new Intent();
                intent.setClass(HealthCircleActivity.this, HealthCircleCommonWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("circleID", "");
                intent.putExtra("from", "");
                intent.putExtra("needTitleBar", needTitleBar);
                startActivity(intent);
            }
        }
    }
}
