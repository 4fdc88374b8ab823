/*
 * Hosts the private-doctor web pages in a MyWebView and bridges them to native booking. initData
 * loads the "url" extra, and pages can call AndroidFunction.beginConsult with doctor JSON, which
 * passes the first doctor to ConsultOrderCheckUtil to check the order. The back arrow and the back
 * key both decide what to do from substrings of the current URL. Fullscreen video from the page is
 * moved into a separate FrameLayout while the title bar and WebView are hidden, and the order is
 * reversed on exit.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultOrderCheckUtil;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 私人医生
 *
 */
public class ConsultPriDocActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private LinearLayout rootLayout;
    private MyWebView webView;
    private FrameLayout mVideoParent;
    private String url;
    /**
     * Prefix used to rebuild the no-VIP page URL when the user backs out of a payment page.
     */
    private String baseUrl;// h5地址

    /**
     * Created in initData and used by beginConsult, so JavaScript calls depend on initData having
     * run.
     */
    private ConsultOrderCheckUtil consultOrderCheckUtil;

    /**
     * Keeps the fullscreen video view so that exitFullScreen can remove exactly the view it added.
     */
    View mVideoView;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consult_webview);

        rootLayout = (LinearLayout) findViewById(R.id.activity_consult_layout);
        titleBarView = (TitleBarView) findViewById(R.id.consult_web_titleBar);
        mVideoParent = (FrameLayout) findViewById(R.id.content_video);

        // The WebView is built in code and appended to rootLayout with MATCH_PARENT in both
        // directions, below the title bar.
        webView = new MyWebView(this, "");
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webView);

    }

    @Override
    protected void initData() {
        // getExtras() is dereferenced directly, so this screen has to be started with extras that
        // include "url".
        url = getIntent().getExtras().getString("url");

        baseUrl = RequestURL.getH5ServerURL();

        initWebView();
        webView.loadUrl(url);

        // The bridge and the page listeners are installed before the first page load.
        consultOrderCheckUtil = new ConsultOrderCheckUtil(this, this, "SRYS");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerListener() {

        // When the URL contains "privatedoctor/jsp/novip.jsp" or "privatedoctor/jsp/index2.jsp",
        // the screen closes. On an "alipay.com" page it loads baseUrl +
        // "/mobile/privatedoctor/jsp/novip.jsp" instead of stepping back. Any other page goes back
        // in the WebView history.
        titleBarView.initLeft(R.drawable.arrow_back_white,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.getUrl() != null && webView.getUrl().contains("privatedoctor/jsp/novip.jsp")) {
                            finishActivity();
                        } else if (webView.getUrl() != null && webView.getUrl().contains("alipay.com")) {
                            webView.loadUrl(baseUrl + "/mobile/privatedoctor/jsp/novip.jsp");
                        } else if (webView.getUrl() != null && webView.getUrl().contains("privatedoctor/jsp/index2.jsp")) {
                            finishActivity();
                        } else {
                            webviewGoBack(webView);
                        }
                    }
                });
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);

        // Page scripts reach the bridge methods through a global object named AndroidFunction.
        webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

        webView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                webView.reload();
            }
        });

        // The title bar is given each loaded page's own document title.
        webView.setNeedFinishListener(true);
        webView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
            @Override
            public void onPageFinished(WebView webView) {

                titleBarView.setTitle(webView.getTitle());
            }
        });
        setVideoOnScreen();
    }

    private void setVideoOnScreen() {
        webView.setWebViewListener(new MyWebView.ScreenInterface() {

            @Override
            public void fullScreen(View view, WebChromeClient.CustomViewCallback callback) {
                mVideoView = view;
                titleBarView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                mVideoParent.setVisibility(View.VISIBLE);
                mVideoParent.addView(view);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void exitFullScreen() {
                // Restores portrait mode, clears the fullscreen flag through the window attributes
                // and also clears FLAG_LAYOUT_NO_LIMITS, then swaps the video container back for
                // the WebView and title bar.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                mVideoParent.removeView(mVideoView);
                mVideoView = null;
                titleBarView.setVisibility(View.VISIBLE);
                mVideoParent.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * The MyJavaScriptInterface subclass that adds beginConsult to the methods exposed to pages.
     */
    class JavaScriptInterface extends MyJavaScriptInterface {
        /**
         * Instantiate the interface and set the context
         *
         * @param activity
         */
        public JavaScriptInterface(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void beginConsult(String str) {


            if (str != null) {
                List<DoctorInfo> dataList = (List<DoctorInfo>) StringUtil.getJSONObjFromString(str,
                        new TypeToken<ArrayList<DoctorInfo>>() {
                        }.getType());

                if (dataList == null || dataList.size() == 0) {
                } else {
                    DoctorInfo doctorInfo = dataList.get(0);

                    if (doctorInfo != null) {
                        consultOrderCheckUtil.setHealthDoctorInfo(doctorInfo);
                        consultOrderCheckUtil.requestCheckOrder();
                    }
                }
            }

        }

    }

    /**
     * Same URL rules as the back arrow but without the index2.jsp case. Every key returns false
     * and super is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView.getUrl() != null && webView.getUrl().contains("privatedoctor/jsp/novip.jsp")) {
                finishActivity();
            } else if (webView.getUrl() != null && webView.getUrl().contains("alipay.com")) {
                webView.loadUrl(baseUrl + "/mobile/privatedoctor/jsp/novip.jsp");
            } else {
                webviewGoBack(webView);
            }

        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // History is cleared before destroy() so that the WebView's resources are released when
        // the screen ends.
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.destroy();
        }
    }

}
