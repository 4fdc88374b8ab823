/*
 * Runs one screen for both new-member registration and password reset, both driven by an SMS code
 * check on a phone number. The phone field's listeners show or hide the SMS area as the normalized
 * number becomes 11 characters or stops being so. Requesting a code starts a 60-second countdown
 * and locks the number. Once a 4-character entry is confirmed by the server, the next button
 * proceeds. A new user is registered with a random 6-digit password and the screen then switches
 * to reset mode, where a second press sets the user's own password and opens PerfectInfoActivity.
 * Network replies come back through handleMessage, keyed by the request id each request passes in,
 * and update the shared fields the click handlers read.
 */
package com.gc.app.jsk.ui.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.MyButton;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 注册 Activity
 * <p/>
 */
public class RegisteredActivity extends BaseActivity {

    /**
     * Request ids given to registerRequest; handleMessage switches on the same values, so each
     * reply reaches its matching branch.
     */
    private static final int MSG_REGISTER = 10001;
    private static final int MSG_PWD_RESET = 10002;
    private static final int MSG_GET_SMSCODE = 10003;
    private static final int MSG_WAIT_SMSCODE = 10004;
    private static final int MSG_WAIT_CHKSMS = 10005;

    private EditText text_mobile;

    /**
     * Field where the user types the SMS code; every edit may trigger a server check.
     */
    private EditText text_resMes;

    private EditText text_mobilePassword1;

    private EditText text_mobilePassword2;

    private Button button_next;

    /**
     * Container of the first password row; its visibility tells checkPasswordInput whether to
     * reveal the rows or validate them.
     */
    private View ln_mobilePassword1;

    private View ln_sms;

    private Button button_resMsg;
    private TextView text_title;
    /**
     * False means register mode and true means reset mode. It is set from the intent and is
     * flipped to true after a successful registration or when the user picks password recovery in
     * the already-registered dialog.
     */
    private boolean isUserExists = false;

    /**
     * Random initial password sent with registration, then reused as oldPassword when the reset
     * request follows.
     */
    private String activePwd = null;

    /**
     * Normalized phone number; it is also the key into mobileCodesFromServ.
     */
    private String mobile;
    private String mobilePassword1;
    private String mobilePassword2;


    /**
     * Latest SMS code text typed by the user, refreshed on each edit and again in checkInput.
     */
    private String mobileMessageClient = "";

    /**
     * Set only when a certMobileMes reply succeeds, and checkInput requires it. No shown code
     * clears it.
     */
    private boolean checkMobileMsgPass = false;

    /**
     * Server reply codes keyed by normalized phone number, so a code stored for one number is not
     * matched against another.
     */
    private Map<String, String> mobileCodesFromServ = new HashMap<String, String>();

    /**
     * Countdown start in epoch milliseconds. A value of 0 or less means no countdown is running
     * and a new code may be requested.
     */
    private long smsStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_registered2);
        text_title = (TextView) findViewById(R.id.text_title);

        text_mobile = (EditText) findViewById(R.id.mobile);
        text_mobilePassword1 = (EditText) findViewById(R.id.mobilePassword1);
        text_mobilePassword2 = (EditText) findViewById(R.id.mobilePassword2);

        text_resMes = (EditText) findViewById(R.id.resMes);
        button_resMsg = (Button) findViewById(R.id.resMsg);
        ln_sms = findViewById(R.id.ln_resMes);
        button_next = (Button) findViewById(R.id.btn_next);

        // formatMobile(null) reads the phone field, so the SMS area appears at start only if the
        // field already holds a valid number.
        showSmsValidation(formatMobile(null).length() == 11);

        ln_mobilePassword1 = findViewById(R.id.ln_mobilePassword1);
        // Both password rows stay hidden until the SMS step passes.
        showMobilePassword1(false);
        showMobilePassword2(false);
    }

    @Override
    protected void initData() {

        //判断是否是修改密码，用户名是否存在
        isUserExists = getIntent().getBooleanExtra("userExists", false);
        if (isUserExists) {
            text_title.setText("重置密码");
            //如果是之前注册过了，将用户名记录，避免再次输入
            String user = getIntent().getStringExtra("user");
            if (user != null) {
                text_mobile.setText(user);
            }
        } else {
            text_title.setText("会员注册");
        }

        // Next stays disabled until a certMobileMes reply arrives.
        button_next.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;

            case R.id.resMsg:
                //判断手机号是否可用，用于请求验证码
                if (smsStartTime <= 0) {
                    mobile = checkPhoneInput(null);
                    if (mobile != null && mobile.length() != 0) {
                        sendMobileCheckMessage(); //发送验证码
                        // Starting the clock here means the first MSG_WAIT_SMSCODE tick, queued
                        // after the reply, already shows about 59 seconds left.
                        smsStartTime = System.currentTimeMillis(); // 60秒倒计时
                        button_resMsg.setBackgroundColor(0xFFFFFFFF);
                        text_mobile.setEnabled(false); //如果已经获取过验证码，则不允许再更改手机号
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        text_mobile.requestFocus();
                    }
                }
                break;

            case R.id.btn_next:
                //注册
                if (!isUserExists) {
                    register();
                }
                //修改密码
                else {
                    // activePwd is null unless register() ran in this screen; resetPwd then leaves
                    // out oldPassword.
                    String oldPassword = activePwd;
                    resetPwd(oldPassword);
                }
                break;

            default:
                break;

        }
    }

    /**
     * 发送请求，获取验证码
     */
    private void sendMobileCheckMessage() {

        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setMsgType("register"); //一级类型
        requestMessage.setSubMsgType("certMobile_v2.2.3.150203"); //二级类型
        // Reads the field again instead of trusting the mobile field, because the recovery dialog
        // calls this without checkPhoneInput.
        mobile = formatMobile(null);
        requestMessage.put("mobile", mobile);
        requestMessage.put("TS", String.valueOf(System.currentTimeMillis()));
        requestMessage.put("isNew", isUserExists ? "0" : "1");  //是否新用户 1 - 是新用户  0 - 需要修改密码

        registerRequest(handler, requestMessage, MSG_GET_SMSCODE);

    }


    /**
     *  验证手机验证码
     *
     * @param mobile                手机号
     * @param mobileMessageClient   用户输入的短信验证码
     * @param mobileCodesFromServ   后台返回的短信验证码
     */
    private void checkMobileMessage(String mobile, String mobileMessageClient, String mobileCodesFromServ) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setMsgType("register"); //一级类型
        requestMessage.setSubMsgType("certMobileMes"); //二级类型
        requestMessage.put("mobile", mobile);
        requestMessage.put("mobileMessageClient", mobileMessageClient);
        requestMessage.put("mobileCodesFromServ", mobileCodesFromServ);
        registerRequest(handler, requestMessage, MSG_WAIT_CHKSMS);

    }

    /**
     * 提交注册信息
     */
    private void register() {
        if (checkInput(false)) {
            showSmsValidation(false);
            RequestMessage requestMessage = new RequestMessage();
            requestMessage.setMsgType("register");
            // Creation time is sent in whole seconds, not milliseconds.
            requestMessage.setCreateTime(System.currentTimeMillis() / 1000);
            requestMessage.put("mobile", mobile);
            // 6 位随机初始密码
            activePwd = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
            requestMessage.put("password", activePwd);
            registerRequest(handler, requestMessage, MSG_REGISTER);
        }
    }

    /**
     * 提交信息，重置密码
     */
    private void resetPwd(String oldPassword) {
        // With true, the first press that passes the SMS step only reveals the password rows and
        // returns false; a later press validates them.
        boolean bIsTrue = checkInput(true);
        if (bIsTrue) {
            RequestMessage requestMessage = new RequestMessage();
            requestMessage.setMsgType("register");
            requestMessage.setSubMsgType("resetPwd");
            requestMessage.setCreateTime(System.currentTimeMillis() / 1000);

            requestMessage.put("mobile", mobile);
            requestMessage.put("smsCode", mobileMessageClient);
            if (oldPassword != null && oldPassword.length() > 0) {
                requestMessage.put("oldPassword", oldPassword);
            }
            requestMessage.put("newPassword", mobilePassword2);
            registerRequest(handler, requestMessage, MSG_PWD_RESET);
        }
    }

    /**
     * 检查手机号是否合法
     *
     * @return 手机合法性
     */
    private String checkPhoneInput(String phone) {
        // Validity is only length 11 after initName normalization; no digit or prefix check is
        // done here.
        phone = formatMobile(phone);
        boolean isV = (phone.length() == 11);
        /** 手机号合法性变化时切换验证码区域的显示 */
        if ((ln_sms.getVisibility() == View.VISIBLE) != isV) {
            showSmsValidation(isV);
        }
        return (phone == null || phone.length() != 11) ? null : phone;
    }

    /**
     * A null argument means read the phone field. Either way the text is passed through initName
     * so lookups and requests use the same form.
     */
    private String formatMobile(String mobile) {
        if (mobile == null) {
            mobile = text_mobile.getText().toString();
        }
        mobile = RequestURL.getInstance().initName(this, mobile);
        return mobile;
    }

    /**
     * 检查手机号、短信验证码合法性
     *
     * @param checkPassword true - 检查两次输入的密码是否合法 false - 忽略密码
     * @return 最终结果
     */
    private boolean checkInput(boolean checkPassword) {
        boolean isAllValid = false;
        // Reuses the number fixed when the code was requested, and falls back to the field only
        // when none is set.
        if (mobile == null || mobile.length() == 0) {
            mobile = formatMobile(null);
        }

        //检查短信验证码
        mobileMessageClient = text_resMes.getText().toString();

        // A missing entry means no successful code request has been made for this exact number.
        String mobileMessageServ = mobileCodesFromServ.get(mobile);
        if (mobileMessageServ == null || mobileMessageServ.length() == 0) {
            showSmsValidation(true);
            if (mobileMessageClient.length() > 0) {
                Toast.makeText(this, "请输入正确的手机验证码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请获取手机验证码", Toast.LENGTH_SHORT).show();
            }
            text_resMes.requestFocus();
        } else if (!checkMobileMsgPass) { //验证码未通过验证
            Toast.makeText(this, "短信验证码输入不正确", Toast.LENGTH_SHORT).show();
            showSmsValidation(true);
        } else {
            // Stops the countdown, because the next tick sees 0 and resets the button.
            smsStartTime = 0;
            //检查密码合法性
            if (checkPassword) {
                showSmsValidation(false);
                // Locks the code field once it has passed, so the confirmed code cannot be edited
                // before reset.
                text_resMes.setEnabled(false);
                isAllValid = checkPasswordInput();
            } else {
                isAllValid = true;
            }
        }
        return isAllValid;
    }

    /**
     * 检查密码合法性
     *
     * @return 是否通过检查
     */
    private boolean checkPasswordInput() {
        boolean isAllValid = false;
        /** 显示输入密码控件 */
        if (ln_mobilePassword1.getVisibility() == View.GONE) {
            showMobilePassword1(true);
            showMobilePassword2(true);
            text_mobilePassword1.requestFocus();
        } else {
            //检查密码
            mobilePassword1 = text_mobilePassword1.getText().toString();
            mobilePassword2 = text_mobilePassword2.getText().toString();
            // Checks length first, then equality. For example "12345" fails length, while "123456"
            // with "123465" fails the match.
            if (mobilePassword1.length() < 6) {
                Toast.makeText(this, "请输入正确的密码 (最少 6 位)", Toast.LENGTH_SHORT).show();
                text_mobilePassword1.requestFocus();
            } else if (!mobilePassword1.equals(mobilePassword2)) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                text_mobilePassword2.requestFocus();
            } else {
                isAllValid = true;
            }
        }
        return isAllValid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER:
                // arg1 == 1 marks success in every branch here; other values are ignored for this
                // request.
                if (msg.arg1 == 1) {
                    Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                    String user = text_mobile.getText().toString();
                    localSaveUtils.saveUserAccount(user, activePwd); // 保存注册的用户账户、密码
                    // Switches to reset mode, so the next press calls resetPwd with activePwd as
                    // the old password.
                    isUserExists = true;
                    showSmsValidation(false);
                    // Called for its side effect of revealing the password rows; the result is not
                    // used.
                    checkPasswordInput();
                }
                break;

            case MSG_PWD_RESET:
                if (msg.arg1 == 1) {
                    Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
                    String user = text_mobile.getText().toString();
                    localSaveUtils.saveUserAccount(user, mobilePassword2); // 保存密码
                    // The success reply is parsed as JSON and userID is read as a string for the
                    // next screen.
                    Map<?, ?> map = gson.fromJson(msg.obj.toString(), Map.class);
                    String userID = (String) map.get("userID");
                    Intent intent = new Intent(this, PerfectInfoActivity.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("userID", userID);
                    intent.putExtra("password",mobilePassword2);
                    startActivity(intent);
                    // Closing this screen means the back action does not return to the finished
                    // registration flow.
                    finishActivity();
                }
                break;
            /**获取验证码*/
            case MSG_GET_SMSCODE:
                String retStr = msg.obj.toString();
                if (msg.arg1 == 1) {
                    String mobilecertCodesSms = null;
                    Map<?, ?> map1 = gson.fromJson(retStr, Map.class);
                    // The stored value may carry a "0|" prefix; the code-field watcher strips it
                    // before checking.
                    mobilecertCodesSms = (String) map1.get("MobileMessageServ");
                    mobileCodesFromServ.put(mobile, mobilecertCodesSms);
                    Message message = handler.obtainMessage(MSG_WAIT_SMSCODE);
                    // Starts the one-second tick that drives the countdown text.
                    handler.sendMessageDelayed(message, 1000);

                    Toast.makeText(this, "4 位验证码将通过短信通知您，请查收！", Toast.LENGTH_SHORT).show();
                } else {
                    smsStartTime = 0;
                    button_resMsg.setBackgroundColor(0xFF00FF00);
                    button_resMsg.setText("获取验证码");
                    // arg2 == 3 in register mode shows the already-registered dialog; other
                    // failures show the reply text.
                    if (msg.arg2 == 3 && !isUserExists) {
                        showMobileDialog(mobile);
                    } else {
                        Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case MSG_WAIT_SMSCODE:
                // Remaining seconds use integer division. For example, 15400 ms elapsed gives 60 -
                // 15 = 45, and the button shows "还有 45 秒".
                int time = 60 - (int) ((System.currentTimeMillis() - smsStartTime) / 1000);
                // Checking smsStartTime lets any code that sets it to 0 stop the loop on the next
                // tick.
                if (smsStartTime > 0 && time > 0) {
                    button_resMsg.setText("还有 " + time + " 秒");
                    Message message = handler.obtainMessage(MSG_WAIT_SMSCODE);
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    smsStartTime = 0;
                    button_resMsg.setBackgroundColor(0xFF00FF00);
                    button_resMsg.setText("获取验证码");
                }
                break;
            /**短信验证码验证身份*/
            case MSG_WAIT_CHKSMS:
                // Next is enabled on both outcomes, but only success sets the pass flag, so
                // checkInput still blocks an unconfirmed code.
                if (msg.arg1 == 1) {
                    checkMobileMsgPass = true;
                    button_next.setEnabled(true);
                } else {
                    button_next.setEnabled(true);
                }

                break;
        }
        // The base class still receives every message after the branches above.
        return super.handleMessage(msg);
    }

    @Override
    protected void registerListener() {
        text_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each keystroke so the SMS area follows the number's validity as it is
                // typed.
                checkPhoneInput(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        text_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    checkPhoneInput(text_mobile.getText().toString());
                }
            }
        });
        text_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                checkPhoneInput(text_mobile.getText().toString());
                // Returning false lets the default editor action still happen.
                return false;
            }
        });

        text_resMes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number is read again here, because the code can be typed before mobile is
                // set.
                mobileMessageClient = text_resMes.getText().toString();
                mobile = formatMobile(null);
                String mobileMessageServ = mobileCodesFromServ.get(mobile);
                // A value containing "0|" loses its first two characters, so "0|1234" becomes
                // "1234". The check uses contains, but the cut is always at index 2.
                if (mobileMessageServ != null && mobileMessageServ.length() > 0 && mobileMessageServ.contains("0|")) {
                    mobileMessageServ = mobileMessageServ.substring(2, mobileMessageServ.length());
                }

                // A check is sent only when exactly 4 characters are present, which matches the
                // 4-digit code in the toast. Each edit back to 4 characters sends it again.
                if (mobileMessageClient.length() == 4) {
                    checkMobileMessage(mobile, mobileMessageClient, mobileMessageServ);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    public void showDialog(String content) {
        // The dialog is shown before its layout is set, because getWindow content is replaced
        // after show.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_registered);
        MyButton btn_sure = (MyButton) win.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到完善信息界面，并且带过去注册的手机号
                Intent intent = new Intent(RegisteredActivity.this, PerfectInfoActivity.class);
                // Passes the number under the extra "user" and passes mobilePassword2, which is
                // null until the password rows have been checked.
                intent.putExtra("user", mobile);
                intent.putExtra("password", mobilePassword2);
                startActivity(intent);
                dialog.cancel();
            }
        });
        TextView msg = (TextView) win.findViewById(R.id.text_msg);
        msg.setText(content);
    }

    protected void showMobileDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("如果是您本人，请使用找回密码功能！\n否则，请重新输入新手机号码");
        builder.setTitle("手机号 " + content + " 已被注册");

        builder.setPositiveButton("重输号码", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Password recovery switches this screen to reset mode in place and requests a new code
        // for the same number without reopening the screen.
        builder.setNegativeButton("找回密码", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                text_title.setText("重置密码");
                isUserExists = true;
                sendMobileCheckMessage();
                // Starts the countdown as the resMsg click does, so repeat requests are blocked
                // the same way.
                smsStartTime = System.currentTimeMillis();
                button_resMsg.setBackgroundColor(0xFFFFFFFF);
                text_mobile.setEnabled(false); //如果已经获取过验证码，则不允许再更改手机号
            }
        });

        builder.create().show();
    }

    /**
     * 设置查询短信是否隐藏
     */
    private void showSmsValidation(boolean isVisible) {
        ln_sms.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The icon beside the SMS row always follows the row's visibility.
        findViewById(R.id.img_resMes).setVisibility(!isVisible?View.GONE:View.VISIBLE);
        if (isVisible) {
            // Showing the SMS area always resets the countdown and re-enables requesting, which
            // also ends any running tick loop.
            smsStartTime = 0;
            button_resMsg.setBackgroundColor(0xFF00FF00);
            button_resMsg.setText("获取验证码");
        }
    }

    /**
     * 设置密码1 是否隐藏
     */
    private void showMobilePassword1(boolean isVisible) {
        ln_mobilePassword1.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_mobilePassword1).setVisibility(!isVisible?View.GONE:View.VISIBLE);
    }

    /**
     * 设置密码2 是否隐藏
     */
    private void showMobilePassword2(boolean isVisible) {
        // The second row is looked up each call rather than cached, unlike the first row.
        findViewById(R.id.ln_mobilePassword2).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_mobilePassword2).setVisibility(!isVisible?View.GONE:View.VISIBLE);
    }
}
