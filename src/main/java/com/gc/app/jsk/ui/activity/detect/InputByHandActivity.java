/*
 * Lets the user type a health measurement by hand and send it to the server. initData reads the
 * DetectionInfo passed in the launching Intent and uses its detectionType to show either the three
 * blood-pressure fields or one named value field with its unit. Tapping save runs saveData, which
 * checks the fields, parses them into that same DetectionInfo and calls detectionDataAdd. That
 * method builds a one-element JSON array keyed by type and sends it as a testingDataAdd request
 * tagged 102. handleMessage receives the tagged reply, closes the progress dialog and, on success,
 * returns RESULT_OK and finishes.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.DateTimePicker;
import com.gc.app.jsk.util.LocalSetting;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputByHandActivity extends BaseActivity {
    private TextView mTvTitle;
    private EditText mEtDetectTime;
    private EditText mEtFirstValueBP;
    private EditText mEtSecondValueBP;
    private EditText mEtThirdValueBP;
    private TextView mTvNameOther;
    private EditText mEtValueOther;
    private TextView mTvUnitOther;
    private LinearLayout mLinearBP;
    private LinearLayout mLinearOther;

    /**
     * Holds the moment the activity was created, which is shown as the default detection time.
     * detectionDataAdd overwrites it with the parsed time the user picked.
     */
    Date date = new Date();//获取当前时间
    /**
     * The same pattern formats the time into tvDetectTime and parses it back. If the label text
     * does not match this pattern, parsing in detectionDataAdd fails and the current time is sent
     * instead.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Received from the Intent and changed in place: saveData writes the parsed values into
     * firstValue, secondValue and thirdValue before detectionDataAdd reads them back.
     */
    private DetectionInfo detectionInfo;
    private String type;
    private TextView tvDetectTime;

    @Override
    protected void initComponent() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setTheme(android.R.style.Theme_Holo_Light);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detect_input_hand);
        mTvTitle = (TextView) findViewById(R.id.text_title);
        mEtDetectTime = (EditText) findViewById(R.id.et_detect_input_time);
        tvDetectTime = (TextView) findViewById(R.id.tv_input_hand_time);
        mEtFirstValueBP = (EditText) findViewById(R.id.et_detect_input_value_bp);
        mEtSecondValueBP = (EditText) findViewById(R.id.et_detect_input_value2_bp);
        mEtThirdValueBP = (EditText) findViewById(R.id.et_detect_input_value3_bp);
        mTvNameOther = (TextView) findViewById(R.id.tv_detect_input_name);
        mEtValueOther = (EditText) findViewById(R.id.et_detect_input_value);
        mTvUnitOther = (TextView) findViewById(R.id.tv_detect_input_unit);
        mLinearBP = (LinearLayout) findViewById(R.id.ll_detect_input_bp);
        mLinearOther = (LinearLayout) findViewById(R.id.ll_detect_input_other);
    }

    @Override
    protected void initData() {
        mTvTitle.setText("手动输入");
        // Assumes the launcher put a DetectionInfo under this key. Without it, detectionInfo is
        // null and the next line throws.
        detectionInfo = (DetectionInfo) getIntent().getSerializableExtra("DetectionInfo");
        type = detectionInfo.detectionType;

        // Pre-fills the time label with the creation time, formatted as yyyy-MM-dd HH:mm:ss.
        tvDetectTime.setText(dateFormat.format(date));

        // endsWith on the literal tests whether type is a suffix of it, so an exact "BP" matches.
        // A type that is not listed falls through to the single-value layout and keeps the label's
        // layout text as its name.
        if ("BP".endsWith(type)) {
            setBPVisible(true);
        } else {
            if ("BG".endsWith(type)) {
                mTvNameOther.setText("血糖");
            } else if ("BA".endsWith(type)) {
                mTvNameOther.setText("体脂肪");
            } else if ("BF".endsWith(type)) {
                mTvNameOther.setText("甘油三脂");
            } else if ("HW".endsWith(type)) {
                mTvNameOther.setText("体重");
            } else if ("ECG".endsWith(type)) {
                mTvNameOther.setText("心率");
            }
            setBPVisible(false);
            // Weight always shows kg; every other single-value type shows the unit carried in
            // DetectionInfo.
            if ("HW".endsWith(type)) {
                mTvUnitOther.setText("kg");
            } else {
                mTvUnitOther.setText(detectionInfo.detectionUnit);
            }
        }
    }

    /**
     * 是否显示血压控件
     *
     * @param isBPVisible
     */
    private void setBPVisible(boolean isBPVisible) {
        // Exactly one of the two input groups is visible at a time; the other is GONE, so it takes
        // no space.
        if (isBPVisible) {
            mLinearBP.setVisibility(View.VISIBLE);
            mLinearOther.setVisibility(View.GONE);
        } else {
            mLinearOther.setVisibility(View.VISIBLE);
            mLinearBP.setVisibility(View.GONE);
        }
    }

    /**
     * 含“-”的值视为无效值，返回空串
     */
    private String getValue(String strValue) {
        // Any hyphen anywhere, including a leading minus sign, makes the value count as empty; for
        // example, "-5" and "1-2" both give "".
        if (strValue.indexOf("-") >= 0) {
            return "";
        } else {
            return strValue;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the reply to the 102 request is handled here. The dialog closes on any outcome, but
        // the toast, RESULT_OK and finish happen only when arg1 is 1, so on failure the user stays
        // on the form.
        switch (msg.what) {
            case 102:
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showCenterToast("保存成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
        // Every message, whether handled above or not, is still passed to the base class.
        return super.handleMessage(msg);
    }

    /**
     * 提交检测数据
     */
    public void detectionDataAdd() {
        showProgressDialog("");
        UserInfo userInfo = getUserInfo();
        JSONArray data1 = new JSONArray();
        JSONObject data2 = new JSONObject();
        // Fallback timestamp in whole seconds, used if the time text cannot be parsed.
        long date = System.currentTimeMillis() / 1000;
        try {
            // Parsing also overwrites the date field. For example, a parsed Date of
            // 1,700,000,000,123 ms becomes 1700000000 seconds after dividing by 1000.
            this.date = dateFormat.parse(tvDetectTime.getText().toString().trim());
            date = this.date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Each type maps its values to the server's field names. Blood pressure sends three
            // values and the others send one. An unlisted type sends no value but still gets the
            // patient fields below.
            if ("BP".equals(type)) {
                data2.put("SBP", detectionInfo.firstValue);
                data2.put("DBP", detectionInfo.secondValue);
                data2.put("Pulse", detectionInfo.thirdValue);
            } else if ("BG".equals(type)) {
                data2.put("BG", detectionInfo.firstValue);
            } else if ("BA".equals(type)) {
                data2.put("BODYFATRATE", detectionInfo.firstValue);
            } else if ("HW".equals(type)) {
                data2.put("Weight", detectionInfo.firstValue);
            } else if ("BF".equals(type)) {
                data2.put("GT", detectionInfo.firstValue);
            } else if ("ECG".equals(type)) {
                data2.put("HR", detectionInfo.firstValue);
            }
            data2.put("PSex", userInfo.PSex);
            data2.put("PName", userInfo.NickName);
            data2.put("PID", LocalSetting.getInstance().getPID());
            data2.put("DeviceType", type);
            data2.put("MachineNo", "");
            // Sent as a string of seconds, while createTime and ts below are numeric seconds taken
            // at send time.
            data2.put("TestingTime", "" + date);
        } catch (Throwable e1) {
            // A JSON failure is only logged. data2 is still added, carrying whatever keys were put
            // before the failure.
            e1.printStackTrace();
        }
        data1.put(data2);
        RequestMessage requstMsg = new RequestMessage("testingDataAdd");
        requstMsg.put("createTime", System.currentTimeMillis() / 1000);
        requstMsg.put("msgType", "testingDataAdd");
        requstMsg.put("ts", System.currentTimeMillis() / 1000);
        requstMsg.put("data", data1);
        // The tag 102 is the what value that handleMessage matches for the reply.
        request(handler, requstMsg, 102);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_input_hand_time:
                // The picker is given the time label to work on. saveData and detectionDataAdd
                // read the chosen time only from that label.
                DateTimePicker dateTimePicker = new DateTimePicker(InputByHandActivity.this, tvDetectTime);
                break;
            case R.id.btn_detect_input_save://保存检测数据
                // Float.parseFloat throws NumberFormatException on text that is not a number,
                // including an empty string in the unchecked branch. It is caught here and shown
                // as a toast, so nothing is sent.
                try {
                    saveData();
                } catch (NumberFormatException e) {
                    showCenterToast("请输入正确的数值");
                }
                break;
        }
    }

    private void saveData() {
        // An empty time label blocks every type, before any value is checked.
        if (TextUtils.isEmpty(tvDetectTime.getText())) {
            showCenterToast("请选择检测时间");
        } else if ("BP".equals(type)) {
            // && stops at the first empty field, so only one toast appears; for example, an empty
            // systolic field skips the diastolic and pulse checks.
            if (judgeFormat(mEtFirstValueBP, "收缩压") && judgeFormat(mEtSecondValueBP, "舒张压") && judgeFormat(mEtThirdValueBP, "脉搏")) {
                detectionInfo.firstValue = Float.parseFloat(mEtFirstValueBP.getText().toString().trim());
                detectionInfo.secondValue = Float.parseFloat(mEtSecondValueBP.getText().toString());
                detectionInfo.thirdValue = Float.parseFloat(mEtThirdValueBP.getText().toString());
                detectionDataAdd();
            }
        } else if ("BA".equals(type)) {
            if (judgeFormat(mEtValueOther, "体脂肪率")) {
                detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
                detectionDataAdd();
            }
        } else if ("BF".equals(type)) {
            if (judgeFormat(mEtValueOther, "甘油三脂")) {
                detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
                detectionDataAdd();
            }
        } else if ("HW".equals(type)) {
            if (judgeFormat(mEtValueOther, "体重")) {
                detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
                detectionDataAdd();
            }
        } else if ("ECG".equals(type)) {
            if (judgeFormat(mEtValueOther, "心率")) {
                detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
                detectionDataAdd();
            }
        } else if ("BG".equals(type)) {
            if (judgeFormat(mEtValueOther, "血糖")) {
                detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
                detectionDataAdd();
            }
        } else {
            // 其他类型不做非空校验
            detectionInfo.firstValue = Float.parseFloat(mEtValueOther.getText().toString().trim());
            detectionDataAdd();
        }
    }

    /**
     * 非空校验
     */
    private boolean judgeFormat(EditText editText, String type) {
        // Only tests for an empty string. Text such as "abc" passes here and then fails at
        // Float.parseFloat, which leads to the toast in onClick.
        boolean formatIsTrue = false;
        String strValue = editText.getText().toString();
        if (!"".equals(strValue) && strValue != null) {
            formatIsTrue = true;
        } else {
            showCenterToast("请输入" + type + "值");
            formatIsTrue = false;
        }
        return formatIsTrue;
    }

    @Override
    protected void registerListener() {
        // In this method only the time label gets a listener, so tapping it opens the picker
        // through onClick.
        tvDetectTime.setOnClickListener(this);
    }
}
