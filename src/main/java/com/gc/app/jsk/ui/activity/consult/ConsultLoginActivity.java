/*
 * Turns a chat message into an open consultation screen through two chained server requests.
 * initData reads the serialized "message" extra and sends a "consultQuery" request for its order
 * number. The reply comes back through handleMessage, is parsed into a ConsultInfo, and triggers a
 * "doctorList" request for that order's doctor. The doctor reply launches ConsultSingleActivity
 * with both objects. Whenever an extra, a reply or a parse result is missing, the activity simply
 * finishes, so it only ever shows a dimmed hint screen while the lookups run.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ConsultLoginActivity extends BaseActivity {

    /**
     * The request what-codes: each request passes its code to request(), and handleMessage
     * switches on msg.what to route the reply to the matching deal method.
     */
    private static final int MSG_WHAT_DOCTOR_DOCTOR_INFO = 1;
    private static final int MSG_WHAT_CONSULT_ORDER_INFO = 1116;

    /**
     * Filled in by the order reply and read later by the doctor reply; the chaining guarantees it
     * is set before the doctor request is sent.
     */
    private ConsultInfo mConsultInfo;
    private DoctorInfo mDoctorInfo;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consulting_login);

        RelativeLayout rlHintLayout = (RelativeLayout) findViewById(R.id.consult_login_root_layout);
        // Alpha runs from 0 to 255, so 180 leaves the root background at about 70% opacity and the
        // screen behind shows through.
        rlHintLayout.getBackground().setAlpha(180);
    }

    @Override
    protected void initData() {

        // Without a message, or with an empty order number, there is nothing to look up, so the
        // activity closes at once.
        ChatMessage message = (ChatMessage) getIntent().getSerializableExtra("message");

        if (message != null) {
            String orderNo = message.getOrderNo();

            if (!TextUtils.isEmpty(orderNo)) {
                requestOrderInfo(orderNo);
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void registerListener() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // In the replies handled here, arg1 == 1 marks success; a failed order query closes the
        // activity right away.
        switch (msg.what) {
            case MSG_WHAT_DOCTOR_DOCTOR_INFO: {
                dealRequestDoctorInfo(msg);
                break;
            }
            case MSG_WHAT_CONSULT_ORDER_INFO: {
                if (msg.arg1 == 1) {
                    dealRequestOrderInfo(msg);
                } else {
                    finish();
                }
                break;
            }
        }
        // Both cases fall through to the base class so that its own handling of the message still
        // runs.
        return super.handleMessage(msg);
    }

    private void requestOrderInfo(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            RequestMessage reqMsg = new RequestMessage("consultQuery");
            reqMsg.put("OrderNo", orderNo);
            reqMsg.setVersion(1);

            this.request(handler, reqMsg, MSG_WHAT_CONSULT_ORDER_INFO);
        }
    }

    private void dealRequestOrderInfo(Message msg) {
        if (msg.arg1 == 1) {
            // The order reply body is JSON text; a null result means it could not be parsed into a
            // ConsultInfo.
            ConsultInfo info = (ConsultInfo) StringUtil.getJSONObjFromString(msg.obj.toString(), ConsultInfo.class);
            if (info != null) {
                mConsultInfo = info;
                this.requestDoctorInfo(mConsultInfo.getDoctorID());

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The order stores DoctorID as a string, while the doctor query takes an int, so for example
     * "42" becomes 42. A non-numeric id prints the exception and calls finish().
     */
    private void requestDoctorInfo(String DoctorId) {
        int doctorId = 0;
        try {
            doctorId = Integer.parseInt(DoctorId);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        RequestMessage reqMsg = new RequestMessage("doctorList");
        reqMsg.put("DoctorID", doctorId);
        reqMsg.setVersion(1);

        this.request(handler, reqMsg, MSG_WHAT_DOCTOR_DOCTOR_INFO);
    }

    private void dealRequestDoctorInfo(Message msg) {
        if (msg.arg1 == 1) {
            // A TypeToken supplies the generic ArrayList<DoctorInfo> type, which a plain class
            // literal cannot express.
            List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<DoctorInfo>>() {
            }.getType());

            if (data != null && data.size() > 0) {
                // Only the first doctor in the list is used, and both objects must be non-null
                // before the next screen is started.
                mDoctorInfo = data.get(0);
                if (mDoctorInfo != null && mConsultInfo != null) {
                    Intent intent = new Intent(this, ConsultSingleActivity.class);
                    intent.putExtra("doctorInfo", mDoctorInfo);
                    intent.putExtra("consultInfo", mConsultInfo);
                    intent.putExtra("consultType", mConsultInfo.getConsultFrom());
                    startActivity(intent);
                }
            }
        }

        // Runs on every path, success or failure, so this screen never stays on the back stack.
        ConsultLoginActivity.this.finish();
    }
}
