/*
 * Shows the user's balance and a paged list of balance changes that can be filtered to all, income
 * ("I") or expense ("P"). Taps on the header rows and pull gestures pick a filter and a page.
 * initListView sends a "balanceChangeListMy" request, and handleMessage merges the parsed page
 * into mList and advances mCurrentPage. The label in mTvContent doubles as the record of the
 * active filter, since the pull listeners read it back to decide which type to reload.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.BalanceChange;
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

public class BalanceActivity extends BaseActivity {
	private static final int MSG_WHAT_MINE_BC_LIST = 0;// 交易列表
	private LinearLayout mLlAll;// 首页的全部收入
	private LinearLayout mLlGet;// 全部收入金额的细分
	private LinearLayout mLlOut;// 全部支出金额的细分
	private TextView mTvContent;// 全部收入页面明细减少后；显示的内容改变
	private TextView mTvBanlance;// 首页显示的总金额
	private ImageView mIvIndicator;// 全部收入旁向下的小箭头
	private TextView mTitle;// 标题

	private List<BalanceChange> mList = new ArrayList<BalanceChange>();
	private BaseAdapter<BalanceChange> mAdapter;// listview 适配器

	private PullToRefreshListView mPullToRefreshListView;// 交易记录
	private List<LinearLayout> list = new ArrayList<LinearLayout>();

	/**
	 * These hold the same values as View.VISIBLE and View.GONE, so they are passed straight to
	 * setVisibility and compared with getVisibility.
	 */
	private int VISIBLE = 0x00000000;// 显示
	private int GONE = 0x00000008;// 不用显示
	private boolean flag = false;// 默认箭头向下
	/**
	 * Next page to request, starting at 1; handleMessage increments it after every successful
	 * reply.
	 */
	private int mCurrentPage = 1;// 当前页数
	private int mPageCount = 20;// 每页的条数

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_all_balance:// 全部收入
			clickAll();
			break;
		case R.id.ll_get_balance:// 全部收入细分
			mTvContent.setText("收入");
			setgone();// 点击后list的箭头都向下
			// Resetting to page 1 makes the reply replace the list instead of appending to it.
			mCurrentPage = 1;
			initListView("I");
			break;
		case R.id.ll_out_balance:// 全部支出细分
			mTvContent.setText("支出");
			setgone();
			mCurrentPage = 1;
			initListView("P");
			break;
		default:
			break;
		}
	}

	/**
	 * 收起明细，箭头向下
	 */
	public void setgone() {
		flag = false;
		mIvIndicator.setImageResource(R.drawable.sign_arrow_down);
		mLlGet.setVisibility(GONE);
		mLlOut.setVisibility(GONE);
	}

	public void clickAll() {
		flag = false;
		if (!flag) {
			flag = true;
			// Collapsing the expanded menu is what reloads the "ALL" list and names it; expanding
			// only shows the income and expense rows, and the label keeps naming the list shown.
			if (mLlGet.getVisibility() == VISIBLE) {
				mTvContent.setText("全部");
				mIvIndicator.setImageResource(R.drawable.sign_arrow_down);
				mLlGet.setVisibility(GONE);
				mLlOut.setVisibility(GONE);
				mCurrentPage = 1;
				initListView("ALL");
			} else {
				mIvIndicator.setImageResource(R.drawable.sign_arrow_up);
				mLlGet.setVisibility(VISIBLE);
				mLlOut.setVisibility(VISIBLE);
			}
		} else {
			setgone();
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_balance);
		mLlAll = (LinearLayout) findViewById(R.id.ll_all_balance);
		mLlGet = (LinearLayout) findViewById(R.id.ll_get_balance);
		mLlOut = (LinearLayout) findViewById(R.id.ll_out_balance);

		mTvContent = (TextView) findViewById(R.id.content_balance);
		mIvIndicator = (ImageView) findViewById(R.id.iv_indicator_balance);
		mTvBanlance = (TextView) findViewById(R.id.text_balance);

		list.add(mLlAll);
		list.add(mLlGet);
		list.add(mLlOut);
		mLlGet.setVisibility(GONE);
		mLlOut.setVisibility(GONE);

		mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText("余额");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		// Each row shows the description, the creation time formatted as year-month-day
		// hour:minute, a "+" for income or a "-" for expense, and the amount. Other change types
		// set no sign.
		mAdapter = new BaseAdapter<BalanceChange>(this, mList,R.layout.item_balance) {
			@Override
			public void convert(ViewHolder holder, BalanceChange item) {
				holder.setText(R.id.txt_way_get_balance, item.getEventDesc());
				holder.setText(R.id.txt_time_get_balance, TimeTool.formatDateString(item.getCreateDate(), "yyyy-MM-dd HH:mm"));
				if ("I".equals(item.getChangeType())) {
					// 收入
					holder.setText(R.id.tv_wallet_changetype, "+");
				} else if ("P".equals(item.getChangeType())) {
					// 支出
					holder.setText(R.id.tv_wallet_changetype, "-");
				}
				holder.setText(R.id.txt_money_get_balance, item.getChangeFee());
			}
		};
	}

	@Override
	protected void initData() {
		initListView("ALL");
		// The balance comes from the cached user info, not from the list reply, and is prefixed
		// with the yuan sign.
		mTvBanlance.setText("￥"+getUserInfo().getCurrMoney());
		mPullToRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 for whichever filter the label names. If the label
				// matches none of the three, no request is sent.
				mCurrentPage = 1;
				if ("全部".equals(mTvContent.getText())) {
					initListView("ALL");
				} else if ("收入".equals(mTvContent.getText())) {
					initListView("I");
				} else if ("支出".equals(mTvContent.getText())) {
					initListView("P");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps mCurrentPage, so it fetches the next page. For example, after page
				// 1 loads, mCurrentPage is 2 and that reply is appended to the list.
				if ("全部".equals(mTvContent.getText())) {
					initListView("ALL");
				} else if ("收入".equals(mTvContent.getText())) {
					initListView("I");
				} else if ("支出".equals(mTvContent.getText())) {
					initListView("P");
				}
			}

		});
	}

	/**
	 * Builds one page request: pageNum and pageLimit page by mCurrentPage and 20 rows. "I" or "P"
	 * adds a ChangeType filter in the fields parameter, while "ALL" sends no filter. Rows are
	 * sorted newest first.
	 */
	private void initListView(String type) {
		RequestMessage reqMsg = new RequestMessage("balanceChangeListMy");
		reqMsg.put("pageNum", mCurrentPage);
		reqMsg.put("pageLimit", mPageCount);
		if ("I".equals(type)) {
			reqMsg.put("fields", "ChangeType|I");
		} else if ("P".equals(type)) {
			reqMsg.put("fields", "ChangeType|P");
		}
		reqMsg.put("sortKey", "CreateDate desc");
		reqMsg.put("version", 1);
		request(handler, reqMsg, MSG_WHAT_MINE_BC_LIST);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_BC_LIST:
			if ((msg.arg1) == 1) {
				List<BalanceChange> data = (List<BalanceChange>) StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<BalanceChange>>(){}.getType());
				// Page 1 replaces the list and later pages append. For example, a pull-down resets
				// to 1, clears the rows, adds up to 20, and leaves mCurrentPage at 2.
				if (mCurrentPage == 1) {
					mList.clear();
				}
				if (data != null) {
					mList.addAll(data);
				}
				// The counter advances even when the page parsed to null or came back empty.
				mCurrentPage++;
				mAdapter.notifyDataSetChanged();
			}
			// The refresh spinner is stopped whether or not the request succeeded.
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}

		return super.handleMessage(msg);
	}

}
