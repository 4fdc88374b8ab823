/*
 * Shows a paged list of body-composition readings for one archive, fetched from the
 * "detectionData" service with detection type "BA". It follows the same flow as the other
 * detect-record tabs. The first visible tab requests page 1, and a pending switch from setIsSwitch
 * clears and reloads on resume or visibility. A pull-down restarts at page 1, and a pull-up
 * appends the next page of 20. Each reply row becomes a map with a time and one value shown to one
 * decimal with a percent sign.
 */
package com.gc.app.jsk.ui.activity.archive.tab.detectrecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectOneRowData;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人体成分
 */
public class BodyFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Matched in handleMessage to pick out the reply to this tab's request.
	 */
	private static final int MSG_WHAT_BLOOD_LIST = 1015;

	private PullToRefreshListView mPullToRefreshListView;
	private SimpleAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference, so it is only cleared or appended to.
	 */
	private List<Map<String, String>> mList = new ArrayList<>();
	private int mCurrPage = 1;
	private final int mPageCount = 20;
	private boolean isFirstRequest = true;
	/**
	 * Set by setIsSwitch and cleared only after a successful reply, so a failed reload is retried
	 * on the next resume.
	 */
	public boolean isSwitch = false;
	private String mPatientID = "";
	private String PID = "";

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_check_record_body, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);

		PullToRefreshUtil
				.configure(mPullToRefreshListView, 4);
		return view;
	}

	@Override
	protected void initData() {
		// Default archive is the logged-in user's; initAdapter needs the list view from
		// initComponent.
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		initAdapter();
	}
	
	public void setIsSwitch(boolean flag,String patientID,String PID){	
		isSwitch =  flag;		
		this.mPatientID = patientID;
		this.PID = PID;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The dialog in requestData shows only while isFirstRequest is still true, so the flag is
		// cleared after the call.
		if (isVisibleToUser && isFirstRequest) {
			requestData();
			isFirstRequest = false;		
		}
		else if(isVisibleToUser && isSwitch){
			mCurrPage = 1;
			mList.clear();
			initAdapter();
			requestData();
		}
	}
	
	@Override
	public void onResume(){
	     super.onResume();		
			if (isSwitch) {
				mCurrPage = 1;
				mList.clear();
				initAdapter();			
				requestData();
			}			
		}

	private void requestData() {
		if(isFirstRequest){
		   showProgressDialog("正在加载");
		}
		RequestMessage reqMsg = new RequestMessage(
				"detectionData");
		reqMsg.setMsgType("detectionData");
		// PID is sent as stored, with no fallback when it is empty.
		reqMsg.put("PID", PID);
		reqMsg.put("currentPage", mCurrPage);
		reqMsg.put("detectionType",
				"BA");
		reqMsg.put("pageCount", mPageCount);
		request(handler, reqMsg, MSG_WHAT_BLOOD_LIST);
	}

	private void initAdapter() {
		if (mAdapter == null) {
			// Created once; each row's time goes to the time view and its pulserate to the value
			// view.
			mAdapter = new SimpleAdapter(getActivity(), mList,
					R.layout.archive_blood_glu_item, new String[] { "time",
							"pulserate", "rasmp" }, new int[] {
							R.id.archive_tv_glu_time,
							R.id.archive_tv_glu_value});
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean handleMessage(Message msg) {
		boolean isSuper = false;
		dismissProgressDialog();
		switch (msg.what) {
		/* 人体成分列表 */
		case MSG_WHAT_BLOOD_LIST:
			// Any arg1 other than 1 leaves the list and isSwitch unchanged.
			if (msg.arg1 == 1) {
				isSwitch = false;
				List<DetectOneRowData> list = (List<DetectOneRowData>) StringUtil
						.getJSONObjFromString(msg.obj.toString(),
								new TypeToken<ArrayList<DetectOneRowData>>() {
								}.getType());
				if (list != null && list.size() > 0) {
					// Re-formatting the parsed time keeps it to the minute; rows whose time fails
					// to parse are logged and left out.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					for (DetectOneRowData dord : list) {
						Map<String, String> list2 = new HashMap<String, String>();
						Date date;
						try {
							date = sdf.parse(dord.detectTime);
							String time = sdf.format(date);
							list2.put("time", time);
							// For example, 23.46 becomes "23.5%"; a negative value becomes just
							// "%".
							list2.put("pulserate", formatValue(dord.firstData)+ "%");
							mList.add(list2);
						} catch (ParseException e) {							
							e.printStackTrace();
						}						
					}
					// An empty page appends nothing and skips the notify.
					initAdapter();
				}
			}
			break;

		default:
			isSuper = super.handleMessage(msg);
			break;
		}
		return isSuper;
	}

	@Override
	protected void registerListener() {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrPage = 1;
		mList.clear();
		initAdapter();
		requestData();
		// The refresh indicator hides after a fixed delay, whether or not the reply has arrived.
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No clear here, so the next page is appended below the current rows.
		mCurrPage++;
		requestData();
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}
	
	public String formatValue(float str) {
		// "#0.0" gives one decimal and at least one integer digit: 0.04 gives "0.0". Any output
		// with a minus sign, such as -1.2, returns an empty string.
		DecimalFormat f = new DecimalFormat("#0.0");			
		if((f.format(str)).indexOf("-") != -1){
			return "";
		}
		return (f.format(str));
	}	
}
