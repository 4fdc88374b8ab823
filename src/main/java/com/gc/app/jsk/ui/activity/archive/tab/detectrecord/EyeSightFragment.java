/*
 * Shows a paged, pull-to-refresh list of the user's eye-sight detection records, asking for 20
 * rows per page of detection type EYE and appending each reply to one shared list. A request
 * starts the first time the fragment becomes visible. It starts again from page 1 when isSwitch
 * has been set through setIsSwitch and the fragment becomes visible or resumes. handleMessage
 * parses the reply, turns each record into a row map and refreshes the adapter. mList is handed by
 * reference to the SimpleAdapter, so every change to it needs a later notify through initAdapter
 * before it shows.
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
 * @类名：EyeSightFragment.java
 * @描述：视力
 */
public class EyeSightFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Tag passed to request and matched in handleMessage to recognise the record-list reply.
	 */
	private static final int MSG_WHAT_BLOOD_LIST = 1017;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Rows shown by the adapter; each map holds the keys time, left_eye, right_eye and all, filled
	 * in handleMessage.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * 1-based page number sent to the server; reset to 1 on pull-down or switch, raised by one on
	 * pull-up.
	 */
	private int mCurrPage = 1;
	private final int mPageCount = 20;
	/**
	 * Stays true until the first load has been sent; while it is true, requestData shows a
	 * progress dialog.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Set from outside to ask for a reload from page 1 on the next visibility or resume; cleared
	 * only once a successful list reply arrives.
	 */
	public boolean isSwitch = false;
	private String mPatientID="";
	private String PID ="";
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_check_record_eye, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		return view;
	}

	@Override
	protected void initData() {
		// Overwrites any PID already stored by setIsSwitch with the logged-in user's PID.
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		initAdapter();
	}

	public void setIsSwitch(boolean isSwitch,String patientID,String PID){
		this.isSwitch = isSwitch;
		this.mPatientID = patientID;
		this.PID = PID;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isFirstRequest is still true while requestData runs, so that first request shows the
		// progress dialog.
		if (isVisibleToUser && isFirstRequest) {
			requestData();
			isFirstRequest = false;
		}
		
		
		else if (isVisibleToUser && isSwitch){
			mCurrPage = 1;
			mList.clear();
			initAdapter();
			requestData();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Same reload as a pending switch on visibility, for when the fragment returns to the
		// foreground.
		if (isSwitch) {
			mCurrPage = 1;
			mList.clear();
			initAdapter();
			requestData();
		}

	}
	
	
	private void requestData() {
		if (isFirstRequest) {
			showProgressDialog("正在加载");
		}
		
		RequestMessage reqMsg = new RequestMessage("detectionData");
		reqMsg.setMsgType("detectionData");
		reqMsg.put("PID", PID);
		reqMsg.put("currentPage", mCurrPage);
		reqMsg.put("detectionType", "EYE");
		reqMsg.put("pageCount", mPageCount);
		// The reply comes back to handleMessage through handler, with what set to
		// MSG_WHAT_BLOOD_LIST.
		request(handler, reqMsg, MSG_WHAT_BLOOD_LIST);
		
		
	}
	
	private void initAdapter(){
		if (mAdapter == null) {
			// Binds the four row keys, in order, to the four TextViews of the item layout; mList
			// is passed by reference, so later calls only need notifyDataSetChanged.
			mAdapter = new SimpleAdapter(getActivity(), mList,
					R.layout.archive_blood_pres_item, new String[]{ "time","left_eye", "right_eye","all" },
					new int[] {R.id.tv_blood_press_time, R.id.tv_blood_press_ssy, R.id.tv_blood_press_szy,R.id.tv_blood_press_mb });
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("SimpleDateFormat") 
	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed for every message, whether it succeeded or not.
		dismissProgressDialog();
		switch (msg.what) {
		case MSG_WHAT_BLOOD_LIST:
			// An arg1 of 1 marks a successful reply; any other value leaves both the list and
			// isSwitch unchanged.
			if (msg.arg1 == 1) {
				isSwitch = false;
				List<DetectOneRowData> list = (List<DetectOneRowData>) StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<DetectOneRowData>>(){}.getType());
				if (list != null && list.size() > 0) {
					// Parsing and then formatting with the same pattern keeps the time only to the
					// minute, and parse ignores any text after the minutes, such as seconds.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					for (DetectOneRowData detectOneRowData : list) {
						Map<String, String> map = new HashMap<String, String>();
						try {
							Date date = sdf.parse(detectOneRowData.detectTime);
							String format_date = sdf.format(date);
							map.put("time", format_date);
							map.put("left_eye", formatValue(detectOneRowData.firstData));
							map.put("right_eye", formatValue(detectOneRowData.secondData));
							map.put("all", formatValue(detectOneRowData.thirdData));
							mList.add(map);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					initAdapter();
				}
			}
			break;
		default:
			return super.handleMessage(msg);
		}
		// Returns false after handling the list reply; other what values go to the base class
		// instead.
		return false;
	}
	
	/**
	 * Renders a reading with one decimal place, e.g. 4.8f gives "4.8" and 5f gives "5.0". Any
	 * result containing a minus sign, such as -1f giving "-1.0", becomes an empty string, so the
	 * cell shows blank.
	 */
	public String formatValue(float values) {
		// 设置成准确数字
		String temp = "";
		DecimalFormat df = new DecimalFormat("#0.0");
		temp = df.format(values);
		if (temp.indexOf("-") != -1) {
			temp = "";
		}
		return temp;
	}
	
	
	
	@Override
	protected void registerListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrPage = 1;
		// Cleared before the request, so the list stays empty until the page-1 reply arrives.
		mList.clear();
		initAdapter();
		requestData();
		// Stops the refresh animation after one second, whether or not the reply has arrived.
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is appended to mList in handleMessage without clearing.
		mCurrPage += 1;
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
	
	
}
