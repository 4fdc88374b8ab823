/*
 * Shows one web page given by Intent extras (url, title, needTitleBar, circleID, from), with an
 * optional title bar, a post button and full-screen video. initComponent adds the WebView and
 * wires the bridge and listeners, and initData reads the extras, sets up the title bar and loads
 * the URL. When from is "circle", back (the title arrow or the back key) walks the WebView
 * history, and once none is left it finishes with RESULT_OK so the opener reloads. In other cases
 * back is passed to webviewGoBack. A RESULT_OK from the posting screen clears history and reloads
 * the start URL.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;

/**
 * 健康圈通用网页
 */
public class HealthCircleCommonWebActivity extends BaseActivity {
    private TitleBarView mTitleBar;
    /**
     * Holds the page's custom view while video plays full screen, and is hidden otherwise.
     */
    private FrameLayout video;
    private MyWebView mWebView;
    private int REQUEST_CODE_POST = 1001;
    private String mUrl = "";
    private String title = "";
    /**
     * The custom view currently shown in video; it is kept so exitFullScreen can remove it and
     * then set this to null.
     */
    View mView;
    private boolean needTitleBar;
    /**
     * True only when the from extra equals "circle". It switches back handling and the post
     * button.
     */
    private boolean fromCircle;
    /**
     * Passed to the posting screen. It stays null if there are no extras.
     */
    private String circleID;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_healthcircle_common);
        mTitleBar = (TitleBarView) findViewById(R.id.main_tbv_title_bar);
        video = (FrameLayout) findViewById(R.id.found_fl_video);
        mWebView = new MyWebView(this, "");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) mTitleBar.getParent()).addView(mWebView);
        // The bridge is registered here, before initData's loadUrl, so the first page can reach
        // it.
        initWebView();
    }

    @Override
    protected void initData() {
        // Without extras every field keeps its default: empty url and title, no title bar,
        // fromCircle false and circleID null.
        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            needTitleBar = getIntent().getExtras().getBoolean("needTitleBar");
            circleID = getIntent().getStringExtra("circleID");
            fromCircle = "circle".equals(getIntent().getStringExtra("from")) ? true : false;
        }

        // A missing extra yields null, and TextUtils.isEmpty treats null like "", so loadUrl and
        // setTitle always get a non-null string.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        initTtleBar();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void registerListener() {

    }


    private void initTtleBar() {
        // With needTitleBar false the bar is hidden and no arrow or post button is wired, so only
        // the back key and closeCurrentPage leave the page.
        if (needTitleBar) {
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromCircle) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        webviewGoBack(mWebView);
                    }
                }
            });
            if (fromCircle) {
                // The post button exists only for circle pages, since only they carry a circleID.
                mTitleBar.initRightButton("发帖", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in2Post = new Intent(HealthCircleCommonWebActivity.this, HealthCirclePostedActivity.class);
                        in2Post.putExtra("circleID", circleID);
                        startActivityForResult(in2Post, REQUEST_CODE_POST);
                    }
                });
            }
            mTitleBar.setTitle(title);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
    }



    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // 点击事件相应
        HealthCircleCommonWebActivity.JavaScriptInterface myJavaScriptInterface = new HealthCircleCommonWebActivity.JavaScriptInterface(this);
        mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                mWebView.reload();
            }
        });
        mWebView.setWebViewListener(new MyWebView.ScreenInterface() {
            @Override
            public void fullScreen(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                // The view is kept so exitFullScreen can remove the same view it added.
                mView = view;
                mTitleBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                video.addView(view);
                // Landscape is requested and the status bar hidden while the video fills the
                // screen. exitFullScreen reverses each step.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setFullScreen();
            }

            @Override
            public void exitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mTitleBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                video.removeView(mView);
                mView = null;
                quitFullScreen();
            }
        });
    }

    class JavaScriptInterface extends MyJavaScriptInterface {

        public JavaScriptInterface(Activity activity) {
            super(activity);
        }

        @Override
        @JavascriptInterface
        public void closeCurrentPage() {
            // Finishes without setResult, so the opener gets RESULT_CANCELED and does not reload.
            finish();
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the FULLSCREEN bit is cleared from the flags; the other window flags are kept.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears history and then destroys the WebView once the screen is torn down.
        mWebView.clearHistory();
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false and super.onKeyDown is never called. For back, the same choice
        // as the title arrow is made between history, finishing with RESULT_OK and webviewGoBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (fromCircle) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                webviewGoBack(mWebView);
            }
        }
        return false;
    }

    /**
     * 收到回调后需要刷新加载的内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a post made from the post button (REQUEST_CODE_POST with RESULT_OK) reloads the
        // start URL, so the new post shows.
        if (requestCode == REQUEST_CODE_POST && resultCode == RESULT_OK) {
            mWebView.clearHistory();
            mWebView.loadUrl(mUrl);
        }
    }
}
