/*
 * Shows an order from intent extras and runs payment on a ThreadPoolUtils worker, which posts
 * MSG_WHAT_PAY with arg1 set to 1 or 0. A successful pay starts a consultQuery for the order. The
 * reply opens ConsultSingleActivity only when the status is ON and the consult's payState is T. On
 * that path the screen also sends a broadcast, sets RESULT_OK and closes. A failed pay or a reply
 * that is not paid shows the unpaid state, while a failed query passes to BaseActivity without it.
 */
package com.gc.app.jsk.ui.activity.main;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.constant.BroadcastConstant;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.stub.pay.PayStandIn;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：显示订单，付款后向服务器查询订单状态，已支付则进入咨询对话；未支付留在本页
 */
public class PayActivity extends BaseActivity {

	private static final int MSG_WHAT_PAY = 6001;
	private static final int MSG_WHAT_CHECK_ORDER = 6002;

	private TextView mTvTitle;
	private TextView mTvOrderName, mTvOrderDesc, mTvOrderNo, mTvCoupon, mTvRedEnvelope, mTvPrice, mTvState;

	/**
	 * A missing payPrice extra becomes zero.
	 */
	private BigDecimal mPayPrice;
	private String mOrderNo;
	private DoctorInfo mDoctorInfo;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_pay);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvOrderName = (TextView) findViewById(R.id.pay_tv_order_name);
		mTvOrderDesc = (TextView) findViewById(R.id.pay_tv_order_desc);
		mTvOrderNo = (TextView) findViewById(R.id.pay_tv_order_no);
		mTvCoupon = (TextView) findViewById(R.id.pay_tv_coupon);
		mTvRedEnvelope = (TextView) findViewById(R.id.pay_tv_red_envelope);
		mTvPrice = (TextView) findViewById(R.id.pay_tv_price);
		mTvState = (TextView) findViewById(R.id.pay_tv_state);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("支付");
		Intent intent = getIntent();
		mPayPrice = (BigDecimal) intent.getSerializableExtra("payPrice");
		if (mPayPrice == null) {
			mPayPrice = BigDecimal.ZERO;
		}
		mOrderNo = intent.getStringExtra("orderNo");
		mDoctorInfo = (DoctorInfo) intent.getSerializableExtra("doctorInfo");
		String couponNo = intent.getStringExtra("couponNo");
		String redEnvelope = intent.getStringExtra("RedEnvelope");

		mTvOrderName.setText(intent.getStringExtra("orderName"));
		mTvOrderDesc.setText(intent.getStringExtra("orderDesc"));
		mTvOrderNo.setText(mOrderNo);
		mTvCoupon.setText(TextUtils.isEmpty(couponNo) ? "未使用" : couponNo);
		mTvRedEnvelope.setText(TextUtils.isEmpty(redEnvelope) ? "未使用" : redEnvelope + " 元");
		// doubleValue drops trailing zeros. For example, 12.50 shows as "12.5 元".
		mTvPrice.setText(mPayPrice.doubleValue() + " 元");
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
		case R.id.pay_btn_pay:
			requestPay();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_PAY:
			// 支付结果以服务器的订单状态为准
			if (msg.arg1 == 1) {
				requestCheckOrder();
			} else {
				dismissProgressDialog();
				showUnpaid();
			}
			// Returning true keeps BaseActivity from handling the pay message.
			return true;
		case MSG_WHAT_CHECK_ORDER:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				dealRequestCheckOrder(msg);
				return true;
			}
			// A failed query passes to BaseActivity and does not set the unpaid text.
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 付款，支付通知由支付方发给服务器（RequestURL.getAlipay_notify_url）
	 */
	private void requestPay() {
		if (TextUtils.isEmpty(mOrderNo)) {
			showCenterToast("订单不存在");
			return;
		}
		showProgressDialog("支付中...");
		final String notifyUrl = RequestURL.getAlipay_notify_url();
		// Rounds half up to two decimals. For example, 9.995 gives "10.00" and zero gives "0.00".
		// toPlainString avoids exponent notation.
		final String totalFee = mPayPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The pay call blocks on the worker thread. Its result is posted through the
				// handler so the UI is updated on the main thread.
				boolean paid = PayStandIn.pay(notifyUrl, mOrderNo, totalFee);
				handler.obtainMessage(MSG_WHAT_PAY, paid ? 1 : 0, 0).sendToTarget();
			}
		});
	}

	/**
	 * 查询订单状态
	 */
	private void requestCheckOrder() {
		RequestMessage reqMsg = new RequestMessage("consultQuery");
		reqMsg.put("OrderNo", mOrderNo);
		if (mDoctorInfo != null) {
			reqMsg.put("DoctorID", String.valueOf(mDoctorInfo.getDoctorID()));
		}
		reqMsg.put("OrderStatus", "ON");
		reqMsg.setVersion(3);
		request(handler, reqMsg, MSG_WHAT_CHECK_ORDER);
	}

	/**
	 * 已支付：进入咨询对话；否则提示未支付
	 */
	private void dealRequestCheckOrder(Message msg) {
		ConsultInfo consultInfo = null;
		String orderStatus = null;
		try {
			// Expects an object of the form {"data":{"doctor":…,"consult":…,"status":…}}. A doctor
			// in the reply replaces mDoctorInfo.
			JSONObject dataJSON = new JSONObject(msg.obj.toString()).optJSONObject("data");
			if (dataJSON != null) {
				if (dataJSON.optJSONObject("doctor") != null) {
					mDoctorInfo = gson.fromJson(dataJSON.optJSONObject("doctor").toString(), DoctorInfo.class);
				}
				if (dataJSON.optJSONObject("consult") != null) {
					consultInfo = gson.fromJson(dataJSON.optJSONObject("consult").toString(), ConsultInfo.class);
				}
				orderStatus = dataJSON.optString("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			// A parse error leaves consultInfo or orderStatus null, which leads to the unpaid
			// branch.
			e.printStackTrace();
		}
		if ("ON".equals(orderStatus) && consultInfo != null && "T".equals(consultInfo.getPayState())) {
			mTvState.setText("支付成功");
			sendBroadcast(new Intent(BroadcastConstant.BROADCASE_CONSULT_VIEW_FINISH));
			Intent intent = new Intent(this, ConsultSingleActivity.class);
			// The consult's ConsultFrom value is passed on as the chat's consultType.
			intent.putExtra("consultType", consultInfo.getConsultFrom());
			intent.putExtra("doctorInfo", mDoctorInfo);
			intent.putExtra("consultInfo", consultInfo);
			startActivity(intent);
			// RESULT_OK tells the caller the order was paid before this screen closes.
			setResult(RESULT_OK);
			finish();
		} else {
			showUnpaid();
		}
	}

	private void showUnpaid() {
		mTvState.setText("订单未支付");
		showCenterToast("支付未完成");
	}
}
