/*
 * Shows one paged list of ActInfo; the request name comes from the "fragment_act_category"
 * argument and the userType from the arguments. The first load starts from setUserVisibleHint once
 * the view exists and isFirstInit is still true. Pulling down reloads page 1, pulling up asks for
 * the next page, and ActActivity's broadcasts and a return from ActDetailActivity also reload page
 * 1. Replies arrive in handleMessage as MSG_WHAT_ACT_LIST; setData parses the JSON into mList,
 * replacing it on page 1 and appending otherwise, while showEmptyView switches between the list
 * and EmptyContentView.
 */
package com.gc.app.jsk.ui.activity.act;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.gc.app.jsk.adapter.ActListViewAdapter;
import com.gc.app.jsk.entity.ActInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, EmptyContentView.EmptyViewClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private String mActCategory;//活动类型
	private ActListViewAdapter mAdapter;
	/** 当前页码 */
	private int mCurrPage = 1;
	/** 显示行数 */
	private int mPageCount = 10;
	private List<ActInfo> mList = new ArrayList<ActInfo>();
	
	private static final int MSG_WHAT_ACT_LIST = 4101;		//活动列表
	private String userType = "UR01";
	private boolean flag = true;
	private EmptyContentView emptyContentView;
	/**
	 * Stays true until the first reply of any kind; while true, requestData shows empty state 1
	 * and setUserVisibleHint may start a load.
	 */
	private boolean isFirstInit = true;
	/**
	 * Set only at the end of initComponent, so setUserVisibleHint cannot send a request before the
	 * views exist.
	 */
	private boolean isCompledteInit = false;
	
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_act, container, false);
		if(getArguments()!=null){
			mActCategory = getArguments().getString("fragment_act_category");
			userType = getArguments().getString("userType");
		}
		
		// Missing arguments fall back to the "UR01" userType and the full "activityList" category.
		if(TextUtils.isEmpty(userType)){
			userType = "UR01";
		}
		if(StringUtil.isEmpty(mActCategory)){
			mActCategory = "activityList";
		}
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);	
		//若为我的活动则更换没内容时的样式
		if("myActivityList".equals(mActCategory)){	
			View empty = inflater.inflate(R.layout.empty_list_layout, null);
			ImageView img = (ImageView) empty.findViewById(R.id.empty_iv_img);
			TextView content = (TextView) empty.findViewById(R.id.empty_tv_content);
			img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.act_empty));
			content.setText("您还没有活动记录");
			mPullToRefreshListView.setEmptyView(empty);
		}
		emptyContentView = (EmptyContentView)view.findViewById(R.id.emptyview);
		isCompledteInit = true;
		// Calling this here starts the first request as soon as the view is built, whether or not
		// the pager has shown this tab yet.
		setUserVisibleHint(true);
		return view;
	}

	@Override
	protected void initData() {
		initAdapter();
	}

	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		emptyContentView.setOnEmptyClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)//这个方法是关键
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstInit && isCompledteInit) {
			requestData();
		}
	}
	
	private void initAdapter() {
		// The adapter is built once around mList; later calls only notify it, because it keeps
		// reading the same list.
		if(mAdapter == null) 
		{
			mAdapter = new ActListViewAdapter(getActivity().getApplicationContext(), mList, R.layout.item_act_list);
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	

	/*** 解析JSON，更新列表*/
	private void setData(String responseData) {
		List<ActInfo> list = (List<ActInfo>) StringUtil.getJSONObjFromString(
				responseData, new TypeToken<ArrayList<ActInfo>>() {}.getType());
		// A null parse result leaves mList and the adapter unchanged.
		if (list != null) {
			// Page 1 replaces the rows and later pages append; for example, 10 rows followed by a
			// page-2 reply of 10 gives 20 rows.
			if (mCurrPage == 1) {
				mList.clear();
			}
			mList.addAll(list);
			initAdapter();
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_ACT_LIST:
			dismissProgressDialog();
			// Cleared on every reply, success or not, so later requests skip the loading state and
			// setUserVisibleHint no longer starts loads.
			isFirstInit = false;
			if (msg.arg1 == 1) 
			{
				// -1 shows the list and hides the empty view.
				showEmptyView(-1);
				String responseData = msg.obj.toString();
				setData(responseData);
			}
			else
			{
				// Any index other than -1 hides the list and hands the index to
				// EmptyContentView.switchContent.
				showEmptyView(3);
			}
			break;
		default:
			return super.handleMessage(msg);
		}
		return false;
	}
	private void showEmptyView(int index)
	{
		if(index == -1)
		{
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			emptyContentView.setVisibility(View.GONE);
		}else
		{
			mPullToRefreshListView.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.VISIBLE);
			emptyContentView.switchContent(index);
		}
	}

	//跳到详情页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("TabFragment", "onItemClick===== position:"+position);
		// Row positions are one higher than mList indexes; the row at position 1 is mList.get(0).
		actInfo = mList.get(position-1);
		Intent intent = new Intent(getActivity(), ActDetailActivity.class);
		intent.putExtra("ActInfo", actInfo);
		// Request code 1 is the one onActivityResult matches when it reloads.
		startActivityForResult(intent, 1);
	}
	ActInfo actInfo;

	//执行从详情页回到列表页之后的数据刷新
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		switch (requestCode) {
		case 1:
			// Once an item has been opened, any return with code 1 reloads page 1, whatever the
			// result code.
			if(actInfo!=null){
				mCurrPage = 1;
				requestData();		
			}
			break;
		default:
			break;
		}
	}
	/** 根据条件请求后台数据  */
	private void requestData() {
		// Without a network, no request is sent and empty state 4 is shown.
		if(!NetWorkUtil.isNetworkAvailable(getActivity()))
		{
			dismissProgressDialog();
			showEmptyView(4);
			return;
		}
		if(isFirstInit)
		{
			showEmptyView(1);
		}
		
		// The category string itself is the request name, so the "my" and full lists call
		// different endpoints.
		RequestMessage reqMsg = new RequestMessage(mActCategory);
        reqMsg.put("userType",userType);
        reqMsg.put("currentPage",mCurrPage);
        reqMsg.put("pageCount",mPageCount);
        request(handler, reqMsg, MSG_WHAT_ACT_LIST);
	}
	
	/**
	 * 收到广播后从第一页重新请求数据
	 */
	public void notifyDataSetChanged() {
		// A null adapter means initData has not run, so a broadcast that arrives earlier is
		// ignored.
		if (mAdapter != null) {
			mCurrPage = 1;
			requestData();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {	//下拉刷新
		mCurrPage = 1;
		requestData();
		// The indicator is hidden on a timer, not when the reply arrives.
		onRefreshComplete();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number goes up before the request, and this code sets no upper limit on it.
		mCurrPage ++;		//上拉加载更多
		requestData();
		onRefreshComplete();
	}
	private void onRefreshComplete() {
		// Hides the pull indicator one second later, even if the reply has not yet arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void refreshData() {
		// Asks for the current mCurrPage again without resetting it.
		requestData();
	}

	@Override
	public void refreshNet() {
		// Hands the hosting activity to NetWorkUtil.setNet for the empty view's network action.
		NetWorkUtil.setNet(getActivity());
	}
	
	
}
