/*
 * Lists the user's coupons page by page and redeems coupon codes. requestCouponList asks for page
 * mCurrentPage with 20 items per page. setData parses each successful reply and appends it to
 * mList, which the adapter displays directly. Pull-down and a successful redeem both go back to
 * page 1 and clear the list before reloading, while pull-up requests the next page. handleMessage
 * dismisses the progress dialog after every reply.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.CouponInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MineCouponsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int MSG_WHAT_MINE_COUPON_LIST = 1001;
	private static final int MSG_WHAT_MINE_COUPON_BIND = 1002;

	private EditText mEtCoupCode;
	private TextView mTvTitle;

	private BaseAdapter<CouponInfo> mAdapter;
	private List<CouponInfo> mList = new ArrayList<CouponInfo>();

	/**
	 * 1-based page number sent as pageNum; pull-up increments it, and refresh and redeem set it
	 * back to 1.
	 */
	private int mCurrentPage = 1;

	private int mPageCount = 20;

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * It turns false on the first successful list reply, so only that first load shows the
	 * progress dialog.
	 */
	private boolean isFirstInit = true; // 是否是初次进入页面

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_mine_coupons);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil
				.configure(mPullToRefreshListView, 4);

		mEtCoupCode = (EditText) findViewById(R.id.mine_et_coupon_code);

		mTvTitle = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("我的优惠券");
		initAdapter();
		requestCouponList();
	}

	@Override
	protected void registerListener() {

	}

	private void initAdapter() {
		// Builds the adapter once over mList itself; later calls only notify it, which works
		// because setData appends to that same list.
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<CouponInfo>(this, mList,
					R.layout.item_list_mine_coupons) {
				@Override
				public void convert(ViewHolder holder, CouponInfo item) {
					LinearLayout llCouponCover = (LinearLayout) holder
							.getView(R.id.ll_coupon_cover);
					ImageView imCouponCover = (ImageView) holder
							.getView(R.id.ll_coupon_cover_img);

					// Status AL02 shows the coupon_used cover image and AL04 the coupon_expire
					// one; any other status hides both cover views.
					if ("AL02".equals(item.getCoupStatus())) {
						imCouponCover.setBackgroundResource(R.drawable.coupon_used);
						llCouponCover.setVisibility(View.VISIBLE);
						imCouponCover.setVisibility(View.VISIBLE);
					} else if ("AL04".equals(item.getCoupStatus())) {
						imCouponCover.setBackgroundResource(R.drawable.coupon_expire);
						llCouponCover.setVisibility(View.VISIBLE);
						imCouponCover.setVisibility(View.VISIBLE);
					} else {
						imCouponCover.setVisibility(View.GONE);
						llCouponCover.setVisibility(View.GONE);
					}

					holder.setText(R.id.tv_schemaname,
							item.getCoupSchemaName());
					// Only service category YZ20 is labelled 咨询类; every other value shows 全场通用.
					if ("YZ20".equals(item.getServiceCate())) {
						holder.setText(R.id.tv_coup_type, "咨询类");
					} else {
						holder.setText(R.id.tv_coup_type, "全场通用");
					}
					holder.setText(R.id.coup_tv_instructions,
							item.getInstructions());
					// Both dates are formatted as yyyy/MM/dd and joined as start—end.
					String effectDateStr = TimeTool.formatDateString(item.getEffectDate(), "yyyy/MM/dd");
					String invalidDateStr = TimeTool.formatDateString(item.getInvalidDate(), "yyyy/MM/dd");
					StringBuilder sb = new StringBuilder(effectDateStr);
					sb.append("—").append(invalidDateStr);
					
					holder.setText(R.id.coup_date_range,sb.toString());

					final TextView mTvSkuCat = (TextView) holder
							.getView(R.id.coup_tv_deptcat);
					final TextView mTvSkuCatSub = (TextView) holder
							.getView(R.id.coup_tv_deptcat_sub);

					// Without a SKU category the label reads 无限制, with its drawables and
					// clickability removed. Otherwise, tapping it toggles the sub-label that shows
					// the category ID.
					if (TextUtils.isEmpty(item.getSkuCatID())) {
						mTvSkuCat.setText("无限制");
						mTvSkuCat.setCompoundDrawables(null, null, null, null);
						mTvSkuCat.setClickable(false);
					} else {
						mTvSkuCat.setText("限科室使用");
						mTvSkuCatSub.setText(item.getSkuCatID());
						mTvSkuCat.setOnClickListener(new View.OnClickListener() {
							// Each bind attaches a new listener, so the toggle starts at true for
							// every bound row: the first tap shows the sub-label, the next hides
							// it, and so on.
							boolean flag = true;

							@Override
							public void onClick(View v) {
								if (flag) {
									mTvSkuCatSub.setVisibility(View.VISIBLE);
									flag = flag ? false : true;
								} else {
									mTvSkuCatSub.setVisibility(View.INVISIBLE);
									flag = flag ? false : true;
								}
							}
						});
					}

				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	private void setData(String str) {
		// Parses the JSON array through a Gson TypeToken for ArrayList<CouponInfo>; a null result
		// leaves both the list and the adapter untouched.
		List<CouponInfo> list = (List<CouponInfo>) StringUtil
				.getJSONObjFromString(str,
						new TypeToken<ArrayList<CouponInfo>>() {
						}.getType());
		if (list != null) {
			mList.addAll(list);
			initAdapter();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_COUPON_LIST:
			if (msg.arg1 == 1) {
				// The first successful reply ends the first-load state even if it carries no data.
				isFirstInit = false;
				String str = msg.obj.toString();
				if (!TextUtils.isEmpty(str)) {
					setData(str);
				}
			}
			break;
		case MSG_WHAT_MINE_COUPON_BIND:
			if (msg.arg1 == 1) {
				showToast("兑换成功");
				mCurrentPage = 1;
				mList.clear();
				// After a successful redeem the list restarts from page 1, so the reloaded pages
				// include the new coupon.
				mAdapter.notifyDataSetChanged();
				requestCouponList();
			}
			break;
		default:
			break;
		}
		// Runs for every message, failures included, so any progress dialog is closed once its
		// reply arrives.
		dismissProgressDialog();
		return super.handleMessage(msg);
	}

	/**
	 * 兑换优惠券
	 * 
	 * @param coupPasswd
	 *            兑换码
	 */
	private void requestBindCoupon(String coupPasswd) {
		RequestMessage reqMsg = new RequestMessage("couponBind");

		reqMsg.put("coupPasswd", coupPasswd);
		request(handler, reqMsg, MSG_WHAT_MINE_COUPON_BIND);
	}

	private void requestCouponList() {
		if (isFirstInit) {
			showProgressDialog("正在加载");
		}
		RequestMessage reqMsg = new RequestMessage("couponList");
		reqMsg.put("pageNum", mCurrentPage);
		reqMsg.put("pageLimit", mPageCount);
		reqMsg.put("version", 1);
		request(handler, reqMsg, MSG_WHAT_MINE_COUPON_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.mine_btn_convert:
			String couponCode = mEtCoupCode.getText().toString();
			if (TextUtils.isEmpty(couponCode)) {
				showCenterToast("优惠码不能为空");
			} else {
				// The input is cleared and the keyboard hidden before the redeem request is sent.
				mEtCoupCode.setText("");
				hideSoftInput();
				requestBindCoupon(couponCode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets to page 1 and empties the list before reloading, so a refresh replaces the rows
		// instead of appending to them.
		mCurrentPage = 1;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		requestCouponList();
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page; setData appends its items after the current ones.
		mCurrentPage++;
		requestCouponList();
		onRefreshComplete();
	}

	// 刷新完成
	private void onRefreshComplete() {
		// Stops the pull-to-refresh indicator after 1000 ms, whether or not the request has been
		// answered.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

}
