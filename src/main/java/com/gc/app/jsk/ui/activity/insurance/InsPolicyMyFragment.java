/*
 * Shows insurance policies in a paged pull-to-refresh list. The first time the fragment becomes
 * visible, requestInsPolicy sends an insPolicyMy request. handleMessage takes the reply and
 * switches between the list and the empty-state view, and setData parses the JSON into mList.
 * Pull-down resets pageNum to 1 and pull-up increments it before requesting again. Tapping a row
 * opens the policy detail screen, and each row's remind button opens the reminder screen for that
 * policy.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsPolicy;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.EmptyContentView.EmptyViewClickListener;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: InsPolicyMyFragment
 * @Description: 我的保单
 * 
 */
public class InsPolicyMyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		OnRefreshListener2<ListView>, EmptyViewClickListener  {
	/**
	 * Request code that ties the request sent in requestInsPolicy to its reply branch in
	 * handleMessage.
	 */
	private static final int MSG_MINE_WHAT_MINE_INS_POLICY = 4302;

	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter<InsPolicy> mAdapter;

	private List<InsPolicy> mList = new ArrayList<InsPolicy>();
	private Button mBtnInsRemind;
	private EmptyContentView emptyContentView;

	private InsPolicy mInsPolicy;

	/**
	 * Paging state: pageLimit rows are asked for per request, and pageNum is the page requested
	 * next. A pageNum of 1 means the reply replaces mList rather than being appended.
	 */
	private int pageLimit = 20;
	private int pageNum = 1;
	/**
	 * Pipe-separated list of policy fields asked from the server, sent under the outputFields key.
	 */
	private String outputFilelds = "InsPolicyID|InsPolicyNo|InsCustName|InsProdName|InsFeePayable|InsDuration|InsAmount|InsEffectDate|RemindStatus|RemindCycles|RemindMonth|RemindDate" +
			"|RemindFreq|RemindFreqSpan|RemindDateFrom|RemindMothed";
	private String sortKey = "CreateDate desc";
    // 是否是第一次初始化
    private boolean isFirstInit = true;

	@Override
	@SuppressLint("InflateParams")
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_ins_policy, container,
				false);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);

		// The list shows this view itself when mList has no rows. It is separate from
		// emptyContentView, which replaces the whole list for the non-list states.
		View empty = inflater.inflate(R.layout.empty_list_layout, null);
		ImageView img = (ImageView) empty.findViewById(R.id.empty_iv_img);
		TextView content = (TextView) empty.findViewById(R.id.empty_tv_content);
		img.setImageBitmap((BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.act_empty)));
		content.setText("您还没有健康保单");
		mPullToRefreshListView.setEmptyView(empty);
		
		emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
		return view;
	}

	@Override
	protected void initData() {
		// Creates the adapter over the still-empty mList, so rows appear as soon as setData fills
		// it.
		initAdapter();
	}
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible moment triggers a load; later visits keep the loaded list until a
        // pull or refreshData.
        if (isVisibleToUser && isFirstInit) {
        	requestInsPolicy();
        }
    }

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<InsPolicy>(getActivity(), mList,
					R.layout.item_ins_policy)
			{

				@Override
				public void convert(ViewHolder holder, final InsPolicy item) {
					holder.setText(R.id.mine_tv_ins_name, item.getInsProdName());
					holder.setText(R.id.mine_tv_insFeePayable,getContent(item.getInsFeePayable()));
					holder.setText(R.id.mine_tv_insduration, item.getInsDuration());
					holder.setText(R.id.mine_tv_insAmount, getContent(item.getInsAmount()));
					// Expects InsEffectDate to hold at least three hyphen-separated parts (year,
					// month, day) and rebuilds it with 年/月/日 suffixes.
					String[] dateArray = item.getInsEffectDate().split("-");
					String year = dateArray[0] + "年";
					String month = dateArray[1]+"月";
					String day = dateArray[2]+"日";
					holder.setText(R.id.mine_tv_insEffectDate, year + month + day);
					
					mBtnInsRemind = (Button) holder.getView(R.id.mine_btn_ins_remind);
					mBtnInsRemind.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),InsuranceRemindActivity.class);
							intent.putExtra("ins_policy", item);
							startActivity(intent);
						}
					});
				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pads a money value to two decimals: 12.5 gives "12.50", a string without a dot gets ".00"
	 * appended, and two or more decimals are left as they are.
	 */
	public String getContent(Float value){
		String addShow = null;
		String mValue = String.valueOf(value);
		if (mValue != null) {
			if (-1 == mValue.indexOf(".")) {
				addShow = mValue + ".00";
			} else {
				if (mValue.length() == mValue.indexOf(".") + 2) {
					addShow = mValue + "0";
				}else{
					addShow = mValue;
				}
			}
		}
		return addShow;
	}

	@SuppressWarnings("unchecked")
	private void setData(String json) {
		// If the parser returns null, mList and the adapter stay as they were; page 1 replaces the
		// list and later pages append to it.
		List<InsPolicy> list = (List<InsPolicy>) StringUtil.getJSONObjFromString(json,
				new TypeToken<ArrayList<InsPolicy>>() {
				}.getType());
		if (list != null) {
			if (pageNum == 1) {
				mList.clear();
			}
			mList.addAll(list);
			initAdapter();
		}

	}

	public void requestInsPolicy() {
	    if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            // With no network, state 4 is shown and no request is sent.
            showEmptyView(4);
        } else {
            // State 1 shows only before the first reply; later requests keep the current view.
            if (isFirstInit) {
                showEmptyView(1);
            }
            RequestMessage reqMsg = new RequestMessage("insPolicyMy");
            reqMsg.put("pageLimit", pageLimit);// 分页时需要，每页显示的记录条数
            reqMsg.put("pageNum", pageNum);// 分页时需要，当前页数
			reqMsg.put("outputFields", outputFilelds);// 返回的属性列表，以"|"分隔
			reqMsg.put("sortKey", sortKey);// 排序字段
            request(handler, reqMsg, MSG_MINE_WHAT_MINE_INS_POLICY);
        }
	}
	
    /**
     * A state of -1 shows the list and hides emptyContentView. Any other state hides the list and
     * passes the state to emptyContentView.switchContent; this class uses 1, 3 and 4.
     */
    private void showEmptyView(int state) {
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
		case MSG_MINE_WHAT_MINE_INS_POLICY:
			dismissProgressDialog();
            // Any reply, success or not, ends the first-load phase, so later visibility changes no
            // longer send a request.
            isFirstInit = false;
            // An arg2 of 200 counts as success; any other value shows state 3 and keeps mList as
            // it was.
            if (msg.arg2 == 200) {
                showEmptyView(-1);
				String json = (String) msg.obj;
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
	protected void registerListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		emptyContentView.setOnEmptyClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of mList indexes, so position 1 maps to mList index 0.
		mInsPolicy = mList.get(position-1);
		Intent intent = new Intent(getActivity(),InsuranceDetailActivity.class);
		intent.putExtra("ins_policy", mInsPolicy);
		startActivityForResult(intent, 1);
	}

	/**
	 * 下拉刷新，新请求替换列表
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1;
		// Clearing before the request empties the list at once instead of waiting for the reply.
		mList.clear();
		mAdapter.notifyDataSetChanged();
		requestInsPolicy();
		onRefreshComplete();
	}

	/**
	 * 上拉刷新，新请求增加至列表末尾
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances to the next page, so setData appends the reply because pageNum is above 1.
		pageNum++;
		requestInsPolicy();
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		// Hides the refresh indicator one second after the request is sent, whether or not the
		// reply has arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}

    @Override
    public void onClick(View view) {
        
    }

    @Override
    public void refreshData() {
        // Requests the current pageNum again without resetting it.
        requestInsPolicy();
    }

    @Override
    public void refreshNet() {
        NetWorkUtil.setNet(getActivity());
    }
}
