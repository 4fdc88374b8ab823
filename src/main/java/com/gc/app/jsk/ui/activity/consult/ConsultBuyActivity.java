/*
 * Hosts the service-purchase screen: it sets the page title, then adds one ConsultBuyFragment to
 * the consult_buy_framelayout container. The doctor and consultation passed in the intent are
 * forwarded to it as fragment arguments under the same keys.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;

public class ConsultBuyActivity extends BaseActivity{
    private TextView mTvTitle;
    private DoctorInfo mDoctorInfo;
    private ConsultInfo mConsultInfo;


    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consulting_buy);
        mTvTitle = (TextView) findViewById(R.id.text_title);
    }

    @Override
    protected void initData() {
        mTvTitle.setText("购买服务");
        // Either extra may be absent, and a null value is then forwarded as it is.
        mDoctorInfo = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
        mConsultInfo = (ConsultInfo) getIntent().getSerializableExtra("consultInfo");
        Bundle bundle=new Bundle();

        ConsultBuyFragment buyFrag = new ConsultBuyFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.consult_buy_framelayout, buyFrag);

        bundle.putSerializable("doctorInfo", mDoctorInfo);
        bundle.putSerializable("consultInfo", mConsultInfo);
        // Arguments are set before commit, so the fragment already has them by the time it is
        // attached.
        buyFrag.setArguments(bundle);

        transaction.commit();
    }

    @Override
    protected void registerListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The back button ends the screen through the base class's finishActivity.
                finishActivity();
                break;
            default:
                break;
        }
    }
}
