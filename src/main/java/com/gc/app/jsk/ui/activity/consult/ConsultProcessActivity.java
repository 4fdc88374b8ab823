/*
 * Runs a two-mode consultation booking flow inside one activity. A step indicator grid, fed by
 * ConsultProcessAdapter, highlights the current step. Mode 1 shows ConsultProcessFragment1 for
 * patient details, and the right button asks it to submit. Mode 2 shows ConsultBuyFragment for
 * payment, built from the doctor and consult data that the first fragment holds. Each fragment is
 * created once and then only shown or hidden. Results are either forwarded to the first fragment
 * or end the activity with RESULT_OK.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.AutoGridView;

import java.util.ArrayList;
import java.util.List;

public class ConsultProcessActivity extends BaseActivity {

    private TextView titleTV;
    private Button rightBtn;

    private AutoGridView autoGridView;
    private ConsultProcessAdapter consultProcessAdapter;

    private ConsultProcessFragment1 patientInfoFrag;
    private ConsultBuyFragment payFrag;

    private String consultType;
    private DoctorInfo doctorInfo;

    /**
     * 1 is the form-filling step and 2 is the order and payment step; both switchMode and goBack
     * branch on it.
     */
    private int mode = 1;// 1.填写单子界面，2.下单支付界面

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consult_process);

        titleTV = (TextView) findViewById(R.id.text_title);
        rightBtn = (Button) findViewById(R.id.btn_right);
        autoGridView = (AutoGridView) findViewById(R.id.consult_process_gridview);
    }

    @Override
    protected void initData() {

        rightBtn.setVisibility(View.VISIBLE);

        // Both extras are required, because getExtras() is used without a null check; consultType
        // picks the step labels.
        doctorInfo = (DoctorInfo) getIntent().getExtras().getSerializable("doctorInfo");
        consultType = (String) getIntent().getExtras().get("consultType");

        consultProcessAdapter = new ConsultProcessAdapter(this);
        autoGridView.setAdapter(consultProcessAdapter);
        // Also sets the title, so it must run after titleTV has been found in initComponent.
        consultProcessAdapter.setList(getConsultList());

        switchMode(1);
    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View v) {
        // In mode 2 the right button is hidden and its branch does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                // 返回
                goBack();
                break;
            case R.id.btn_right: {
                if (mode == 1) {
                    // 服务下一步
                    patientInfoFrag.requestSubmitInfo();
                } else if (mode == 2) {
                    // 预约注意事项
                }
                break;
            }
        }
    }

    /* 切换模式 1.填写单子界面，2.下单支付界面 */
    public void switchMode(int mode) {
        this.mode = mode;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏所有
        hideFragments(transaction);

        if (mode == 1) {

            // Selects grid cell 0 in mode 1 and cell 1 in mode 2, which matches the first two
            // labels.
            consultProcessAdapter.setSelectItem(0);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("下一步");

            if (patientInfoFrag == null) {
                patientInfoFrag = new ConsultProcessFragment1();
                transaction.add(R.id.consult_process_frameLayout, patientInfoFrag);

                Bundle args = new Bundle();
                args.putSerializable("doctorInfo", doctorInfo);
                patientInfoFrag.setArguments(args);
            } else {
                transaction.show(patientInfoFrag);
            }
        } else if (mode == 2) {

            consultProcessAdapter.setSelectItem(1);
            rightBtn.setVisibility(View.GONE);
            rightBtn.setText("预约须知");

            if (payFrag == null) {
                payFrag = new ConsultBuyFragment();
                transaction.add(R.id.consult_process_frameLayout, payFrag);

                Bundle args = new Bundle();
                // Reads from patientInfoFrag, so mode 2 can only be entered after mode 1 has
                // created that fragment.
                args.putSerializable("doctorInfo", patientInfoFrag.getDoctorInfo());
                args.putSerializable("consultInfo", patientInfoFrag.getConsultInfo());
                payFrag.setArguments(args);
            } else {
                transaction.show(payFrag);
            }
        }

        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (patientInfoFrag != null) {
            transaction.hide(patientInfoFrag);
        }

        if (payFrag != null) {
            transaction.hide(payFrag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 203 returning OK ends this flow and reports RESULT_OK to the caller. Codes
        // 1603 and 1604 are forwarded to the patient-info fragment, which owns those requests.
        if (requestCode == 203 && resultCode == RESULT_OK) {
            // 生成预约成功
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1603 || requestCode == 1604) {
            patientInfoFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        // The back key is always reported as unhandled and super is not called, so goBack alone
        // decides what back does.
        return false;
    }

    /**
     * From mode 2, back returns to the form rather than closing, provided the form fragment
     * exists.
     */
    private void goBack() {
        if (mode == 1) {
            finish();
        } else if (mode == 2) {
            if (patientInfoFrag != null) {
                switchMode(1);
            } else {
                finish();
            }
        }
    }

    /**
     * Maps consultType to five step labels and titles the screen with the third label followed by
     * "预约". For "ZJMZ", for example, the title is "专家面诊预约". An unknown or null type returns an
     * empty list and leaves the title unchanged.
     */
    private List<String> getConsultList() {
        List<String> list = new ArrayList<String>();
        String[] JZMPList = new String[]{"病情描述", "支付", "就诊陪同", "助理确认", "评价"};
        String[] ZJMZList = new String[]{"病情描述", "支付", "专家面诊", "助理确认", "评价"};
        String[] DBZXList = new String[]{"病情描述", "支付", "大病咨询", "助理确认", "评价"};
        String[] consultList;
        if ("JZPT".equals(consultType)) {
            consultList = JZMPList;
        } else if ("ZJMZ".equals(consultType)) {
            consultList = ZJMZList;
        } else if ("DBZX".equals(consultType)) {
            consultList = DBZXList;
        } else {
            return list;
        }
        titleTV.setText(consultList[2] + "预约");

        for (int i = 0; i < consultList.length; i++) {
            list.add(consultList[i]);
        }
        return list;
    }

    /**
     * Lets fragments read the type passed in by the launching intent.
     */
    public String getConsultType() {
        return consultType;
    }
}
