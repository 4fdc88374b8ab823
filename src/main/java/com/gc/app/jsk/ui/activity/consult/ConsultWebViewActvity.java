/*
 * Shows a web page in a MyWebView inside the activity's root layout and gives the page's scripts a
 * Java bridge named "AndroidFunction". initComponent creates and attaches the web view, initData
 * reads "consultType" and "url" from the intent and loads the page, and registerListener wires the
 * title bar: the back arrow steps back through web history and the cancel icon closes the screen.
 * Through the bridge the page can open the phone dialer or start a consultation, which, depending
 * on consultType, closes the screen, opens a doctor list or opens ConsultSingleActivity with JSON
 * extras. Once a page finishes loading, its title is shown in the title bar.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊webView界面
 */

public class ConsultWebViewActvity extends BaseActivity {

    // 根布局
    private LinearLayout rootLayout;
    /**
     * Created in code rather than inflated from the layout, so it stays null until initComponent
     * runs; onDestroy checks for that.
     */
    private MyWebView webView;
    // 标题
    private TitleBarView titleBarView;
    // 加载路径
    private String url;

    /**
     * Decides in startConsult which screen follows the web page.
     */
    private String consultType;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consult_webview);

        rootLayout = (LinearLayout) findViewById(R.id.activity_consult_layout);
        titleBarView = (TitleBarView) findViewById(R.id.consult_web_titleBar);
        webView = new MyWebView(this, "");
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webView);

    }

    @Override
    protected void initData() {
        // A missing "consultType" extra yields null, which startConsult treats the same as an
        // empty value.
        consultType = (String) getIntent().getExtras().get("consultType");
        url = getIntent().getExtras().getString("url");
        initWebView();
    }

    @Override
    protected void registerListener() {
        titleBarView.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewGoBack(webView);
            }
        });
        titleBarView.setLeftMoreVisible(View.VISIBLE);
        titleBarView.initLeftMore(R.drawable.guide_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    // 加载网页
    @SuppressWarnings("deprecation")
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        JavaScriptInterface jsInterface = new JavaScriptInterface(this);
        // Page scripts reach the bridge methods through this name, so renaming it breaks the
        // page's calls.
        webView.addJavascriptInterface(jsInterface, "AndroidFunction");

        webView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                webView.reload();
            }
        });
        webView.setNeedFinishListener(true);
        webView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
            @Override
            public void onPageFinished(WebView webView) {
                // A title containing '/' is shown as empty; any other page title is shown as it
                // is.
                titleBarView.setTitle(webView.getTitle().contains("/") ? "" : webView.getTitle());
            }
        });
        webView.loadUrl(url);
    }

    // JAVA绑定JavaScript代码接口
    class JavaScriptInterface extends MyJavaScriptInterface {
        public JavaScriptInterface(Activity context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void call() {
            // ACTION_CALL places the call straight away and needs the call-phone permission,
            // unlike the dial action used by callByTel.
            Intent phoneIntent = new Intent("android.intent.action.CALL");
            // 拨打400电话
            phoneIntent.setData(Uri.parse("tel:400-000-0000"));
            //开启系统拨号器
            startActivity(phoneIntent);
        }

        @JavascriptInterface
        public void callByTel(String tel){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // confirm the call.
            Intent phoneIntent = new Intent("android.intent.action.DIAL");
            // 拨打电话
            phoneIntent.setData(Uri.fromParts("tel", tel, null));
            //开启系统拨号器
            startActivity(phoneIntent);
        }

        @JavascriptInterface
        public void startConsult() {
            // With no consult type the screen just closes and nothing else is opened.
            if (TextUtils.isEmpty(consultType)){
                finish();
            }else{
                // Consult type "YZ33" opens the doctor list with category "report" instead of a
                // consultation.
                if("YZ33".equals(consultType)){
                    Intent intent = new Intent();
                    intent.setClass(ConsultWebViewActvity.this, CategoryDoctorListActivity.class);
                    intent.putExtra("category", "report");
                    startActivity(intent);
                    finish();
                }else{
                    // Builds the two JSON strings the consultation screen receives: "Consult"
                    // holds OrderSource "DB02" and "Person" holds the user's PID.
                    JSONObject personObject = null;
                    JSONObject consultObject = null;
                    try
                    {
                        consultObject = new JSONObject();
                        consultObject.put("OrderSource", "DB02");
                        personObject = new JSONObject();
                        personObject.put("PID", getUserInfo().getPID());
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    Intent intent = new Intent(ConsultWebViewActvity.this, ConsultSingleActivity.class);
                    intent.putExtra("consultType", consultType);
                    intent.putExtra("Consult", consultObject.toString());
                    intent.putExtra("Person", personObject.toString());
                    startActivity(intent);
                    // The web page is finished so that going back from the consultation does not
                    // return to it.
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // History is cleared before destroy so that the web view's resources are released when
            // the activity ends.
            webView.clearHistory();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through web history instead of closing the activity straight
        // away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webviewGoBack(webView);
        }
        return false;
    }
}
