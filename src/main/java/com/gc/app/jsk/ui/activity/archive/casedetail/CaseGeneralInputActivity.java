/*
 * Edits one text or date field of a medical record and posts it to the server. The "type" extra
 * decides which input is shown (multi-line text, single-line text or a date row), which entity
 * field is pre-filled, validated and sent. initData reads the intent extras before dealModule
 * fills the visible input from the entity. On save, check copies the trimmed text into the entity,
 * save sends PatientID, MRID and that one field under request code 110, and handleMessage returns
 * the updated entity to the caller when the reply reports success. Date labels skip check's copy,
 * because the picker dialog writes the chosen date into the entity directly.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病历的通用模块，输入信息
 */
public class CaseGeneralInputActivity extends BaseActivity {

    /**
     * Module label from the intent, compared against fixed labels in dealModule, check, save and
     * the date dialog; a label matching none of them makes no input visible and sends only the two
     * ids.
     */
    private String type;
    /**
     * Record being edited, read from the "medical" extra; check and the date dialog change it in
     * place, and it is handed back as the result extra after a successful save.
     */
    private ArchiveMedical medEntity;
    /*布局*/
    private TextView titleTV;
    private LinearLayout inputLayout;
    private TextView multiLineHintTV;
    private EditText multiLineET;
    private EditText singleLineET;
    private LinearLayout timeLayout;
    private TextView timeTV;
    private TextView selectTimeTV;

    @Override
    protected void initComponent() {
        //设置Theme
        setTheme(android.R.style.Theme_Holo_Light);
        // The window feature is requested before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_casegeneral_input);

        titleTV = (TextView) findViewById(R.id.text_title);
        inputLayout = (LinearLayout) findViewById(R.id.inputlayout);
        multiLineHintTV = (TextView) findViewById(R.id.case_multiLine_hint);
        multiLineET = (EditText) findViewById(R.id.case_multiLine_info);
        singleLineET = (EditText) findViewById(R.id.case_singleLine_info);
        timeLayout = (LinearLayout) findViewById(R.id.timelayout);
        timeTV = (TextView) findViewById(R.id.timetv);
        selectTimeTV = (TextView) findViewById(R.id.selecttime);

        // The title bar's right button is turned into the save button, and onClick handles it by
        // the id btn_right.
        Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("保存");
    }

    @Override
    protected void initData() {
        // getExtras() is used without a null check, so the activity must be started with both the
        // "medical" and "type" extras.
        medEntity = (ArchiveMedical) getIntent().getExtras().getSerializable("medical");
        type = getIntent().getExtras().getString("type");

        titleTV.setText(type);
        // dealModule must run after type and medEntity are set, because it branches on the label
        // and pre-fills from the entity.
        dealModule();
    }

    @Override /**点击事件*/
    public void onClick(View view) {
        switch (view.getId()) {
            // Back finishes without setting a result, even if the date picker has already changed
            // medEntity.
            case R.id.btn_back:/**返回*/
                finish();
                break;
            case R.id.btn_right:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerListener() {
        // The select text in the date row opens the picker; it is the only listener registered
        // here.
        selectTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Shows the input that suits the label and pre-fills it with the entity's stored value; a null
     * or empty stored value leaves the field blank, so any hint shows. Four labels use the
     * multi-line box, three the single-line box and two the date row.
     */
    private void dealModule() {
        if ("处理".equals(type)) {
            //多行文本输入框，保存时不能为空
            inputLayout.setVisibility(View.VISIBLE);
            multiLineHintTV.setVisibility(View.VISIBLE);
            multiLineET.setVisibility(View.VISIBLE);
            multiLineHintTV.setText("请填写处理情况");
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getTherapyHandle())) {
                    multiLineET.setText(medEntity.getTherapyHandle());
                }
            }
        } else if ("方案".equals(type)) {
            inputLayout.setVisibility(View.VISIBLE);
            multiLineHintTV.setVisibility(View.VISIBLE);
            multiLineET.setVisibility(View.VISIBLE);
            multiLineHintTV.setText("请填写治疗方案，不知道可不填写");
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getOperationTherapyScheme())) {
                    multiLineET.setText(medEntity.getOperationTherapyScheme());
                }
            }
        } else if ("其他治疗".equals(type)) {
            inputLayout.setVisibility(View.VISIBLE);
            multiLineHintTV.setVisibility(View.VISIBLE);
            multiLineET.setVisibility(View.VISIBLE);
            multiLineHintTV.setText("请填写其他治疗信息");
            multiLineET.setHint("是否还做过其他治疗，治疗情况如何？有无不良反应？效果评估如何");
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getTreatMessage())) {
                    multiLineET.setText(medEntity.getTreatMessage());
                }
            }
        } else if ("医嘱".equals(type)) {
            inputLayout.setVisibility(View.VISIBLE);
            multiLineHintTV.setVisibility(View.VISIBLE);
            multiLineET.setVisibility(View.VISIBLE);
            multiLineHintTV.setText("请填写医嘱信息");
            multiLineET.setHint("如饮食出行注意事项等");
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getDoctorAdvice())) {
                    multiLineET.setText(medEntity.getDoctorAdvice());
                }
            }
        } else if ("放疗次数".equals(type)) {//单行文本输入框，保存时不能为空
            inputLayout.setVisibility(View.VISIBLE);
            singleLineET.setVisibility(View.VISIBLE);
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getRadioTherapyTimes())) {
                    singleLineET.setText(medEntity.getRadioTherapyTimes());
                }
            }
        } else if ("化疗次数".equals(type)) {
            inputLayout.setVisibility(View.VISIBLE);
            singleLineET.setVisibility(View.VISIBLE);
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getTherapyTimes())) {
                    singleLineET.setText(medEntity.getTherapyTimes());
                }
            }
        } else if ("使用时间".equals(type)) {
            // For the date labels, timeTV is the text that check validates, so a stored date
            // pre-filled here lets saving go ahead without reopening the picker.
            timeLayout.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.VISIBLE);
            selectTimeTV.setVisibility(View.VISIBLE);
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getTargetTherapyDate())) {
                    timeTV.setText(medEntity.getTargetTherapyDate());
                }
            }
        } else if ("末次时间".equals(type)) {
            timeLayout.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.VISIBLE);
            selectTimeTV.setVisibility(View.VISIBLE);
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getOperationTherapyDate())) {
                    timeTV.setText(medEntity.getOperationTherapyDate());
                }
            }
        } else if ("医生诊断".equals(type)) {//单行文本输入框，保存时不能为空
            inputLayout.setVisibility(View.VISIBLE);
            singleLineET.setVisibility(View.VISIBLE);
            singleLineET.setHint("请输入疾病");
            if (medEntity != null) {
                if (!TextUtils.isEmpty(medEntity.getDiseaseDiagnose())) {
                    singleLineET.setText(medEntity.getDiseaseDiagnose());
                }
            }
        }
    }

    /**
     * Runs only when check passes and reads the value from the entity that check has just updated.
     * The payload is a one-element "data" array with version 2, and the reply arrives in
     * handleMessage as what 110.
     */
    private void save() {
        if (check()) {
            showProgressDialog("正在保存");
            RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
            params.put("subMsgType", "post");
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("PatientID", medEntity.getPatientID());
                object.put("MRID", medEntity.getMRID());

                // Values come from the entity, not the inputs, so check must run first; for the
                // date labels the value is whatever the picker or the pre-filled entity holds.
                if ("处理".equals(type)) {
                    object.put("TherapyHandle", medEntity.getTherapyHandle());
                } else if ("方案".equals(type)) {
                    object.put("OperationTherapyScheme", medEntity.getOperationTherapyScheme());
                } else if ("其他治疗".equals(type)) {
                    object.put("TreatMessage", medEntity.getTreatMessage());
                } else if ("放疗次数".equals(type)) {
                    object.put("RadioTherapyTimes", medEntity.getRadioTherapyTimes());
                } else if ("化疗次数".equals(type)) {
                    object.put("TherapyTimes", medEntity.getTherapyTimes());
                } else if ("使用时间".equals(type)) {
                    object.put("TargetTherapyDate", medEntity.getTargetTherapyDate());
                } else if ("末次时间".equals(type)) {
                    object.put("OperationTherapyDate", medEntity.getOperationTherapyDate());
                } else if ("医生诊断".equals(type)) {
                    object.put("DiseaseDiagnose", medEntity.getDiseaseDiagnose());
                } else if ("医嘱".equals(type)) {
                    object.put("DoctorAdvice", medEntity.getDoctorAdvice());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            array.put(object);
            params.put("data", array);
            params.put("version", Integer.valueOf(2));
            request(handler, params, 110);
        }
    }

    /**
     * Blocks saving when a visible input is blank after trimming, so a box holding only spaces
     * counts as empty; hidden inputs are not required. When it passes, it writes the trimmed text
     * into the field that matches the label.
     */
    private boolean check() {
        if (multiLineET.getVisibility() == View.VISIBLE && multiLineET.getText().toString().trim().length() == 0) {
            showToast("请先输入");
            return false;
        }
        if (singleLineET.getVisibility() == View.VISIBLE && singleLineET.getText().toString().trim().length() == 0) {
            showToast("请先输入");
            return false;
        }
        if (timeTV.getVisibility() == View.VISIBLE && timeTV.getText().toString().trim().length() == 0) {
            showToast("请先选择时间");
            return false;
        }
        String multiLineStr = multiLineET.getText().toString().trim();
        String singleLineStr = singleLineET.getText().toString().trim();

        // The date labels have no branch here because the picker's OK button already stored the
        // date in the entity.
        if ("处理".equals(type)) {
            medEntity.setTherapyHandle(multiLineStr);
        } else if ("方案".equals(type)) {
            medEntity.setOperationTherapyScheme(multiLineStr);
        } else if ("其他治疗".equals(type)) {
            medEntity.setTreatMessage(multiLineStr);
        } else if ("放疗次数".equals(type)) {
            medEntity.setRadioTherapyTimes(singleLineStr);
        } else if ("化疗次数".equals(type)) {
            medEntity.setTherapyTimes(singleLineStr);
        } else if ("医生诊断".equals(type)) {
            medEntity.setDiseaseDiagnose(singleLineStr);
        } else if ("医嘱".equals(type)) {
            medEntity.setDoctorAdvice(multiLineStr);
        }
        return true;
    }

    /**
     * 110 matches the request code passed in save. Only arg1 == 1 counts as success: the updated
     * entity goes back with RESULT_OK and the screen closes. Any other value just hides the
     * progress dialog and leaves the screen open for another try.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 110:/** 保存病案 */
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showToast("保存成功");

                    Intent intent = new Intent();
                    intent.putExtra("medical", medEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 自定义Dialog，选择日期
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDialog() {
        // The dialog is shown first, then its window content is replaced by the custom layout;
        // archive_np_date in that layout is hidden, so only the date picker remains.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
        view.findViewById(R.id.archive_np_date).setVisibility(View.GONE);
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_time_picker.xml文件中定义view内容
        window.setContentView(view);

        final DatePicker dpTime = (DatePicker) window.findViewById(R.id.archive_dp_date);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //设置最大时间
        dpTime.setMaxDate(new Date().getTime());
        dpTime.init(year, month, day, null);
        // 为确认按钮添加事件,保存选择的日期
        Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = dpTime.getYear();
                int month = dpTime.getMonth();
                int day = dpTime.getDayOfMonth();

                // DatePicker months start at zero, hence the +1, and nothing is zero-padded, so
                // day 5 of January in year Y becomes "Y-1-5".
                String dayStr = year + "-" + (month + 1) + "-" + day;
                timeTV.setText(dayStr);

                // The text view is updated for any label, but only the two date labels store the
                // pick in the entity.
                if ("使用时间".equals(type)) {
                    medEntity.setTargetTherapyDate(dayStr);
                } else if ("末次时间".equals(type)) {
                    medEntity.setOperationTherapyDate(dayStr);
                }
                dlg.dismiss();
            }
        });

        // 关闭alert对话框架
        Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching timeTV or the entity.
                dlg.dismiss();
                dlg.cancel();
            }
        });
    }
}
