/*
 * Base class for support-library fragments: it drives the fragment lifecycle into three subclass
 * hooks and supplies shared helpers for results, toasts, dialogs, the keyboard, requests and unit
 * conversion. onAttach sets TAG and the context fields, and onCreate builds gson, handler,
 * application and localSetting. onCreateView then calls initComponent, initData and
 * registerListener in that order, so later hooks can use views built by earlier ones. Network and
 * login work reports back through the handler, whose messages carry a message type in what and a
 * result code in arg1. handleMessage turns those codes into toasts, re-login dialogs, stored user
 * data or an XMPP disconnect.
 */
package com.gc.app.jsk.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.HttpRequest;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.ui.activity.login.RegisteredActivity_New;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.LoginUtil;
import com.gc.app.jsk.util.TransationType;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must supply the three init hooks and onClick, which is redeclared abstract. The
 * fragment itself is the Handler callback, so any message sent to handler is handled by this
 * class's handleMessage or a subclass override of it.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback, View.OnClickListener {

    /**
     * Built in onCreate with this fragment as callback, so messages posted to it from worker
     * threads are run by handleMessage on the thread that created the fragment.
     */
    protected Handler handler;
    protected Gson gson;
    protected Activity mActivity;
    /**
     * Taken from the runtime class in onAttach, so log lines name the concrete subclass; onAttach
     * runs before onCreate, so it is set before the first log there.
     */
    protected String TAG;
    protected Context mContext;
    /**
     * Request code for the phone-binding screen started by needBindCell; that screen's result
     * comes back with this code.
     */
    protected static final int REQUESTCODE_BINDCELL = 111;
    protected JSKApplication application;
    protected LocalSetting localSetting;
    protected Map<String, String> paramsMap;
    /**
     * Held so the four-argument showLoginDialog reuses one dialog and skips showing it again while
     * it is already up, so repeated kick-off results do not stack dialogs.
     */
    private Dialog mDialog;
    /**
     * One Toast shared by both toast helpers, so new text replaces the visible toast instead of
     * queuing behind it. Centre gravity is set only when showCenterToast creates it; a toast first
     * created by showToast keeps its default position.
     */
    private Toast mToast;
    protected PullToRefreshGridView mPullToRefreshGridView;
    protected PullToRefreshListView mPullToRefreshListView;

    /**
     * Created lazily by showProgressDialog and reused. handleMessage dismisses it on every
     * message, and onDestroy dismisses it and drops it.
     */
    private ProgressDialog progressDialog;
    /**
     * Not assigned here; it is only exposed through getDialogcanlistener for subclasses that set
     * it.
     */
    protected DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TAG = this.getClass().getSimpleName();
        mContext = activity;
        mActivity = activity;
        com.umeng.socialize.utils.Log.i(TAG, "onAttach");
    }

    protected abstract void initData();

    protected abstract View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void registerListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.umeng.socialize.utils.Log.i(TAG, "onCreate");
        gson = new Gson();
        handler = new Handler(this);
        application = (JSKApplication) getActivity().getApplication();
        localSetting = LocalSetting.init(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.umeng.socialize.utils.Log.i(TAG, "setUserVisibleHint");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.umeng.socialize.utils.Log.i(TAG, "onCreateView");
        // Order matters: initComponent must return the inflated view before initData and
        // registerListener run against it.
        View view = initComponent(inflater, container, savedInstanceState);
        initData();
        registerListener();
        return view;
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        com.umeng.socialize.utils.Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        com.umeng.socialize.utils.Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.socialize.utils.Log.i(TAG, "onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Dismissing a still-showing dialog before the fragment goes keeps its window from
        // outliving the host activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    public void logout() {
        // Passes this fragment's handler, so anything LoginUtil posts back arrives in
        // handleMessage.
        LoginUtil.logout(handler);
    }

    private void showLoginDialog(String title, String message) {
        // A new dialog is built on each call, unlike the four-argument version, which reuses
        // mDialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // shown; replacing the window content afterwards puts the custom layout in its place.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_relogin_single);
        Button mSureBtn = (Button) window.findViewById(R.id.btn_dialog_relogin_sure);
        mSureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * 添加黑色半透明背景
     *
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's whole window: 1.0 is opaque and 0.5 is half
        // transparent. Callers restore it by passing 1.0.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private void showLoginDialog(String title, String message, final boolean kickoffOthers, boolean showChangeUser) {
        // Lazily created once and kept in mDialog.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(getActivity()).create();
        }
        // Guard: if the dialog is already up, the call does nothing, so the buttons are bound once
        // per showing.
        if (!mDialog.isShowing()) {
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.dialog_relogin);
            Button leftBtn = (Button) window.findViewById(R.id.btn_dialog_relogin_left);
            Button rightBtn = (Button) window.findViewById(R.id.btn_dialog_relogin_right);

            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Retries login with the same kick-off flag that the caller chose.
                    reLogin(kickoffOthers);
                }
            });
            //切换账号
            rightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            });

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any incoming message ends the wait, so the progress dialog is closed before the message
        // is dispatched.
        dismissProgressDialog();
        // Two passes. The first switch handles login results (what -2) and re-login orders (what
        // -1). Anything it does not return from falls to the second switch on arg1. For example,
        // what -2 with arg1 -4 skips the first switch's branches and ends in the server-error
        // toast.
        int result = msg.arg1;
        switch (msg.what) {
            case -2:
                if (result == 1) { // 正确
                    // arg1 1 means msg.obj is the user JSON, which is parsed and saved together
                    // with the raw text. If parsing yields null, control breaks out and reaches
                    // case 1 below, which also returns false.
                    UserInfo userInfo = gson.fromJson(msg.obj.toString(), UserInfo.class);
                    if (userInfo != null) {
                        localSetting.saveUserInfo(userInfo, msg.obj.toString());
                        return false;
                    }
                } else if (result == -6) {// 被迫退出
                    // The kick-off dialog's left button calls reLogin with kickoffOthers set to
                    // true.
                    showLoginDialog("", "您的账号已在别处登录", true, false);
                    return true;
                }
                break;
            // Clears the application state, HTTP cookies and the stored user, then opens the login
            // screen single-top. It returns false without looking at arg1.
            case -1:// 重新登录
                ((JSKApplication) getActivity().getApplicationContext()).exit();
                HttpRequest.clearCookie();
                LocalSetting.getInstance().saveUserInfo(null);
                Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return false;
            default:
                break;
        }

        // Returns true where the result opened a dialog or dropped the chat connection, and false
        // otherwise, so an overriding subclass that calls super can carry on only on false.
        switch (result) {
            case -5: // 账号已在别处登录
                // The XMPP disconnect runs on its own thread so that network work stays off the
                // main thread; the dialog is shown straight away.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        XMPPConnectionManager.getInstance().disConnection();
                    }
                }).start();
                showLoginDialog("", "您的账号已在别处登录", true, true);
                return true;
            case -4: // 服务器异常

                showToast("服务器异常！");
                break;
            case -3: // 没有网络

                showToast("当前没有网络！");
                break;
            case -2: // 失败

                // A null or blank obj gives a generic message. Otherwise obj must be a String,
                // because it is cast directly.
                if (msg.obj == null || msg.obj.toString().trim().equals("")) {

                    showToast("请求失败");
                } else {

                    showToast((String) msg.obj);
                }

                break;
            // arg1 -1 only drops the XMPP connection; nothing is shown.
            case -1:
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        XMPPConnectionManager.getInstance().disConnection();
                    }
                }).start();
                return true;
            case 1: // 成功
                return false;
            case 2:
                // Uses the single-button dialog, which can only send the user to the login screen.
                showLoginDialog("警告", "用户名密码错误，请重新登录！！！");
                return true;
        }
        return false;
    }

    protected void showCenterToast(String text) {
        if (mToast == null) {
            // Built with the activity context, while showToast uses the application context.
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    protected void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        // setText runs on every call, so a reused toast shows the new text.
        mToast.setText(text);
        mToast.show();
    }

    private void reLogin(boolean kickoffLogins) {
        String user = localSetting.getUserAccount();
        String pwd = localSetting.getUserPwd();
        // With no saved account there is nothing to retry, so the user is sent to the login screen
        // and the host activity finishes.
        if (TextUtils.isEmpty(user)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else {
            // The account name is passed through initName before login, and the login result comes
            // back through handler into handleMessage.
            user = JskRequestURL.getInstance().initName(getActivity().getApplicationContext(), user);
            LoginUtil.login(handler, user, pwd,kickoffLogins);
        }
    }

    public DialogInterface.OnDismissListener getDialogcanlistener() {
        return mOnDismissListener;
    }


    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * 点击屏幕空白区域隐藏软键盘
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Fragment has no touch callback, so this runs only when a caller invokes it. It hides the
        // keyboard, then returns the host activity's own onTouchEvent result.
        hideSoftInput();

        return getActivity().onTouchEvent(motionEvent);
    }

    /***
     * 隐藏输入法
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // If there is no input service or no focused view, nothing is done, since there is no
        // window token to hide the keyboard from.
        if (imm != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示输入法
     *
     * @param focusText EditText获取焦点
     */
    public void showSoftInput(View focusText) {
        // 显示输入法
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request; the view should already hold
        // focus for it to appear.
        inputManager.showSoftInput(focusText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected UserInfo getUserInfo() {
        // Parsed from the LocalSetting singleton with this fragment's gson. A null result means no
        // one is logged in, which isLogin and getUserID rely on.
        return LocalSetting.getInstance().getUserInfo(gson);
    }

    protected String getUserID() {
        UserInfo info = getUserInfo();
        // Returns an empty string, not null, when logged out.
        return info != null ? info.UserID : "";
    }

    protected boolean isLogin() {
        return getUserInfo() != null;
    }


    protected String getAccessToken() {
        return LocalSetting.getAccessToken();
    }

    protected boolean isNetWorkAvailable() {
        // Warns the user as a side effect, so callers need only check the boolean.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            showToast("当前网络不可用！！！");
            return false;
        } else {
            return true;
        }
    }

    public void request(Handler handler, HashMap<String, Object> params, int requestCode) {
        // When offline, any progress dialog the caller opened is closed and no message is ever
        // sent to the handler, so the caller must not wait for a reply.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            dismissProgressDialog();
            showToast("当前网络不可用！！！");
            return;
        }
        // The call runs on the shared thread pool with the current access token; the reply reaches
        // the given handler tagged with requestCode.
        ThreadPoolUtils.execute(new JsonRunnable(handler, JskRequestURL.getUserServerURL(), params,getAccessToken(), requestCode));
    }

    public void registerRequest(Handler handler, HashMap<String, Object> params, int requestCode) {
        // Unlike request, there is no network check, no access token and a different base URL with
        // a register state query.
        ThreadPoolUtils.execute(new JsonRunnable(handler, RequestURL.getUserServerURL() + "?state=register", params,
                "",
                requestCode));
    }

    public PackageInfo getPackageInfo() {
        PackageManager pm = getActivity().getPackageManager();// 管理所有已安装在系统中的软件包的类
        PackageInfo pi = null;

        try {
            // Flags 0 ask for basic package data only. If the lookup fails the trace is printed
            // and null is returned.
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return pi;
    }


    /**
     * Both buttons dismiss the dialog and then call an empty hook, onExitDialogOKClick or
     * onExitDialogCancelClick, that subclasses override to act.
     */
    public void showExitDialog(String title, String content, Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.my_dialog);
        TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        text_dialog_title.setText(title);
        txt_dialog_content.setText(content);

        Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                onExitDialogOKClick();
            }
        });

        Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                dlg.cancel();
                onExitDialogCancelClick();
            }
        });
    }

    /**
     * Same as the three-argument version, but the button labels are set by the caller.
     */
    public void showExitDialog(String title, String content, String btntxt_ok, String btntxt_cancel, Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.my_dialog);
        TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        Button dialog_button_ok = (Button) window.findViewById(R.id.dialog_button_ok);
        Button dialog_button_cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        text_dialog_title.setText(title);
        txt_dialog_content.setText(content);
        dialog_button_ok.setText(btntxt_ok);
        dialog_button_cancel.setText(btntxt_cancel);

        dialog_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                onExitDialogOKClick();
            }
        });

        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                dlg.cancel();
                onExitDialogCancelClick();
            }
        });
    }

    /**
     * Empty by default; runs after the exit dialog has been dismissed.
     */
    public void onExitDialogOKClick() {

    }

    public void onExitDialogCancelClick() {

    }

    protected void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // The back key may cancel it, but a tap outside may not.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        // The custom layout is set on every show because the content is replaced only after show.
        progressDialog.getWindow().setContentView(R.layout.progress_dialog);
        try {
            TextView tv_message = (TextView) progressDialog.findViewById(R.id.txt_message);
            if (tv_message != null) {
                // Empty text shows the default loading label. Null text throws inside the try and
                // is caught, leaving the layout's own label.
                tv_message.setText(text.length() == 0 ? "加载中..." : text);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // IllegalArgumentException is caught so a dismiss after the window has detached
                // does not crash.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to nearest: 7dp at density 1.5 gives 10.5 + 0.5, which is 11px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 11px at density 1.5 gives 7.33 + 0.5, which is 7dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Activity的切换动画
     *
     * @param intent
     * @param type
     */
    public void startActivity(Intent intent, TransationType type) {
        // overridePendingTransition must follow startActivity directly to apply to that switch. A
        // null or unmatched type keeps the default animation.
        super.startActivity(intent);
        if (type == TransationType.LEFT_IN_LEFT_OUT) {
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (type == TransationType.LEFT_IN_RIGHT_OUT) {
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_in);
        } else if (type == TransationType.RIGHT_IN_LEFT_OUT) {
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (type == TransationType.RIGHT_IN_RIGHT_OUT) {
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    protected boolean needBindCell() {
        // Requires a logged-in user: with no user, info is null and the next line throws.
        UserInfo info = getUserInfo();
        // Only a third-party login (Platform and OpenID set) with no mobile number opens the
        // binding screen. It returns true so the caller can stop what it was about to do.
        if (!TextUtils.isEmpty(info.Platform) && !TextUtils.isEmpty(info.OpenID) && TextUtils.isEmpty(info.Mobile)) {
            Intent intent = new Intent(getActivity(), RegisteredActivity_New.class);
            intent.putExtra("func_flag", 3);
            startActivityForResult(intent, REQUESTCODE_BINDCELL);
            return true;
        }
        return false;
    }

}
