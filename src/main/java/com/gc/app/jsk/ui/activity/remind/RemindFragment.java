/*
 * Shows a paged, pull-to-refresh list of health reminders. requestMsg sends a page request through
 * the base class, and handleMessage routes a 200 reply to setData, which appends parsed items to
 * the shared mList and creates or refreshes the adapter. Pulling down resets to page 1 and clears
 * the list, while pulling up moves to the next page and appends to it. Tapping an item marks it
 * read locally, on the server and through the host activity's broadcast, then opens a detail
 * screen chosen by message type.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.MessageInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康提醒
 * 
 */
public class RemindFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, EmptyContentView.EmptyViewClickListener {
	// 请求消息列表
	private static final int MSG_WHAT_MAIN_REMIND = 4301;
	// 提交已读状态
	private static final int COM_SET_ISREAD = 4010;
	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter<MessageInfo> mAdapter;
	private List<MessageInfo> mList = new ArrayList<MessageInfo>();
	private MessageInfo mMessageInfo = null;
	// 分页大小
	private int pageLimit = 20;
	// 当前页码
	private int pageNum = 1;
	/**
	 * Pipe-separated column list sent as outputFields, naming the MessageInfo fields the server
	 * should return for each item.
	 */
	private String outputFilelds = "MsgID|MsgTitle|MsgTitlePic|MsgContent|MsgTitlePic|MsgUrl|MsgCate|TS|IsRead|MsgType";
	private String fields = "MsgCate|MB20";
	private View emptyListView;
	// 是否第一次进入页面
	private boolean isFirstInit = true;
	// 空布局
	private EmptyContentView emptyContentView;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_msg_remind, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
		return view;
	}

	@Override
	protected void initData() {
		requestMsg();
	}

	/**
	 * Builds the adapter once, on the first successful page, and binds it to mList itself, so
	 * later pages appended to mList only need notifyDataSetChanged.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<MessageInfo>(getActivity(), mList, R.layout.item_msg_remind) {
				@Override
				public void convert(ViewHolder holder, MessageInfo item) {
					TextView tvMsgTitle = (TextView) holder.getView(R.id.msg_tv_title);
					tvMsgTitle.setText(item.getMsgTitle());
					ImageView ivIsRead = (ImageView) holder.getView(R.id.iv_unread);
					// 设置是否已读 状态
					if ("T".equals(item.getIsRead())) {
						ivIsRead.setVisibility(View.GONE);
					} else {
						ivIsRead.setVisibility(View.VISIBLE);
					}
					holder.setText(
							R.id.msg_tv_createdate,
							TimeTool.formatDisplayTime(item.getCreateDate(),
									"yyyy-MM-dd HH:mm:ss"));
				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("InflateParams")
	private void setData(String result) {
		// A null parse result, rather than an empty list, installs the empty-list view; that view
		// is inflated only once and then reused for later null results.
		List<MessageInfo> list = StringUtil.getJSONObjFromString(result, new TypeToken<ArrayList<MessageInfo>>() {
		}.getType());
		if (list != null) {
			mList.addAll(list);
			initAdapter();
		} else {
			if (emptyListView == null) {
				emptyListView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_list_layout, null);
				ImageView img = (ImageView) emptyListView.findViewById(R.id.empty_iv_img);
				TextView content = (TextView) emptyListView.findViewById(R.id.empty_tv_content);
				img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
						R.drawable.remind_empty));
				content.setText("您还没有健康提醒记录");
				mPullToRefreshListView.setEmptyView(emptyListView);
			}
		}
	}

	/***
	 * 请求消息列表 获取消息类型
	 */
	private void requestMsg() {
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showEmptyView(4);
		} else {
			if (isFirstInit) {
				showEmptyView(1);
			}
			RequestMessage reqMsg = new RequestMessage("memberMsg");
			reqMsg.setSubMsgType("myData");
			reqMsg.put("pageLimit", pageLimit);
			reqMsg.put("pageNum", pageNum);
			reqMsg.put("outputFields", outputFilelds);
			reqMsg.put("fields", fields);
			reqMsg.put("sortKey", "CreateDate desc");
			request(handler, reqMsg, MSG_WHAT_MAIN_REMIND);
		}
	}

	/***
	 * 显示空布局
	 * 
	 * @param type
	 */
	private void showEmptyView(int type) {
		if (type == -1) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			emptyContentView.setVisibility(View.GONE);
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.VISIBLE);
			emptyContentView.switchContent(type);
		}
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		// Replies tagged COM_SET_ISREAD are not handled here, so they fall to default and only
		// reach the superclass.
		switch (msg.what) {
		case MSG_WHAT_MAIN_REMIND:
			dismissProgressDialog();
			// Clearing isFirstInit on any reply, success or failure, means later refreshes never
			// show the type 1 empty view again.
			isFirstInit = false;
			// arg2 carries the reply status; 200 shows the list and parses any non-empty body, and
			// every other status shows empty-view type 3.
			if (msg.arg2 == 200) {
				showEmptyView(-1);
				String content = msg.obj.toString();
				if (!TextUtils.isEmpty(content)) {
					setData(content);
				}

			} else {
				showEmptyView(3);
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item index is one less than the click position, so a tap at position 1 reads
		// mList.get(0).
		mMessageInfo = mList.get(position - 1);
		view.findViewById(R.id.iv_unread).setVisibility(View.GONE);
		// 设置未读提醒状态为已读 启用接口
		if ("F".equals(mMessageInfo.getIsRead())) {
			mMessageInfo.setIsRead("T");
			((MessageActivity) getActivity()).sendReadMessageBroad();
			setRemindIsRead(mMessageInfo.getMsgID());
		}
		// "MD15" opens the detail screen only when the item has a non-empty URL; "MD10" always
		// opens the text screen; any other type just marks the item read.
		if ("MD15".equals(mMessageInfo.getMsgType())) {
			if (!TextUtils.isEmpty(mMessageInfo.getMsgUrl())) {
				Intent intent = new Intent(getActivity(), RemindDetailActivity_New.class);
				intent.putExtra("messageInfo", mMessageInfo);
				startActivity(intent);
			}
		} else if ("MD10".equals(mMessageInfo.getMsgType())) {
			Intent intent = new Intent(getActivity(), TextMessageActivity.class);
			intent.putExtra("messageInfo", mMessageInfo);
			startActivity(intent);
		}
	}

	/***
	 * 提交已读状态
	 * 
	 * @param msgId
	 */
	private void setRemindIsRead(String msgId) {
		RequestMessage resMsg = new RequestMessage("myHRemindSet_v1");
		resMsg.setSubMsgType("isRead");
		resMsg.put("msgID", msgId);
		resMsg.put("userID", getUserID());
		request(handler, resMsg, COM_SET_ISREAD);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 and clearing mList before the request makes the fresh first page
		// replace the old rows instead of being appended to them.
		pageNum = 1;
		mList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestMsg();
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is appended to mList by setData when its reply arrives.
		pageNum++;
		requestMsg();
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		// Ends the refresh animation after a fixed 1000 ms, whether or not the reply has arrived
		// by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		emptyContentView.setOnEmptyClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Retry callback from the empty view; it re-requests the current pageNum without clearing
	 * mList.
	 */
	@Override
	public void refreshData() {
		requestMsg();
	}

	@Override
	public void refreshNet() {
		NetWorkUtil.setNet(getActivity());
	}
}
