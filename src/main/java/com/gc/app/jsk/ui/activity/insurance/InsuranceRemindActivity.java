/*
 * Edits the payment-reminder settings of one insurance policy, passed in as a serialized extra,
 * and saves them to the server. initData copies the policy's cycle, date, frequency, start date
 * and on/off status into the labels. Each row click opens a picker dialog whose OK callback writes
 * the chosen value both into mInsPolicy and into the matching label, so the object always holds
 * what will be sent. Saving validates through check, sends the whole policy as JSON and waits for
 * handleMessage, which closes the progress dialog and reports the outcome. Status code FW20 is
 * treated as off and any other value as on.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsPolicy;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

import java.util.Calendar;

/**
 * 保险提醒Activity
 */
public class InsuranceRemindActivity extends BaseActivity {

    /**
     * Message code that ties the save request sent in saveData to its reply in handleMessage.
     */
    private static final int MSG_WHAT_INSUR_REMIND_INFO = 0x10D8;

    private TextView mTvTitle; // 中间的标题

    private InsPolicy mInsPolicy;

    /** 提醒种类 */
    private TextView mTvKinds;
    /** 提醒周期 */
    private TextView mTvPeriod;
    /** 设置提醒日期 TextView */
    private TextView mTvSetDate;
    /** 每次提醒次数 */
    private TextView mTvFreq;
    /** 开关 */
    private TextView mTvOPen;
    private TextView mTvClose;

    /** 开始时间 */
    private TextView mTvStartTime;
    /** 提醒开关布局 */
    private LinearLayout mLlRemindStatus;

    /**
     * Picker labels and the cycle codes stored in the policy, paired by index: PF10 is shown as
     * yearly and PF30 as monthly.
     */
    private String[] displayValues = { "按年", "按月" };
    private String[] actValues = { "PF10", "PF30" };

    @Override
    @SuppressLint("InlinedApi")
    protected void initComponent() {
        // Theme and window feature are set before setContentView, since a window feature cannot be
        // requested once content has been added.
        setTheme(android.R.style.Theme_Holo_Light); // 设置主题
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

        setContentView(R.layout.activity_insurance_remind);

        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvKinds = (TextView) findViewById(R.id.insur_tv_remind_kinds);
        mTvPeriod = (TextView) findViewById(R.id.insur_tv_remind_period);
        mTvSetDate = (TextView) findViewById(R.id.insur_tv_remind_set_date);

        mTvFreq = (TextView) findViewById(R.id.insur_tv_remind_times);
        mTvStartTime = (TextView) findViewById(R.id.insur_tv_remind_start_time);
        mTvOPen = (TextView) findViewById(R.id.insur_tv_open);
        mTvClose = (TextView) findViewById(R.id.insur_tv_close);
        mLlRemindStatus = (LinearLayout) findViewById(R.id.insur_ll_remind_status);

        // The shared right-hand title-bar button is made visible and relabelled as the save
        // button; its clicks arrive as R.id.btn_right in onClick.
        Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("保存");
    }

    @Override
    protected void initData() {
        mTvTitle.setText("缴费提醒");

        // May be null; initData then leaves the fields empty, and the click handlers other than
        // back do nothing.
        mInsPolicy = (InsPolicy) getIntent().getSerializableExtra("ins_policy");

        if (mInsPolicy != null) {
            mTvKinds.setText(mInsPolicy.getInsProdName());
            // The raw cycle code is shown first; the branches below replace it with a label for
            // PF10 and PF30, so any other code stays visible as it is.
            mTvPeriod.setText(mInsPolicy.getRemindCycles());

            // 设置周期
            if ("PF10".equals(mInsPolicy.getRemindCycles())) {
                mTvPeriod.setText(displayValues[0]);
                // Yearly reminders show month and day, monthly ones only the day, e.g. month 3 and
                // date 15 give "3月15日" for PF10 and "15日" for PF30.
                mTvSetDate.setText(mInsPolicy.getRemindMonth() + "月"
                        + mInsPolicy.getRemindDate() + "日");
            } else if ("PF30".equals(mInsPolicy.getRemindCycles())) {
                mTvPeriod.setText(displayValues[1]);
                mTvSetDate.setText(mInsPolicy.getRemindDate() + "日");
            }

            // 设置每次提醒次数
            if (mInsPolicy.getRemindFreq() > 0) {
                mTvFreq.setText(mInsPolicy.getRemindFreq() + "次");
            }

            // 设置开始日期
            mTvStartTime.setText(mInsPolicy.getRemindDateFrom());

            // 开关
            if (!"FW10".equals(mInsPolicy.getRemindStatus())) {
                mInsPolicy.setRemindStatus("FW20");
            }

            Log.i("----",
                    "--开关条件设置前--" + mInsPolicy.getRemindStatus());
            setOpen();
        }
    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View v) {

        if (mInsPolicy == null && v.getId() != R.id.btn_back) {
            return;
        }
        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                finish();
                break;
            // 提醒保存
            case R.id.btn_right:
                saveData();
                break;
            // 提醒周期
            case R.id.insur_ll_remind_time:
                setRemindPeriod();
                break;
            // 设置提醒日期
            case R.id.insur_ll_remind_set_date:
                // The date picker depends on the cycle: yearly needs month and day, monthly only
                // the day, and with no cycle chosen the user is asked to pick one first.
                if ("PF10".equals(mInsPolicy.getRemindCycles())) {
                    showPickerDialog();
                } else if ("PF30".equals(mInsPolicy.getRemindCycles())) {
                    setRemindDateByMonth();
                } else {
                    Toast.makeText(this, "请选择提醒周期", Toast.LENGTH_SHORT).show();
                }
                break;
            // 提醒次数
            case R.id.insur_ll_remind_times:
                setRemindFreq();
                break;
            // 开始日期
            case R.id.linear_insurance_remind_starttime:
                showTimeDialog(mTvStartTime);
                break;
            // 切换提醒开关
            case R.id.insur_ll_remind_status:
                // Toggles between the two status codes and redraws the switch; nothing is saved
                // until the save button is pressed.
                if ("FW20".equals(mInsPolicy.getRemindStatus())) {
                    mInsPolicy.setRemindStatus("FW10");
                } else {
                    mInsPolicy.setRemindStatus("FW20");
                }
                setOpen();
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_INSUR_REMIND_INFO:
                dismissProgressDialog();
                // An arg1 of 1 marks a successful update; any other value is reported as a
                // failure.
                if (msg.arg1 == 1) {
                    Toast.makeText(this, "设置成功 ", Toast.LENGTH_SHORT).show();
                    Log.i("----",
                            "--开关条件设置后--" + mInsPolicy.getRemindStatus());
                    // On success the main insurance screen is opened as a new activity.
                    startActivity(new Intent(getApplicationContext(),
                            InsuranceMainActivity.class));
                } else {
                    Toast.makeText(this, "设置失败 ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 设置开关状态
     */
    public void setOpen() {
        // Only one of the two labels carries text at a time, so the switch shows either 关 over the
        // closed drawable or 开 over the open one.
        if ("FW20".equals(mInsPolicy.getRemindStatus())) {
            mLlRemindStatus.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.toggle_close));
            mTvOPen.setText("");
            mTvClose.setText("关");
        } else {
            mLlRemindStatus.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.toggle_open));
            mTvOPen.setText("开");
            mTvClose.setText("");
        }
    }

    /**
     * 设置提醒日期（by 按月）
     */
    public void setRemindDateByMonth() {
        String title = "请选择";

        // These local arrays shadow the fields of the same names, so the cycle codes are not
        // touched here; days run from 1 to 28, a range every month contains.
        String[] displayValues = new String[28];
        for (int i = 0; i < 28; i++)
            displayValues[i] = String.valueOf(i + 1);

        final String[] actValues = displayValues.clone();
        // The picker always opens on day 1, whatever date the policy already holds.
        final int currValue = 0;

        showPickerDialog(title, displayValues, actValues, currValue,
                new OnOKButtonClickListener() {
                    @Override
                    public void onClick(int value) {
                        // The picker index is turned back into the day, e.g. index 4 gives "5",
                        // which is stored as remind date 5 and shown as "每月 5日".
                        if (value < actValues.length) {
                            mInsPolicy.setRemindDate(Integer
                                    .parseInt(actValues[value]));
                            mTvSetDate.setText("每月 " + displayValues[value] + "日");
                        }
                    }
                });
    }

    /**
     * 设置提醒周期
     */
    public void setRemindPeriod() {
        String title = "请选择";
        int currValue = 0;
        // Preselects the picker row matching the current cycle code; with no match or a null code
        // it stays on row 0, 按年.
        for (int i = 0; i < actValues.length; i++) {
            if (actValues[i].equals(mInsPolicy.getRemindCycles())) {
                currValue = i;
            }
        }

        showPickerDialog(title, displayValues, actValues, currValue,
                new OnOKButtonClickListener() {
                    @Override
                    public void onClick(int value) {
                        mTvPeriod.setText(displayValues[value]);
                        if (value < actValues.length) {
                            mInsPolicy.setRemindCycles(actValues[value]);
                        }
                    }
                });
    }

    /**
     * 设置提醒次数
     */
    public void setRemindFreq() {
        String title = "请选择";
        String[] displayValues = { "1次", "2次", "5次" };
        // Only 1, 2 and 5 can be chosen; a stored frequency such as 0 or 3 matches none of them,
        // and the picker opens on 1次.
        final String[] actValues = { "1", "2", "5" };
        int currValue = 0;
        for (int i = 0; i < actValues.length; i++) {
            if (actValues[i].equals(String.valueOf(mInsPolicy.getRemindFreq()))) {
                currValue = i;
            }
        }

        showPickerDialog(title, displayValues, actValues, currValue,
                new OnOKButtonClickListener() {
                    @Override
                    public void onClick(int value) {
                        mTvFreq.setText(displayValues[value]);
                        if (value < actValues.length) {
                            // Index 2 maps to "5", which is stored as remind frequency 5.
                            mInsPolicy.setRemindFreq(Integer
                                    .parseInt(actValues[value]));
                        }
                    }
                });
    }

    /**
     * 显示日期
     */
    public void showTimeDialog(final TextView textView) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date, taken from Calendar.
        Dialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1: 0 becomes 1月. The same text
                        // goes to the label and, as a string, into the policy's start date.
                        textView.setText(year + "年" + (monthOfYear + 1) + "月"
                                + dayOfMonth + "日");

                        mInsPolicy.setRemindDateFrom(year + "年"
                                + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );

        dialog.show();
    }

    /**
     * 一般设置对话框
     */
    @SuppressLint("NewApi")
    public void showPickerDialog(String title, final String[] displayValues,
            final String[] actValues, int currValue,
            final OnOKButtonClickListener listener) {

        // Shared single-column picker: the NumberPicker works with indexes 0 to length-1 and shows
        // the matching entry of displayValues. On OK the listener receives the selected index, not
        // the actual value, and the caller maps it through its own arrays.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true); // 允许取消对话框

        // show comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace any content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_insurance_remind_cycle);

        final NumberPicker np = (NumberPicker) window
                .findViewById(R.id.insur_np_remind);
        Button btnCancel = (Button) window.findViewById(R.id.insur_btn_remind_cancel);
        Button btnOk = (Button) window.findViewById(R.id.insur_btn_remind_ok);

        np.setDisplayedValues(displayValues);
        np.setMinValue(0);
        np.setMaxValue(displayValues.length - 1); // 不然有但是会有显示不了
        // currValue must be a valid index, from 0 to displayValues.length-1.
        np.setValue(currValue);

        // 设置取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through cancel or back never calls the listener, so the policy and
                // labels stay unchanged.
                dialog.dismiss();
            }
        });

        // 设置确定按钮点击事件
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(np.getValue());
                dialog.dismiss();
            }
        });
    }

    /**
     * 月份和天数
     */
    @SuppressLint("NewApi")
    public void showPickerDialog() {
        // Two-column month and day picker for yearly reminders; both columns start at 1, and days
        // stop at 28 so any month and day pair is a real date.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_insurance_remind_date);

        final NumberPicker npMonth = (NumberPicker) window
                .findViewById(R.id.insur_np_remind_month);
        final NumberPicker npDay = (NumberPicker) window
                .findViewById(R.id.insur_np_remind_day);
        Button btnCancel = (Button) window.findViewById(R.id.insur_btn_remind_cancel);
        Button btnOk = (Button) window.findViewById(R.id.insur_btn_remind_ok);

        final String[] months = new String[12];
        for (int i = 0; i < 12; i++)
            months[i] = String.valueOf(i + 1);

        final String[] days = new String[28];
        for (int i = 0; i < 28; i++)
            days[i] = String.valueOf(i + 1);

        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);  // 不然有但是会有显示不了
        npMonth.setValue(0);

        npDay.setDisplayedValues(days);
        npDay.setMinValue(0);
        npDay.setMaxValue(days.length - 1);   // 不然有但是会有显示不了
        npDay.setValue(0);

        // 创建取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 创建确定按钮点击事件
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes are mapped back through the string arrays, e.g. month index 11 and day
                // index 0 give "12" and "1", which are stored as month 12 and date 1 and shown as
                // "12 月 1 日".
                String month = months[npMonth.getValue()];
                String day = days[npDay.getValue()];
                mInsPolicy.setRemindMonth(Integer.parseInt(month));
                mInsPolicy.setRemindDate(Integer.parseInt(day));
                mTvSetDate.setText(month + " 月 " + day + " 日");
                dialog.dismiss();
            }
        });
    }

    /**
     * 检测参数是否符合
     */
    private boolean check() {
        boolean is = true;

        // Fields are checked only when the reminder is on; with status FW20 any values pass. The
        // first missing field ends the chain with one toast, and a date or frequency of 0 counts
        // as missing. The remind month is not checked.
        if (!"FW20".equals(mInsPolicy.getRemindStatus())) {
            if (TextUtils.isEmpty(mInsPolicy.getRemindCycles())) {
                Toast.makeText(this, "提醒周期不能为空", Toast.LENGTH_SHORT).show();
                is = false;
            } else if (mInsPolicy.getRemindDate() == 0) {
                Toast.makeText(this, "提醒日期不能为空", Toast.LENGTH_SHORT).show();
                is = false;
            } else if (mInsPolicy.getRemindFreq() == 0) {
                Toast.makeText(this, "每次提醒次数不能为空", Toast.LENGTH_SHORT).show();
                is = false;
            } else if (TextUtils.isEmpty(mInsPolicy.getRemindDateFrom())) {
                Toast.makeText(this, "提醒开始开始时间不能为空", Toast.LENGTH_SHORT)
                        .show();
                is = false;
            }
        }

        return is;
    }

    /**
     * 保存数据,请求网络
     */
    private void saveData() {
        if (check()) {
            // The progress dialog stays until handleMessage receives the reply for
            // MSG_WHAT_INSUR_REMIND_INFO.
            showProgressDialog("");

            RequestMessage params = new RequestMessage("insPolicyMyUpdate");
            // The whole policy object is sent as JSON in the data entry, so every field, changed
            // or not, goes with the insPolicyMyUpdate request.
            params.put("data", gson.toJson(mInsPolicy));
            request(handler, params, MSG_WHAT_INSUR_REMIND_INFO);
        }
    }

    /**
     * Callback for showPickerDialog; value is the index of the selected row.
     */
    private interface OnOKButtonClickListener {
        public void onClick(int value);
    }

}
