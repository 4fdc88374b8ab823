/*
 * Shows a paged invitation ranking in a pull-to-refresh list. initData binds the adapter to mList
 * and requests the first page. Pulling down resets pageNum to 1 and pulling up increments it, each
 * followed by a new request. A reply with status 200 is parsed into InvitationRanking items that
 * replace the list when pageNum is 1 and are appended otherwise; the refresh indicator is stopped
 * after every reply.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InvitationRanking;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜邀请
 */
public class SortInviteFragment extends BaseFragment {

	/**
	 * Request code passed to request and matched in handleMessage.
	 */
	private static final int MSG_MINE_WHAT_INVITE_SORT = 111;

	private BaseAdapter<InvitationRanking> mAdapter;
	private List<InvitationRanking> mList = new ArrayList<InvitationRanking>();

	/**
	 * Page size sent with every request; pageNum starts at 1 and is what handleMessage uses to
	 * choose between replacing and appending.
	 */
	private int pageLimit = 8;
	private int pageNum = 1;
	/**
	 * Sent unchanged as the sort order of every request.
	 */
	String sortKey = "CreateDate desc";

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * Header texts for the four columns: rank, nickname, total reward, reward this month.
	 */
	private String[] mSortInvite = { "排名", "用户昵称", "累计奖励", "本月奖励" };

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragement_mine_invite_my,
				container, false);
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pullToRefreshListView); // 获取列表
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		mListView = mPullToRefreshListView.getRefreshableView();

		// 数据项
		TextView mTextView1 = (TextView) rootView.findViewById(R.id.tv1_invite);
		TextView mTextView2 = (TextView) rootView.findViewById(R.id.tv2_invite);
		TextView mTextView3 = (TextView) rootView.findViewById(R.id.tv3_invite);
		TextView mTextView4 = (TextView) rootView.findViewById(R.id.tv4_invite);
		TextView mRewardTextView = (TextView) rootView
				.findViewById(R.id.mine_tv_total_amount);
		mTextView1.setText(mSortInvite[0]);
		mTextView2.setText(mSortInvite[1]);
		mTextView3.setText(mSortInvite[2]);
		mTextView4.setText(mSortInvite[3]);
		// The total-amount label is cleared; nothing in this fragment fills it later.
		mRewardTextView.setText("");
		return rootView;
	}

	@Override
	protected void initData() {
		mAdapter = new BaseAdapter<InvitationRanking>(getActivity(), mList,
				R.layout.item_mine_invite_my) {
			@Override
			public void convert(ViewHolder holder, InvitationRanking item) {
				holder.setText(R.id.tv1_invite, item.getRank());
				holder.setText(R.id.tv2_invite, item.getUserName());
				// Both reward sums are concatenated with "" to become text.
				holder.setText(R.id.tv3_invite, item.getAwardFee_SUM() + "");
				holder.setText(R.id.tv4_invite, item.getAwardFee_SUM_M() + "");
			}
		};
		mListView.setAdapter(mAdapter);
		// The list starts empty, so the first reply fills it from scratch.
		mList.clear();
		requestData();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_MINE_WHAT_INVITE_SORT:
			// Only status 200 changes the list; other statuses leave the rows as they are. After
			// two pull-ups pageNum is 3, so its 8 rows are appended to the 16 already shown.
			if (msg.arg2 == 200) {
				List<InvitationRanking> newList = (List<InvitationRanking>) StringUtil
						.getJSONObjFromString(msg.obj.toString(),
								new TypeToken<ArrayList<InvitationRanking>>() {
								}.getType());
				if (pageNum == 1) {
					mList.clear();
				}
				mList.addAll(newList);
				mAdapter.notifyDataSetChanged();
			}
			// Called for every outcome so the refresh indicator stops even when the request fails.
			mPullToRefreshListView.onRefreshComplete();
			break;
		}
		return super.handleMessage(msg);
	}

	public void requestData() {
		RequestMessage reqMsg = new RequestMessage("inviteStatRank");
		reqMsg.put("pageLimit", pageLimit);
		reqMsg.put("pageNum", pageNum);
		reqMsg.put("sortKey", sortKey);
		request(handler, reqMsg, MSG_MINE_WHAT_INVITE_SORT);
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to 1 makes handleMessage clear the list before adding the
						// reply.
						pageNum = 1;
						requestData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number advances before the request, so the reply is appended
						// because pageNum is no longer 1.
						pageNum++;
						requestData();
					}
				});
	}
}
