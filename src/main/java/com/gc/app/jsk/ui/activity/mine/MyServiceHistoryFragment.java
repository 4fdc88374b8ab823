/*
 * Shows completed services, using the filter "OrderStatus|COMP", as a paged pull-to-refresh list.
 * The first request is sent when the tab first becomes visible. Pull down goes back to page 1 and
 * pull up asks for the next page, both through requestServicetInfos, and the reply is handled in
 * handleMessage under MSG_WHAT_SERVICE_LIST and parsed in dealRequestServicetInfos. mCurrentPage
 * is shared by these steps: it changes before a request, is lowered again after a failed pull up,
 * and decides whether a reply replaces or extends doctorInfoList, the list the adapter shows.
 * Tapping a row opens MyServiceProcessActivity for that booking.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ConsultBook;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务
 */
public class MyServiceHistoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	//当前页数
	private int mCurrentPage = 1;
	//每页条数
	private int mPageCount = 10;
	/**
	 * Tag attached to the request and matched in handleMessage.
	 */
	private static final int MSG_WHAT_SERVICE_LIST = 11;
	/**
	 * Stays true until the first request is sent; it limits both the one-time load and the loading
	 * dialog to that request.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Status filter sent with every request; the in-progress tab sends "OrderStatus|ON" in an
	 * otherwise identical request.
	 */
	private String fields = "OrderStatus|COMP";
	private List<ConsultBook> doctorInfoList = new ArrayList<ConsultBook>();
	private MyServiceAdapter adapter;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.include_pulltorefresh_listview, container, false);
		mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView);
		
		//监听下拉刷新
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView,4);
		
		// After the first setList the adapter holds doctorInfoList itself, so clearing or
		// appending to it changes what is shown.
		adapter = new MyServiceAdapter(getActivity(), inflater);
		mPullToRefreshListView.setAdapter(adapter);
		
		return v;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void registerListener() {
		//条目点击
		this.mPullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code treats list position 1 as the first booking, so it subtracts one to index
		// doctorInfoList.
		ConsultBook consultBook = doctorInfoList.get(position - 1);
		Intent intent = new Intent(getActivity(),MyServiceProcessActivity.class);
		// The booking is identified to the next screen by consult type, order number and doctor id
		// under these keys.
		intent.putExtra("consultType", consultBook.getConsultFrom());
		intent.putExtra("order", consultBook.getOrderNo());
		intent.putExtra("doctorid", consultBook.getDoctorID());
		startActivity(intent);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The load runs once, the first time this tab is reported visible; initData here does not
		// trigger it.
		if(isVisibleToUser && isFirstRequest){
			//请求服务数据
			requestServicetInfos();
			// Cleared only after the request is built, so requestServicetInfos still sees true and
			// shows the dialog.
			isFirstRequest = false;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for every message, including those passed on to super.
		dismissProgressDialog();
		switch (msg.what) {
		case MSG_WHAT_SERVICE_LIST: {
			// arg1 == 1 marks a successful response. On any other value the list is left as it is
			// and the refresh spinner is stopped.
			if (msg.arg1 == 1) {
				dealRequestServicetInfos(msg.obj.toString());
			} else {
				// A failed pull up leaves the page to be asked for again.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				onRefreshComplete();
			}
		}
			break;
		default:
			return super.handleMessage(msg);
		}
		return false;
	}
	
	/**
	 * 请求服务数据
	 */
	private void requestServicetInfos() {
		// Later refreshes rely on the pull-to-refresh spinner instead of a dialog.
		if (isFirstRequest) {
			showProgressDialog("加载中");
		}
		RequestMessage req = new RequestMessage("myService");
		req.put("currentPage", mCurrentPage);
		req.put("pageCount", mPageCount);
		req.put("fields", fields);
		// Asks for newest-first ordering by CreateDate, with the page number and size sent as they
		// stand.
		req.put("sortKey", "CreateDate desc");
		request(this.handler, req, MSG_WHAT_SERVICE_LIST);
	}
	
	/**
	 * 处理请求服务数据
	 */
	private void dealRequestServicetInfos(String str){
		// A null or empty page leaves mCurrentPage unchanged, and the list too unless it is page 1.
		// After an empty pull up, the next pull up asks for the page after it.
		List<ConsultBook> data = (List<ConsultBook>) StringUtil.getJSONObjFromString(str, new TypeToken<ArrayList<ConsultBook>>() {}.getType());
		if (data != null && data.size() > 0) {
			// Page 1 replaces the list; later pages are appended after the rows already shown.
			if (mCurrentPage == 1) {
				doctorInfoList.clear();
			}
			doctorInfoList.addAll(data);
			adapter.setList(doctorInfoList);
			onRefreshComplete();
		} else {
			// An empty page 1 (a refresh) leaves no rows of the old list.
			if (mCurrentPage == 1) {
				doctorInfoList.clear();
				adapter.setList(doctorInfoList);
			}
			onRefreshComplete();
		}
		// The empty-list view is set only when there is no row at all after the reply.
		if (doctorInfoList.size() == 0) {
			PullToRefreshUtil.setEmptyListView(getActivity(), mPullToRefreshListView, 0,
					"暂无数据");
		}
	}
	
	/**
	 * 下拉刷新，上拉加载监听器
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Going back to page 1 makes the reply replace the list instead of appending to it.
		mCurrentPage = 1;
		//重新请求服务数据
		requestServicetInfos();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request; handleMessage lowers it again if the request fails.
		mCurrentPage++;
		//重新请求服务数据
		requestServicetInfos();
	}
	
	private void onRefreshComplete() {
		// Stops the spinner one second later through the handler rather than at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000L);

	}
}
