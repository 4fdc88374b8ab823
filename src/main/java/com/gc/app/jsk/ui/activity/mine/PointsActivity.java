/*
 * Shows the user's current points from the cached UserInfo, and below it a paged list of point
 * changes from the server that can be refreshed by pulling. Paging runs on mCurrentPage: pulling
 * down resets it to 1 and pulling up sends its current value. Each successful reply clears mList
 * (page 1) or appends to it, advances the page and refreshes the adapter, and the pull indicator
 * is stopped after every reply.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.PointsChange;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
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
 * 我的积分页面: 当前积分和积分明细
 */
public class PointsActivity extends BaseActivity {
	/**
	 * The "what" code for the points request, matched in handleMessage.
	 */
	private static final int MSG_WHAT_MINE_POINTS_LIST = 0;// 积分明细
	private TextView mTitle;// 标题
	private TextView mTvPoints;// 当前积分

	private List<PointsChange> mList = new ArrayList<PointsChange>();
	private BaseAdapter<PointsChange> mAdapter;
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
		setContentView(R.layout.activity_points);
		mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText("我的积分");
		mTvPoints = (TextView) findViewById(R.id.points_tv_total);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		// Rows reuse the item_balance layout, with the event text, time, sign and point amount in
		// its four fields.
		mAdapter = new BaseAdapter<PointsChange>(this, mList, R.layout.item_balance) {
			@Override
			public void convert(ViewHolder holder, PointsChange item) {
				holder.setText(R.id.txt_way_get_balance, item.getEventDesc());
				holder.setText(R.id.txt_time_get_balance, TimeTool.formatDateString(item.getCreateDate(), "yyyy-MM-dd HH:mm"));
				// ChangeType "I" shows "+" and "P" shows "-"; for any other type this method sets
				// no sign.
				if ("I".equals(item.getChangeType())) {
					// 获得
					holder.setText(R.id.tv_wallet_changetype, "+");
				} else if ("P".equals(item.getChangeType())) {
					// 使用
					holder.setText(R.id.tv_wallet_changetype, "-");
				}
				holder.setText(R.id.txt_money_get_balance, item.getPointChange());
			}
		};
	}

	@Override
	protected void initData() {
		UserInfo userInfo = getUserInfo();
		if (userInfo != null) {
			// The total comes from the cached user rather than from this screen's request, so it
			// is only as fresh as the last saved UserInfo.
			mTvPoints.setText(userInfo.getCurrPoints());
		}
		mPullToRefreshListView.setAdapter(mAdapter);
		requestPointsList();
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 so the reply replaces the whole list.
				mCurrentPage = 1;
				requestPointsList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page that the previous successful reply moved the counter to.
				requestPointsList();
			}
		});
	}

	/** 获取积分明细 **/
	private void requestPointsList() {
		RequestMessage reqMsg = new RequestMessage("pointChangeListMy");
		reqMsg.put("pageNum", mCurrentPage);
		reqMsg.put("pageLimit", mPageCount);
		reqMsg.put("sortKey", "CreateDate desc");
		reqMsg.put("version", 1);
		request(handler, reqMsg, MSG_WHAT_MINE_POINTS_LIST);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_POINTS_LIST:
			if (msg.arg1 == 1) {
				List<PointsChange> data = (List<PointsChange>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<ArrayList<PointsChange>>() {}.getType());
				// On page 1 the old rows are dropped first; otherwise the new rows are added after
				// the existing ones.
				if (mCurrentPage == 1) {
					mList.clear();
				}
				if (data != null) {
					mList.addAll(data);
				}
				// After page 1 with 20 per page the counter is 2, so the next pull-up fetches rows
				// 21–40.
				mCurrentPage++;
				mAdapter.notifyDataSetChanged();
			}
			// Called whether or not the request succeeded, so the pull indicator is always
			// stopped.
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
