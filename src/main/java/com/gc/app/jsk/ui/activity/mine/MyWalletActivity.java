/*
 * Wallet screen showing balance and points from the stored user info, plus coupon and red packet
 * counts fetched from the server on every resume. Rows open the balance, red packet, coupon and
 * points screens, and the red packet screen receives the total last reported by the server.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包页面
 */

public class MyWalletActivity extends BaseActivity {
	
	private TextView mtvBalance, mtvRedPaper, mtvCupon,
			 mtvCredits;
	private UserInfo userInfo ;
	private static final int MSG_WHAT_MINE_COUPON_LIST_NUM = 0;
	private static final int MSG_WHAT_MINE_REDPAPER_LIST_NUM = 1;
	private TextView mTvtitle;
	private String TITLE = "我的钱包";
	private int coupCnt = 0;
	/**
	 * Stays empty until a red packet stat reply arrives, so opening the red packet screen earlier
	 * passes an empty amount.
	 */
	private String redPaperAmount = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.my_balance:
			startActivity(new Intent(MyWalletActivity.this, BalanceActivity.class));
			break;
        case R.id.my_redpaper:
        	Intent intent = new Intent();
        	intent.setClass(MyWalletActivity.this, MyRedPaperActivity.class);
        	// Carries the totalBalance from the latest stat reply.
        	intent.putExtra("redPaperAmount", redPaperAmount);
			startActivity(intent);
			break;
        case R.id.coupon_wallet:
        	startActivity(new Intent(MyWalletActivity.this, MineCouponsActivity.class));
        	break;
        case R.id.credits_mine:
        	startActivity(new Intent(MyWalletActivity.this, PointsActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.my_wallet);
		mtvBalance = (TextView) findViewById(R.id.wallet_txt_balance);
		mtvRedPaper = (TextView) findViewById(R.id.wallet_txt_redpaper);
		mtvCupon = (TextView) findViewById(R.id.wallet_txt_cupon);
		mtvCredits = (TextView) findViewById(R.id.wallet_credits);
		mTvtitle = (TextView) findViewById(R.id.text_title);
		mTvtitle.setText(TITLE);
	}

	@Override
	protected void initData() {
		userInfo = getUserInfo();
		// With no stored user info, balance and points keep their layout defaults.
		if(userInfo != null ){
			mtvBalance.setText(userInfo.getCurrMoney());
			mtvCredits.setText(userInfo.getCurrPoints());
		}
	}

	@Override
	protected void registerListener() {
	}
	
	@Override
	protected void onResume() {
		// Both requests are sent on each resume. Only the coupon request shows the progress
		// dialog, but either reply closes it.
		requestCouponList();
		requestRedPaperList();
		super.onResume();
	}
	
	/** 获取优惠券数量 **/
	private void requestCouponList() {
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage(
				"couponListNum");

		reqMsg.put("version", 1);
		reqMsg.put("UserID", this.getUserID());
		request(handler, reqMsg, MSG_WHAT_MINE_COUPON_LIST_NUM);

	}
	
	/** 获取红包统计 **/
	private void requestRedPaperList() {
		RequestMessage reqMsg = new RequestMessage("redEnvelope");
		// Unlike the coupon request, no user ID is added here.
		reqMsg.put("subMsgType", "stat");
		request(handler, reqMsg, MSG_WHAT_MINE_REDPAPER_LIST_NUM);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_COUPON_LIST_NUM:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				String retStr = msg.obj.toString();
				// Parses the reply as a map of String to Integer. A missing ActiveCount unboxes
				// null and throws; the catch then resets coupCnt to 0 and leaves the shown count
				// unchanged.
				Map<String, Integer> data = (Map<String, Integer>) StringUtil.getJSONObjFromString(
						retStr,
						new TypeToken<HashMap<String, Integer>>() {
						}.getType());
				if (data != null) {
					try {
						coupCnt = data.get("ActiveCount");
						mtvCupon.setText(String.valueOf(coupCnt));
					} catch (Exception e) {
						coupCnt = 0;
						e.printStackTrace();
					}
				}
			}

			break;
		case MSG_WHAT_MINE_REDPAPER_LIST_NUM:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				String retStr = msg.obj.toString();
				Map<String, String> data = (Map<String, String>) StringUtil.getJSONObjFromString(retStr,
						new TypeToken<HashMap<String, String>>() {}.getType());
				if (data != null) {
					// count_num is shown as the red packet count, and totalBalance is kept for the
					// red packet screen.
					String redPaperCnt = data.get("count_num");
					redPaperAmount =  data.get("totalBalance");
					mtvRedPaper.setText(redPaperCnt);
				}
			}
			break;
		default:
			break;
		}

		// Both replies also reach the base class handler after local handling.
		return super.handleMessage(msg);
	}
}
