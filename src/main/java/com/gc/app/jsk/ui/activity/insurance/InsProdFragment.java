/*
 * Lists insurance products in a paged pull-to-refresh list and opens the product detail screen
 * when a row is tapped. Once the views exist, initComponent marks them built and calls
 * setUserVisibleHint(true) itself, which sends the first insProd request. handleMessage takes the
 * reply and switches between the list and the empty-state view, and setData parses the JSON into
 * mList. The adapter is created only when the first non-null page arrives. Pull-down resets
 * pageNum to 1 and pull-up increments it before requesting again.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsProd;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.EmptyContentView.EmptyViewClickListener;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: InsProdFragment
 * @Description: 保险产品列表
 * 
 */
public class InsProdFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener2<ListView>, EmptyViewClickListener  {
	/**
	 * Request code that matches requestInsprods to its reply branch in handleMessage.
	 */
	private static final int MSG_MINE_WHAT_INSPROD = 4301;

	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter<InsProd> mAdapter;
	private EmptyContentView emptyContentView;

	private List<InsProd> mList = new ArrayList<InsProd>();
	private InsProd mInsProd = null;
	private int pageLimit = 20;
	private int pageNum = 1;
	
	/**
	 * Pipe-separated product fields requested from the server. InsProdIcon fills the row icon, and
	 * InsProdUrl is used by the detail page.
	 */
	private String outputFilelds = "InsProdID|InsProdCode|InsProdName|InsProdCat|InsProdUrl|InsProdIcon|InsProdImg|InsProdSName|InsProdDesc";
	private String sortKey = "CreateDate desc";
    // 是否是第一次初始化
    private boolean isFirstInit = true;
    /**
     * Set once initComponent has found the views, so visibility callbacks before that point do not
     * reach the still-null views.
     */
    private boolean isCompledteInit = false;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_ins_prod, container,
				false);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
		
		isCompledteInit = true;
		// Forces a first load as soon as the views exist, since the guard in setUserVisibleHint
		// blocked any earlier call.
		setUserVisibleHint(true);
		return view;
	}

	/**
	 * Left empty; the adapter is created lazily from setData.
	 */
	@Override
	protected void initData() {
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches only when visible, not yet loaded and views are built.
		if (isVisibleToUser && isFirstInit && isCompledteInit) {
			requestInsprods();
		}
	}
	private void initAdapter() {
		// Created when the first data arrives, so later calls only notify the list of changes.
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<InsProd>(getActivity(), mList,
					R.layout.item_ins_prod)
			{

				@Override
				public void convert(ViewHolder holder, InsProd item) {
					ImageLoaderUtil.displayImage(getActivity(), item.getInsProdIcon(), (ImageView)holder.getView(R.id.insur_iv_ins_url), R.drawable.default_failed_loading_placeholder);
					holder.setText(R.id.mine_tv_ins_name, item.getInsProdName());
					holder.setText(R.id.mine_tv_ins_prodcat, item.getInsProdDesc());
				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setData(String json) {
		List<InsProd> list = (List<InsProd>) StringUtil.getJSONObjFromString(json,
				new TypeToken<ArrayList<InsProd>>() {
				}.getType());
		// If the parser returns null, the list and adapter stay as they were; page 1 replaces
		// mList and later pages append to it.
		if (list != null) {
			if (pageNum == 1) {
				mList.clear();
			}
			mList.addAll(list);
			initAdapter();
		}
		
	}

	private void requestInsprods() {
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showEmptyView(4);
		} else {
			// State 1 shows only before the first reply.
			if (isFirstInit) {
				showEmptyView(1);
			}
			RequestMessage reqMsg = new RequestMessage("insProd");
			reqMsg.put("pageLimit", pageLimit);
			reqMsg.put("pageNum", pageNum);
			reqMsg.put("outputFields", outputFilelds);
			reqMsg.put("sortKey", sortKey);
			request(handler, reqMsg, MSG_MINE_WHAT_INSPROD);
		}
	}
	
    private void showEmptyView(int state) {
        // A state of -1 reveals the list. Other states hide the list and pass the state to
        // emptyContentView.switchContent; this class uses 1, 3 and 4.
        if (state == -1) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            emptyContentView.setVisibility(View.GONE);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.VISIBLE);
            emptyContentView.switchContent(state);
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_MINE_WHAT_INSPROD:
			dismissProgressDialog();
			// Any reply ends the first-load phase, so later visibility changes no longer send a
			// request.
			isFirstInit = false;
			// An arg2 of 200 counts as success; other values show state 3 and keep the current
			// list.
			if (msg.arg2 == 200) {
                showEmptyView(-1);
				String json = msg.obj.toString();
				setData(json);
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
	public void onClick(View view) {
		
	}
	
	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		emptyContentView.setOnEmptyClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of mList indexes, so position 1 is mList index 0.
		mInsProd = mList.get(position-1);
		Intent intent = new Intent(getActivity(),InsProdDetailActivity.class);
		intent.putExtra("ins_prod", mInsProd);
		Log.i("JSK", "--------InsProdFragment页面的mInsProd"+mInsProd);
		startActivityForResult(intent, 1);
	}

	/**
	 * 下拉刷新，新请求替换列表
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1;
		mList.clear();
		// The adapter may not exist yet if no page has arrived.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestInsprods();
		onRefreshComplete();
	}

	/**
	 * 上拉刷新，新请求增加至列表末尾
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances to the next page, so setData appends the reply because pageNum is above 1.
		pageNum++;
		requestInsprods();
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		// Hides the refresh indicator one second after the request is sent, whether or not the
		// reply has come.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void refreshData() {
		// Requests the current pageNum again without resetting it.
		requestInsprods();
	}

	@Override
	public void refreshNet() {
		NetWorkUtil.setNet(getActivity());
	}


}
