/*
 * Shows a consultation order's doctor, service and price, loads the user's coupons and
 * red-envelope balance from the server, and lets the user apply one discount before payment.
 * initData reads the doctor and consult from the fragment arguments, fills the views and sends two
 * requests; their replies come back through handleMessage. A coupon picked in
 * ConsultCouponActivity and the red-envelope checkbox each recompute mPayPrice from mOrderPrice,
 * and the favourable flag keeps the two discounts mutually exclusive. Submitting passes the final
 * price, coupon number and red-envelope amount to PayActivity and finishes the host activity.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.CouponInfo;
import com.gc.app.jsk.entity.DoctServer;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.main.PayActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsultBuyFragment extends BaseFragment {
	
	/**
	 * Message what codes passed to request() and matched in handleMessage to route each server
	 * reply.
	 */
	private static final int MSG_WHAT_MINE_COUPON_LIST = 303;
	private static final int MSG_WHAT_CONSULT_CAN_USE_REDPAPER = 500;
	
	
	/**
	 * Request code for ConsultCouponActivity; onActivityResult only acts on this code together
	 * with RESULT_OK.
	 */
	private static final int REQUEST_CODE_COUPON = 301;
	
	private ConsultInfo mConsultInfo;
	private DoctorInfo mDoctorInfo;
	private DoctServer mDoctServ;
	
	private TextView mTvDoctorName;
	private TextView mTvServType;
	private TextView mTvServPrice;
	private TextView mTvServDesc;
	private TextView mTvPay;//应付金额
	
	private RelativeLayout mRlCoupon;
	
	/**
	 * mOrderPrice is the base price and is never below zero after initData. mPayPrice is always
	 * recomputed from mOrderPrice rather than from its own previous value, so switching between
	 * discounts never stacks them.
	 */
	private BigDecimal mOrderPrice;
	private BigDecimal mPayPrice;
	private BigDecimal mCouponPrice;
	/**
	 * Red-envelope amount the user may apply; it is set by initRedPaperStatue and stays zero until
	 * that reply arrives.
	 */
	private BigDecimal mRedPaperPrice;
	
	private TextView redPaperStatue, consult_tv_idle_count;
	private Button commitBtn;
	private CheckBox redpaperCB;
	private int usableCoupCount;//可用优惠券数量
	
	private CouponInfo mCouponInfo;//选择的优惠券
	/**
	 * Which discount is active: 0 means none, 1 means a coupon set in onActivityResult, 2 means
	 * the red envelope ticked in onClick.
	 */
	private int favourable = 0;
	/**
	 * Empty unless the red-envelope box is ticked; when ticked it holds the applied amount as text
	 * and is sent to PayActivity as the RedEnvelope extra.
	 */
	private String RedEnvelopeAmount = "";
	private TextView coupon_use_title;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Binds every view that initData, onClick and the reply handlers use, so this must run
			// before any of them.
			View view = inflater.inflate(R.layout.fragment_consult_buy, container, false);
		mTvDoctorName = (TextView) view.findViewById(R.id.consult_tv_doctor_name);
		mTvServType = (TextView) view.findViewById(R.id.consult_tv_consult_type);
		mTvServPrice = (TextView) view.findViewById(R.id.consult_tv_serv_price);
		mTvServDesc = (TextView) view.findViewById(R.id.consult_tv_desc);
		mTvPay=(TextView) view.findViewById(R.id.consult_tv_exact_pay);
		consult_tv_idle_count=(TextView) view.findViewById(R.id.consult_tv_idle_count);
		coupon_use_title=(TextView) view.findViewById(R.id.coupon_use_title);
		redPaperStatue=(TextView) view.findViewById(R.id.consult_tv_redpaper_statue);
		mRlCoupon = (RelativeLayout) view.findViewById(R.id.consult_rl_coupon);
		redpaperCB=(CheckBox) view.findViewById(R.id.consult_redpaper_checkbox);
		commitBtn=(Button) view.findViewById(R.id.consult_btn_commit);
		return view;
	}

	@Override
	protected void initData() {
		// All amounts start at zero so later code has a value even when the arguments are missing.
		mOrderPrice = BigDecimal.ZERO;
		mPayPrice = BigDecimal.ZERO;
		mCouponPrice = BigDecimal.ZERO;
		mRedPaperPrice=BigDecimal.ZERO;
		
		
		Bundle bundle=getArguments();
		if(bundle != null){
			mDoctorInfo=(DoctorInfo) bundle.getSerializable("doctorInfo");
			mConsultInfo=(ConsultInfo) bundle.getSerializable("consultInfo");
		}
		// Without both objects nothing is shown and no request is sent.
		if(mDoctorInfo != null && mConsultInfo != null)
		{	
			mTvDoctorName.setText(mDoctorInfo.getDoctorName());
			
			mDoctServ = mDoctorInfo.getDoctServData();
			mOrderPrice = mConsultInfo.getPrice();//订单的价格 默认应付款
			// For example, a price of -5 is shown as 0.0 元 and the coupon row stops responding to
			// clicks.
			if(mOrderPrice.compareTo(BigDecimal.ZERO) < 0){
				mOrderPrice = BigDecimal.ZERO;
				mRlCoupon.setEnabled(false);//没有价格, 就不许用优惠券了
			}else{
				mRlCoupon.setEnabled(true);
			}
			mPayPrice = mOrderPrice;
			mTvServPrice.setText(mOrderPrice.floatValue() + " 元");
			mTvPay.setText(mPayPrice.floatValue() + " 元");
			// The coupon request runs whenever the order is known, but the red-envelope request
			// also needs mDoctServ for its service ID.
			requestCouponList();
			
			if(mDoctServ != null){
				mTvServType.setText(mDoctServ.getServiceName());
				mTvServDesc.setText(mDoctServ.getServiceDesc());
				requestCanUseRedPaper();
			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		switch (view.getId()) {
		case R.id.consult_btn_commit:
			String couponNo = "";
			if(mCouponInfo != null){
				couponNo = mCouponInfo.getCouponNo();
			}
			String orderName = "";
			// orderName joins the doctor name and service name with no separator and skips empty
			// parts; orderDesc joins the service name and description the same way.
			if(!TextUtils.isEmpty(mDoctorInfo.getDoctorName())){
				orderName += mDoctorInfo.getDoctorName();
			}
			if(mDoctServ != null && !TextUtils.isEmpty(mDoctServ.getServiceName())){
				orderName += mDoctServ.getServiceName();
			}
			
			String orderDesc = "";
			if(mDoctServ != null && !TextUtils.isEmpty(mDoctServ.getServiceName())){
				orderDesc += mDoctServ.getServiceName();
			}
			if(mDoctServ != null && !TextUtils.isEmpty(mDoctServ.getServiceDesc())){
				orderDesc += mDoctServ.getServiceDesc();
			}
			intent.setClass(getActivity(), PayActivity.class);
			intent.putExtra("payPrice", mPayPrice);
			intent.putExtra("RedEnvelope", RedEnvelopeAmount);
			intent.putExtra("couponNo", couponNo);
			intent.putExtra("orderNo", mConsultInfo.getOrderNo());
			intent.putExtra("orderName", orderName);
			intent.putExtra("orderDesc", orderDesc);
			intent.putExtra("doctorInfo", mDoctorInfo);
			// The host activity is finished after PayActivity starts, so pressing back does not
			// return to this order screen.
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.consult_rl_coupon:
			intent.setClass(getActivity(), ConsultCouponActivity.class);
			startActivityForResult(intent, REQUEST_CODE_COUPON);
			break;
		case R.id.consult_redpaper_checkbox:
			// The click arrives after the box has toggled itself, so isChecked reports the new
			// state.
			if (redpaperCB.isChecked()) {
				if (favourable == 0) {
					favourable = 2;
				} else if (favourable == 1) {
					showCenterToast("亲，优惠券和红包不能同时使用哦！");
					favourable = 2;
					coupon_use_title.setText("未使用");
					mCouponInfo=null;
				}
				redpaperCB.setChecked(true);
				// Example: an order of 30 with a red envelope of 10 pays 20, shown as 20.0 元; a
				// red envelope of 40 gives 0.
				mPayPrice = mOrderPrice.subtract(mRedPaperPrice);
				if (mPayPrice.compareTo(BigDecimal.ZERO) <= 0) {
					mPayPrice = BigDecimal.ZERO;
				}
				mTvPay.setText(mPayPrice.doubleValue() + " 元");
				RedEnvelopeAmount = mRedPaperPrice.doubleValue() +"";
			} else {
				redpaperCB.setChecked(false);
				// Unticking restores the full order price. No coupon can be active here, because
				// choosing a coupon unticks the box and ticking the box clears the coupon.
				favourable = 0;
				mPayPrice = mOrderPrice;
				mTvPay.setText(mPayPrice.doubleValue() + " 元");
				RedEnvelopeAmount = "";
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_COUPON_LIST:
			// The progress dialog shown by requestCouponList is dismissed whatever the outcome;
			// replies are only parsed when arg1 is 1.
			dismissProgressDialog();
			if(msg.arg1 == 1){
				dealRequestCouponList(msg);
			}
			break;
		case MSG_WHAT_CONSULT_CAN_USE_REDPAPER:
			if(msg.arg1 == 1){
				dealRequestCanUseRedPaper(msg);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case REQUEST_CODE_COUPON:
					// Picking a coupon clears the red envelope so that only one discount applies.
					favourable = 1;
					redpaperCB.setChecked(false);
					RedEnvelopeAmount = "";
					mCouponInfo = (CouponInfo) data.getSerializableExtra("couponinfo");
					if(mCouponInfo != null){
						// A voucher subtracts its amount from the order price, never going below
						// zero. For example, an order of 30.00 with a 50 voucher pays 0. A
						// free-order coupon always pays 0, and any other type pays the full
						// order price.
						mPayPrice = mOrderPrice;
						if("AA03".equals(mCouponInfo.getCoupType())){//代金/优惠卷
							try{
								mCouponPrice = getPriceValue(Float.parseFloat(mCouponInfo.getAmount()));
							}catch (NumberFormatException e) {
								mCouponPrice = BigDecimal.ZERO;
								e.printStackTrace();
							}
							mPayPrice = mOrderPrice.subtract(mCouponPrice);
							if(mPayPrice.compareTo(BigDecimal.ZERO) <= 0){
								mPayPrice = BigDecimal.ZERO;
							}
						}else if("AA02".equals(mCouponInfo.getCoupType())){//免单卷
							mPayPrice = BigDecimal.ZERO;
						}
						mTvPay.setText(mPayPrice.floatValue() + " 元");
						if (mCouponInfo.getAmount() != null && mCouponInfo.getAmount().length() > 0)
							coupon_use_title.setText(mCouponInfo.getAmount()+" 元");
						else
							coupon_use_title.setText("使用1张");
					}
					break;
			}
		}

		// Called for every result so the base class still receives it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void registerListener() {
		mRlCoupon.setOnClickListener(this);
		redpaperCB.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	
	private BigDecimal getPriceValue(float value){
		// Rounds to two decimals with half-down rounding; for example, a parsed value of 20
		// becomes 20.00.
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_DOWN);
	}
	
	/**
	 * 请求优惠劵列表
	 */
	private void requestCouponList(){
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage("consultCoupList");
		reqMsg.put("version", 1);
		request(handler, reqMsg, MSG_WHAT_MINE_COUPON_LIST);
	}
	
	/**
	 * 处理请求优惠劵列表
	 */
	private void dealRequestCouponList(Message msg){
		List<CouponInfo> dataList = new ArrayList<CouponInfo>();
		List<CouponInfo> dataListUsable=new ArrayList<CouponInfo>();
		if(!TextUtils.isEmpty(msg.obj.toString())){
			List<CouponInfo> data = (List<CouponInfo>)StringUtil.getJSONObjFromString(msg.obj.toString(),new TypeToken<ArrayList<CouponInfo>>() {}.getType());
			if(data != null){
				dataList.clear();
				dataList.addAll(data);
				Iterator<CouponInfo> it = dataList.iterator();
				while(it.hasNext()){
					CouponInfo couponInfo = it.next();
					// A coupon counts as usable only when its used date equals the empty string
					// and its invalid date is blank or not yet passed; a null used date is not
					// counted.
					if("".equals(couponInfo.getUsedDate())){
						if(couponInfo.getInvalidDate() != null  && couponInfo.getInvalidDate().length() > 0){
							if(TimeTool.parseDate(couponInfo.getInvalidDate()).getTime() >= new Date().getTime()){
								dataListUsable.add(couponInfo);
							}
						}else{
							dataListUsable.add(couponInfo);
						}
					}
				}
				// Only the count is shown. The parsed list is not kept, and the actual choice is
				// made in ConsultCouponActivity.
				usableCoupCount = dataListUsable.size();
				consult_tv_idle_count.setText(usableCoupCount + "张可用");
			}
		}
	}
	
	/**
	 * 请求是否支持红包,是否可用红包
	 */
	private void requestCanUseRedPaper(){
		if(mDoctServ != null){
			RequestMessage reqMsg = new RequestMessage("redEnvelope");
			reqMsg.put("subMsgType", "amountForOrder");
			reqMsg.put("ServiceID", mDoctServ.getServiceID());
			request(handler, reqMsg, MSG_WHAT_CONSULT_CAN_USE_REDPAPER);
		}	
	}
		
	/**
	 * 处理请求是否支持红包,是否可用红包
	 */
	private void dealRequestCanUseRedPaper(Message msg){
		String  data=(String) msg.obj;
		Map<String, String> map= (Map<String, String>)StringUtil.getJSONObjFromString(data,new TypeToken<Map<String, String>>() {}.getType());
		// A missing key gives null, which makes initRedPaperStatue leave every view unchanged.
		String AvailableAmount =map.get("AvailableAmount");//可用金额
		String TotalAmount=map.get("TotalAmount");//总金额
		String IsSupportRedEvp=map.get("IsSupportRedEvp");//是否支持红包T是F否
		
		initRedPaperStatue(AvailableAmount,TotalAmount,IsSupportRedEvp);
	}
	
	/**
	 * 初始化红包信息
	 */
	private void initRedPaperStatue(String AvailableAmount, String TotalAmount , String IsSupportRedEvp){
		double availableAmount=0;
		double totalAmount=0;
		
		// If parsing fails, the amounts stay at 0, so with the flag T the envelope shows as
		// unavailable.
		if(AvailableAmount != null && TotalAmount != null && IsSupportRedEvp != null){
			try{
				availableAmount=Double.parseDouble(AvailableAmount);
				totalAmount=Double.parseDouble(TotalAmount);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if("T".equals(IsSupportRedEvp)){
				redpaperCB.setVisibility(View.VISIBLE);
				// Example: available 15 with total 10 caps the usable amount at 10; if either
				// value is 0, the usable amount becomes 0.
				if(availableAmount != 0 && totalAmount != 0){
					if(availableAmount > totalAmount && totalAmount > 0 && totalAmount >0)  //可用金额不超过总金额
						availableAmount = totalAmount;
				}else{
					availableAmount=0;
				}
				mRedPaperPrice = BigDecimal.valueOf(availableAmount);
				// A positive amount enables the box; zero leaves it visible but unclickable and
				// greyed.
				if(availableAmount > 0){
					redpaperCB.setClickable(true);
					redpaperCB.setChecked(false);
					redPaperStatue.setTextColor(getResources().getColor(R.color.red));
					redPaperStatue.setText("(可支付"+availableAmount+"元)");
				}else if (availableAmount == 0){
					redpaperCB.setClickable(false);
					redpaperCB.setChecked(false);
					redPaperStatue.setTextColor(getResources().getColor(R.color.divider_line));
					redPaperStatue.setText("(可支付"+availableAmount+"元)");
				}
			}else if("F".equals(IsSupportRedEvp)){
				redPaperStatue.setTextColor(getResources().getColor(R.color.red));
				redPaperStatue.setText("(不支持红包购买)");
				redpaperCB.setVisibility(View.GONE);
			}
		}
	}
}
