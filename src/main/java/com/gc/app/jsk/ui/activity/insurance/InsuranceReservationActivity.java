/*
 * Collects a reservation form for an insurance product whose name is read from the ins_Prod extra.
 * Pressing the reservation button runs judgeContent, which reads and trims all the fields and
 * shows a toast for the first empty one. When all five inputs are filled, it calls requestData and
 * returns true, and onClick then closes the collected activities.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsProd;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ActivityCollections;

/**
 * 保险预约
 *
 */
public class InsuranceReservationActivity extends BaseActivity {

    /**
     * Trimmed form values, refreshed by every judgeContent call.
     */
    private String name, sex, email, phone, place, server;

    // 标题
    private TextView mTvTitle;
    // 姓名
    private EditText mEtName;
    // 性别
    private EditText mEtSex;
    // 手机
    private EditText mEtphone;
    // 邮箱
    private EditText mEtEmail;
    // 住址
    private EditText mEtPlace;
    // 选择的服务
    private TextView mTvServer;
    // 产品名字
    private TextView mTvProName;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_insurance_reservation);

        mTvTitle = (TextView) findViewById(R.id.text_title);

        mEtName = (EditText) findViewById(R.id.edt_insurance_reservation_name);
        mEtSex = (EditText) findViewById(R.id.edt_insurance_reservation_sex);
        mEtphone = (EditText) findViewById(R.id.edt_insurance_reservation_phone);
        mEtEmail = (EditText) findViewById(R.id.edt_insurance_reservation_email);
        mEtPlace = (EditText) findViewById(R.id.edt_insurance_reservation_place);

        mTvServer = (TextView) findViewById(R.id.text_insurace_reservation_server);

        mTvProName = (TextView) findViewById(R.id.tv_insur_prod_name);
    }

    @Override
    protected void initData() {
        mTvTitle.setText("投保预约");

        InsProd insProd = (InsProd) getIntent().getSerializableExtra("ins_Prod");

        // Without the extra, the product name label is left unchanged.
        if (insProd != null) {
            mTvProName.setText(insProd.getInsProdName());
        }

    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The collected activities are finished only when judgeContent found every field filled.
            case R.id.btn_ins_yuyue:
                if (judgeContent()) {
                    // This screen is added first so that it is among the collected activities that
                    // finishAll closes.
                    ActivityCollections.addActivity(this);
                    ActivityCollections.finishAll();
                }
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * 提交预约信息
     */
    public void requestData() {

    }

    /**
     * 检测输入内容
     */
    private boolean judgeContent() {
        // Every field is read and stored before any check, so the fields hold the latest input
        // even when validation fails.
        name = mEtName.getText().toString().trim();
        sex = mEtSex.getText().toString().trim();
        phone = mEtphone.getText().toString().trim();
        email = mEtEmail.getText().toString().trim();
        place = mEtPlace.getText().toString().trim();
        server = mTvServer.getText().toString().trim();

        // Checks run in screen order (name, sex, phone, email, address) and stop at the first
        // empty value, e.g. an empty phone shows its toast and email is not looked at. The service
        // text is stored but not checked.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("用户名不能为空！");
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.show("性别不能为空！");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("电话号码不能为空！");
        } else if (TextUtils.isEmpty(email)) {
            ToastUtil.show("邮箱不能为空！");
        } else if (TextUtils.isEmpty(place)) {
            ToastUtil.show("住址不能为空！");
        }else {
            // requestData runs only after all five checks pass, before true is returned.
            requestData();
            return true;
        }
        return false;
    }
}
