/*
 * Shows the red-packet total handed in by the caller, with a paged list of red packets that is
 * loaded from the server and refreshed by pulling. mCurrentPage is the shared paging state.
 * Pulling down resets it to 1 and pulling up keeps it. Each successful reply either replaces (page
 * 1) or extends mList, then moves the page on by one. The adapter is bound to mList itself, so
 * changes show up after notifyDataSetChanged.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RedPaper;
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

/**
 * 我的红包页面
 */
public class MyRedPaperActivity extends BaseActivity {
	/**
	 * The "what" code for the list request, matched in handleMessage.
	 */
	private static final int MSG_WHAT_MINE_REDPAPER_LIST = 0;// 红包列表
	private TextView mTitle;// 标题
	private TextView mTvAmount;// 红包总金额

	private List<RedPaper> mList = new ArrayList<RedPaper>();
	private BaseAdapter<RedPaper> mAdapter;
	private PullToRefreshListView mPullToRefreshListView;

	private int mCurrentPage = 1;// 当前页数
	private int mPageCount = 20;// 每页的条数

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_my_redpaper);
		mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText("我的红包");
		mTvAmount = (TextView) findViewById(R.id.redpaper_tv_amount);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		mAdapter = new BaseAdapter<RedPaper>(this, mList, R.layout.item_balance) {
			@Override
			public void convert(ViewHolder holder, RedPaper item) {
				holder.setText(R.id.txt_way_get_balance, item.getApplyExplain());
				holder.setText(R.id.txt_time_get_balance, TimeTool.formatDateString(item.getActiveDate(), "yyyy-MM-dd HH:mm"));
				// Every row gets a "+" sign; no item field is checked for the sign.
				holder.setText(R.id.tv_wallet_changetype, "+");
				holder.setText(R.id.txt_money_get_balance, item.getRedEnvAmount());
			}
		};
	}

	@Override
	protected void initData() {
		// 红包总额由钱包页面传入
		String amount = getIntent().getStringExtra("redPaperAmount");
		// A missing or empty extra shows ￥0.00; any other value is shown exactly as passed.
		mTvAmount.setText("￥" + (TextUtils.isEmpty(amount) ? "0.00" : amount));
		mPullToRefreshListView.setAdapter(mAdapter);
		requestRedPaperList();
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting before the request makes the reply replace the list instead of
				// appending to it.
				mCurrentPage = 1;
				requestRedPaperList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sends the page that the last successful reply already advanced to, so this
				// fetches the next page.
				requestRedPaperList();
			}
		});
	}

	/** 获取红包列表 **/
	private void requestRedPaperList() {
		RequestMessage reqMsg = new RequestMessage("redEnvelope");
		reqMsg.put("subMsgType", "get");
		reqMsg.put("pageNum", mCurrentPage);
		reqMsg.put("pageLimit", mPageCount);
		reqMsg.put("sortKey", "ActiveDate desc");
		request(handler, reqMsg, MSG_WHAT_MINE_REDPAPER_LIST);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_REDPAPER_LIST:
			if (msg.arg1 == 1) {
				List<RedPaper> data = (List<RedPaper>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<ArrayList<RedPaper>>() {}.getType());
				// Page 1 replaces the list and later pages append. For example, after page 1 the
				// counter is 2, so a pull-up asks for rows 21–40 at 20 per page.
				if (mCurrentPage == 1) {
					mList.clear();
				}
				if (data != null) {
					mList.addAll(data);
				}
				// Advanced on every successful reply, whatever the number of rows it held.
				mCurrentPage++;
				mAdapter.notifyDataSetChanged();
			}
			// Runs after failures as well, so the refresh indicator always stops.
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
