/*
 * Shows a paged list of blood-pressure readings for one archive, fetched from the "detectionData"
 * service with detection type "BP". The first time the tab becomes visible it asks for page 1.
 * After setIsSwitch marks another archive, the next resume or visibility change clears the list
 * and reloads from page 1. Replies reach handleMessage, which turns each row into a map of time
 * and three rounded values and appends it to mList, the list the SimpleAdapter shows. Pulling down
 * restarts at page 1, and pulling up appends the next page.
 */
package com.gc.app.jsk.ui.activity.archive.tab.detectrecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压
 */
public class BloodPressFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Passed to request and matched in handleMessage, so the list reply is told apart from
	 * messages left to the base class.
	 */
	private static final int MSG_WHAT_BLOOD_LIST = 1012;

	private PullToRefreshListView mPullToRefreshListView;
	private SimpleAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it is cleared and appended in place, never
	 * replaced.
	 */
	private List<Map<String, String>> mList = new ArrayList<>();
	/**
	 * 1-based page sent as currentPage; reset to 1 on refresh or switch, incremented on pull-up.
	 */
	private int mCurrPage = 1;
	private final int mPageCount = 20;
	/**
	 * Also gates the loading dialog in requestData, so only the first load shows it.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Set by setIsSwitch and cleared only after a successful reply, so a failed reload is tried
	 * again on the next resume.
	 */
	public boolean isSwitch = false;
	private String mPatientID = "";
	private String PID = "";

	@Override
	@SuppressLint({ "NewApi", "InflateParams" })
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_check_record_press, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);

		PullToRefreshUtil
				.configure(mPullToRefreshListView, 4);
		return view;
	}

	@Override
	protected void initData() {
		// initAdapter attaches to mPullToRefreshListView, so initComponent must have run first.
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		initAdapter();
	}
	
	/**
	 * Only records the switch; the reload happens later in onResume or setUserVisibleHint.
	 */
	public void setIsSwitch(boolean flag,String patientID,String PID){	
		isSwitch =  flag;		
		this.mPatientID = patientID;
		this.PID = PID;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isFirstRequest is cleared after requestData, so this first request still shows the
		// progress dialog.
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
		// 首页在加入前就被设为可见, 此时还不能请求; 选中档案时再加载
		if (getActivity() == null)
			return;
		if (isFirstRequest) {
			showProgressDialog("正在加载");
		}
		RequestMessage reqMsg = new RequestMessage("detectionData");
		reqMsg.setMsgType("detectionData");
		// Falls back to the stored PID when none was set, for example when setIsSwitch passed an
		// empty string.
		if (TextUtils.isEmpty(PID)) {
			PID = LocalSetting.getInstance().getPID();
		}
		reqMsg.put("PID", PID);
		reqMsg.put("currentPage", mCurrPage);
		reqMsg.put("detectionType", "BP");
		reqMsg.put("pageCount", mPageCount);
		// Asynchronous; the reply comes back to handleMessage with what set to
		// MSG_WHAT_BLOOD_LIST.
		request(handler, reqMsg, MSG_WHAT_BLOOD_LIST);
	}

	private void initAdapter() {
		// Built once; the keys time, ssy, szy and mb fill the four row TextViews in that order,
		// and later calls only notify a change.
		if (mAdapter == null) {
			mAdapter = new SimpleAdapter(getActivity(), mList,
					R.layout.archive_blood_pres_item, new String[] { "time",
							"ssy", "szy", "mb" }, new int[] {
							R.id.tv_blood_press_time,
							R.id.tv_blood_press_ssy, R.id.tv_blood_press_szy,
							R.id.tv_blood_press_mb });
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
		/* 血压详情 */
		case MSG_WHAT_BLOOD_LIST:
			// arg1 of 1 marks success; any other value leaves mList and isSwitch as they are.
			if (msg.arg1 == 1) {
				isSwitch = false;
				List<DetectOneRowData> list = (List<DetectOneRowData>) StringUtil
						.getJSONObjFromString(msg.obj.toString(),
								new TypeToken<ArrayList<DetectOneRowData>>() {
								}.getType());
				if (list != null && list.size() > 0) {
					// Parsing and then formatting with one pattern keeps only up to the minute;
					// for example, a trailing seconds part is dropped. A row whose time fails to
					// parse is logged and skipped.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					for (DetectOneRowData dord : list) {
						Map<String, String> list2 = new HashMap<String, String>();
						Date date;
						try {
							date = sdf.parse(dord.detectTime);
							String time = sdf.format(date);
							list2.put("time", time);
							list2.put("ssy", formatValue(dord.firstData));
							list2.put("szy", formatValue(dord.secondData));
							list2.put("mb", formatValue(dord.thirdData));
							mList.add(list2);
						} catch (ParseException e) {							
							e.printStackTrace();
						}						
					}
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
		// The indicator is hidden after a fixed delay, not when the reply arrives.
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// mList is not cleared, so the new page's rows follow the ones already shown.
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
	
	public String formatValue(Float str) {
		// Math.round on a float rounds half up to an int: 120.5 gives "121" and 79.4 gives "79".
		int acurate = Math.round(str);
		return (("") + acurate);
	}
}
