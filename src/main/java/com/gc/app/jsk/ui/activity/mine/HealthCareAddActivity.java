/*
 * Shows a web page whose address arrives in the intent extra "addUrl", inside a WebView that is
 * built in code and added to the layout. initComponent creates the view, and then initData reads
 * the URL and calls initWebView, which needs both to have run first. The page calls back through a
 * bridge named AndroidFunction: one call loads the start page again, and another sends a doctor
 * request whose reply comes to handleMessage and opens a doctor-info screen. Both the title-bar
 * back arrow and the system back key step back through the WebView history before they leave the
 * screen.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HealthCareAddActivity extends BaseActivity{
    private TitleBarView mTitleBar;
    private MyWebView mWebView;
    /**
     * Holds the start page. It stays empty until initData reads the extra, and both initWebView
     * and addPlan load it.
     */
    private String loadUrl = "";
    /**
     * Tags the doctor request so that handleMessage can pick out its reply.
     */
    private static final int MSG_WHAT_DOCTOR_DOCTOR_INFO = 3006 ;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_main_health_care);
        LinearLayout mLlParent = (LinearLayout) findViewById(R.id.ll_health_care);
        mTitleBar = (TitleBarView) findViewById(R.id.found_tbv_lecture);
        // The WebView is created here rather than inflated from the layout, and is then sized to
        // fill ll_health_care.
        mWebView = new MyWebView(this, "");
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLlParent.addView(mWebView);

    }

    @Override
    protected void initData() {
        mTitleBar.setTitle("健康保养");
        // Must be read before initWebView, because initWebView loads this value straight away.
        loadUrl = getIntent().getStringExtra("addUrl");
        initWebView();
        mTitleBar.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        // Only when no history is left, the arrow reports RESULT_OK with an empty
                        // intent. The cancel button below finishes without setting a result here.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        mTitleBar.setLeftMoreVisible(View.VISIBLE);
        mTitleBar.initLeftMore(R.drawable.guide_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void registerListener() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 点击事件相应
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                // Retries the current page after a load error.
                mWebView.reload();
            }
        });
        mWebView.loadUrl(loadUrl);
    }

    /**
     * 返回上级页面
     */
    @Override
    public void onBackPressed() {
        // Walks the history like the arrow does, but once the history runs out it uses default
        // back handling and sets no RESULT_OK.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh_data:
                mWebView.reload();
                break;
            default:
                break;
        }
    }

    /**
     * H5js接口
     */
    class JavaScriptInterface extends MyJavaScriptInterface {
        public JavaScriptInterface(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void addPlan(String url) {
            // Called on the page's bridge thread; the WebView is used on the UI thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads loadUrl, the page from the intent, so the WebView returns to its start
                    // page.
                    mWebView.loadUrl(loadUrl);
                }
            });
        }

        /**
         * 请求医生信息
         */
        @JavascriptInterface
        public void requestDoctorInfo(int DoctorID) {
            // The dialog shown here is dismissed at the top of handleMessage when the reply
            // arrives.
            showProgressDialog("请稍候");
            RequestMessage reqMsg = new RequestMessage("doctorList");
            reqMsg.put("DoctorID", DoctorID);
            reqMsg.setVersion(1);
            // The handler later passes the reply to handleMessage, with what set to
            // MSG_WHAT_DOCTOR_DOCTOR_INFO.
            request(handler, reqMsg, MSG_WHAT_DOCTOR_DOCTOR_INFO);
        }

    }

    /**
     * Handler消息回调
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean mResult = true;
        // Runs for every message, including ones not handled below.
        dismissProgressDialog();
        switch (msg.what) {
            // 获取医生信息接口
            case MSG_WHAT_DOCTOR_DOCTOR_INFO:
                // type 1成功，其余失败
                if (msg.arg1 == 1) {
                    // Reads msg.obj as a JSON array of DoctorInfo. Only the first entry is used.
                    List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(),
                            new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
                    if (data != null && data.size() > 0) {
                        DoctorInfo mDoctorInfo = data.get(0);
                        //展示医生信息页面
                        ConsultDocInfoUtil.displayDoctorInfo(this, getUserInfo(), mDoctorInfo,
                                "MFZX", 5);
                        // Returns true only on this path. If arg1 is not 1, or the list is null or
                        // empty (for example arg1 = 1 with "[]"), control falls into default and
                        // the method returns false.
                        break;
                    }
                }
                // 失败或无数据时按未处理返回
            default:
                mResult = false;
                break;
        }
        return mResult;
    }


}
