/*
 * Hosts a MyWebView page for consultation ordering and exposes JavaScriptInterface to that page,
 * so its scripts can dial a number, start a consultation, open a consultation history or close the
 * screen. initData reads url, consultType, doctorInfo and from from the intent, then sets up the
 * web view before loading the URL. It also creates the ConsultOrderCheckUtil that beginConsult
 * uses for consultation types outside the three handled directly. Full-screen video moves the
 * player view into mVideoParent in landscape and back again through MyWebView's screen callbacks.
 * The back key and back arrow go through webviewGoBack.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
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
import com.gc.app.jsk.entity.ConsultInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询/问诊 WebView
 *
 */
public class ConsultDocInfoActivity extends BaseActivity {

    private MyWebView webView;
    private String consultType;
    /**
     * Set by fullScreen and cleared by exitFullScreen, so it is non-null only while a video is
     * full screen.
     */
    View mVideoView;//全屏播放的视频view
    private FrameLayout mVideoParent;

    //标题栏
    private TitleBarView titleBarView;

    private DoctorInfo mDoctorInfo;
    private ConsultOrderCheckUtil consultOrderCheckUtil;

    /**
     * Compared with the from extra; when they match, beginConsult just closes the screen.
     */
    public static final String MSG_FROM_CHAT = "chat";//从消息聊天进入H5咨询下单标志
    private String from;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consult_webview);
        LinearLayout replaceLayout = (LinearLayout) findViewById(R.id.activity_consult_layout);
        titleBarView = (TitleBarView) findViewById(R.id.consult_web_titleBar);
        mVideoParent = (FrameLayout) findViewById(R.id.content_video);
        // The web view is built in code and added to activity_consult_layout so that it fills that
        // layout.
        webView = new MyWebView(this,"");
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        replaceLayout.addView(webView);
    }

    @Override
    protected void initData() {
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        String url = getIntent().getExtras().getString("url");
        consultType = getIntent().getExtras().getString("consultType");
        mDoctorInfo = (DoctorInfo)getIntent().getSerializableExtra("doctorInfo");
        from = getIntent().getExtras().getString("from");

        initWebView();
        // Loaded after initWebView so the script interface and listeners are registered before the
        // first page runs.
        webView.loadUrl(url);
        consultOrderCheckUtil = new ConsultOrderCheckUtil(this,this,consultType);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerListener() {
        titleBarView.initLeft(R.drawable.arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the current URL contains the host checked here, the back arrow closes the
                // screen instead of stepping back through web history.
                if(webView.getUrl() != null && webView.getUrl().contains("alipay.com")){
                    finishActivity();
                }else {
                    webviewGoBack(webView);
                }
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Page scripts reach the bridge methods through the name AndroidFunction.
        webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        webView.setFailReloadListener(new MyWebView.LoadErroInterface() {
            @Override
            public void onClickReload() {
                webView.reload();
            }
        });
        webView.setNeedFinishListener(true);
        webView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
            @Override
            public void onPageFinished(WebView view) {
                // The title bar follows the title of each page once it finishes loading.
                titleBarView.setTitle(view.getTitle());
            }
        });
        webView.setWebViewListener(new MyWebView.ScreenInterface(){

            /**
             * 全屏播放配置
             */
            @Override
            public void fullScreen(View view, WebChromeClient.CustomViewCallback callback) {
                // Hides the title bar and web view, moves the player view into mVideoParent, and
                // forces landscape full screen; exitFullScreen undoes these steps.
                mVideoView = view;
                titleBarView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                mVideoParent.setVisibility(View.VISIBLE);
                mVideoParent.addView(view);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            /**
             * 退出全屏播放
             */
            @Override
            public void exitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the full-screen bit and leaves the other window flags as they were.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                mVideoParent.removeView(mVideoView);
                mVideoView = null;
                mVideoParent.setVisibility(View.GONE);
                titleBarView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 根据咨询类型拼接H5下单地址
     */
    private String getCompleteUrl(){
        // Maps ZJMZ to vip, DBZX to seriousDis and JZPT to doc; any other code leaves type empty.
        // beginConsult calls this only for codes outside those three, so type is empty there.
        String type = "";
        if(consultType.equals("ZJMZ")) type = "vip";
        else if(consultType.equals("DBZX")) type = "seriousDis";
        else if(consultType.equals("JZPT")) type = "doc";
        String path = "/mobile/mapping/external_mapping.jsp?type=" + type + "&sid=" + getUserInfo().sid+"&deviceType=android";
        return RequestURL.getH5ServerURL() + path;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key returns false without calling super; only the back key triggers webviewGoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webviewGoBack(webView);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is cleared before destroy, after the base class has run its own teardown.
        if(webView!=null){
            webView.clearHistory();
            webView.destroy();
        }

    }

    class JavaScriptInterface extends MyJavaScriptInterface {

        public JavaScriptInterface(Activity activity) {
            super(activity);
        }

        /**
         * 拨打电话
         */
        @Override
        @JavascriptInterface
        public void call(String tell) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.fromParts("tel", tell, null);
            intent.setData(data);
            startActivity(intent);
        }

        @JavascriptInterface
        public void beginConsult(String doctorInfo,String msg){
            // An empty doctorInfo shows an error toast. Entry from chat just closes the screen.
            // Otherwise a servCat field in msg replaces consultType first.
            if(!TextUtils.isEmpty(doctorInfo)){
                if(MSG_FROM_CHAT.equals(from)){ //从消息聊天进入H5咨询下单
                    finishActivity();
                }else{
                    if(!TextUtils.isEmpty(msg)){
                        try {
                            JSONObject object = new JSONObject(msg);
                            if(object.has("servCat"))
                                consultType = object.optString("servCat");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // doctorInfo is a JSON array, and only its first doctor is used.
                    List<DoctorInfo> data_list = StringUtil.getJSONObjFromString(doctorInfo,new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
                    if(data_list.size()>0){
                        DoctorInfo doctorInfo1 = data_list.get(0);
                        if(doctorInfo1!=null){
                            // JZPT, DBZX and ZJMZ open ConsultProcessActivity and close this
                            // screen; any other type is handed to the order check with the doctor
                            // and the built URL.
                            if("JZPT".equals(consultType)|| "DBZX".equals(consultType) || "ZJMZ".equals(consultType)){
                                Intent intent =new Intent();
                                intent.setClass(ConsultDocInfoActivity.this, ConsultProcessActivity.class);
                                intent.putExtra("consultType",consultType);
                                intent.putExtra("doctorInfo",doctorInfo1);
                                startActivity(intent);
                                finish();
                            }else {
                                consultOrderCheckUtil.setServCat(consultType);
                                consultOrderCheckUtil.setHealthDoctorInfo(doctorInfo1);
                                consultOrderCheckUtil.setUrl(getCompleteUrl());
                                consultOrderCheckUtil.requestCheckOrder();
                            }
                        }
                    }
                }

            }else {
                showCenterToast("数据异常!");
            }
        }

        @JavascriptInterface
        public void checkConsultDetail(String consultInfo,String doctorInfo){
            // Missing keys become empty strings through optString. If parsing fails, the object
            // stays partly filled and the history screen still opens.
            ConsultInfo consultInfo1 = new ConsultInfo();
            if(!TextUtils.isEmpty(consultInfo)){
                try {
                    JSONObject jsonObj = new JSONObject(consultInfo);
                    String DoctorID = jsonObj.optString("DoctorID"); //医生id
                    String DoctorName = jsonObj.optString("DoctorName"); //医生name
                    String PName = jsonObj.optString("PName"); //病人名字
                    String PAge = jsonObj.optString("PAge"); //年龄
                    String Disease = jsonObj.optString("Disease");//病征
                    String OrderNo = jsonObj.optString("OrderNo"); //订单编号
                    String OrderDate = jsonObj.optString("OrderDate"); //订单日期

                    consultInfo1.setDoctorID(DoctorID);
                    consultInfo1.setDoctorName(DoctorName);
                    consultInfo1.setPName(PName);
                    consultInfo1.setPAge(PAge);
                    consultInfo1.setDisease(Disease);
                    consultInfo1.setOrderNo(OrderNo);
                    consultInfo1.setOrderDate(OrderDate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A non-empty doctorInfo replaces mDoctorInfo with its first doctor, and an empty
            // array stops here. With no doctorInfo, the doctor from the starting intent is sent.
            if(!TextUtils.isEmpty(doctorInfo)){
                List<DoctorInfo> data_tmp_list = StringUtil.getJSONObjFromString(doctorInfo,new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
                if(data_tmp_list.size()<=0){
                    return;
                }
                mDoctorInfo = data_tmp_list.get(0);
            }

            Intent intent = new Intent(ConsultDocInfoActivity.this,ConsultSingleHisActivity.class);
            intent.putExtra("doctorInfo",mDoctorInfo);
            intent.putExtra("consultInfo",consultInfo1);
            intent.putExtra("from","DoctorConsultsFragment");
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeCurrentActivity(){
            finishActivity();
        }

    }
}
