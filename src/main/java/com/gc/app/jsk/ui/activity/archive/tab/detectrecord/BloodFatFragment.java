/*
 * Shows a paged, pull-to-refresh list of blood fat records for one person ID. requestData sends a
 * "detectionData" request of type "BF" for page mCurrPage, the first time the fragment becomes
 * visible and again on resume or visibility while the switch flag is set. handleMessage maps each
 * returned row to time, "gysz" and "zdgc" strings and appends it to mList, the adapter's backing
 * list. A full reload resets the page to 1 and clears the list; pulling up asks for the next page
 * and appends. initComponent must run before initData, since initAdapter touches the list view.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血脂
 * 
 */
public class BloodFatFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Backing list of the adapter; it is only cleared or appended to, never replaced, so
	 * notifyDataSetChanged sees the changes.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
	
	private PullToRefreshListView mPullToRefreshListView;  // 下拉刷新list view 对象
	private SimpleAdapter mAdapter; // 下拉刷新 适配器
	
	/**
	 * Page number sent as currentPage; full reloads reset it to 1 and pull-ups raise it by one.
	 */
	private int mCurrPage = 1;
	private final int mPageCount = 20;
	
	/**
	 * Cleared after the first visible request; while true, requestData shows the loading dialog.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Cleared only by a reply with arg1 of 1, so each resume or visible call reloads from page 1
	 * until such a reply arrives.
	 */
	public boolean isSwitch = false;  // 标记是从点家人还是点自己进入
	private String mPatientID = ""; // 病人ID
	
	private static final int MSG_WHAT_BLOOD_LIST  = 0x3F6; // 请求血脂记录的消息 what参数的常量
	
	
	/**
	 * Person ID sent as "PID"; filled from the logged-in user in initData and replaced by
	 * setIsSwitch.
	 */
	private String PID = "";
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.archive_check_record_fat, null);
		
		// 1.1初始化下拉刷新列表
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		
		// 1.2给下拉刷新控件设置 下拉刷新监听器
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
		
		return rootView;
	}

	@Override
	protected void initData() {
		// TODO 上级页面 请求 病人 从这取
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		
		// 2.1初始化适配器
		initAdapter();
	}
	
	/**
	 * 设置切换模式
	 * @param isS
	 */
	public void setIsSwitch(boolean isS, String patientID, String pID){
		// initData also sets PID, so this value survives only if set after initData.
		PID = pID;
		isSwitch = isS;
		mPatientID = patientID;
	}

	@Override
	protected void registerListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 刷新页面
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 界面可见的情况下  第一次请求一次
		if(isVisibleToUser && isFirstRequest){
			// The request goes out before the flag is cleared, so the loading dialog is shown for
			// it.
			requestData();
			isFirstRequest = false;
		}

		// 界面可见并且为切换模式
		else if(isVisibleToUser && isSwitch){
			
			// Empties the rows before notifying, so the new page-1 reply does not land after stale
			// rows.
			mCurrPage = 1;
			mList.clear();
			
			// 进行初始化 并请求
			initAdapter();
			requestData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(isSwitch){
			
			mCurrPage = 1;
			mList.clear();
			
			// 进行初始化 并请求
			initAdapter();
			requestData();
		}
		
		
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		// 1.1第一次进入 ，加载菊花
		if(isFirstRequest){
			showProgressDialog("正在加载");
		}
		
		// 1.2消息请求
		RequestMessage reqMsg = new RequestMessage("detectionData");
		reqMsg.setMsgType("detectionData");
		reqMsg.put("PID", PID);
		reqMsg.put("currentPage", mCurrPage);  // 当前页数
		reqMsg.put("detectionType", "BF");  // 血脂记录
		reqMsg.put("pageCount", mPageCount);  // 每页记录数
		
		// 1.3请求 detectionData 数据
		request(handler, reqMsg, MSG_WHAT_BLOOD_LIST);
	}
	
	
	/**
	 * 初始化 下拉刷新适配器
	 * 
	 * 第一次调用时new一个adapter，之后进行notify更新
	 */
	private void initAdapter() {
		
		// 1.1第一次进入，初始化new adapter
		if(mAdapter == null){
			// 1.1new一个adapter，数据从成员变量 mList 中取，初始时 mList 中没有数据
			mAdapter = new SimpleAdapter(getActivity(),
					mList,
					R.layout.archive_blood_fat_item,
					new String[] { "time", "gysz", "zdgc" },
					new int[] { R.id.tv_blood_fat_time, R.id.tv_blood_fat_gysz, R.id.tv_blood_fat_zdgc });
			// Attached once; later calls only notify the adapter that mList changed.
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		// 1.2 第二次请求数据时 进行数据更新显示
		else{
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed for every message, whether handled here or passed on.
		dismissProgressDialog();
		// Stays false for this fragment's own reply; other messages return the base class's
		// result.
		boolean handel = false;
		
		switch (msg.what) {
		
		// 血脂列表
		case MSG_WHAT_BLOOD_LIST:
			// Rows are added only when arg1 is 1; any other value leaves mList and isSwitch as
			// they were.
			if (msg.arg1 == 1) {
				isSwitch = false;  // 取消切换的 标志
				List<DetectOneRowData> list = (List<DetectOneRowData>) StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<DetectOneRowData>>() {}.getType());
				
				if(list != null && list.size() > 0){
					Map<String, String> map;
					for (DetectOneRowData dord : list) {
						map = new HashMap<String, String>();
						// The time string is shown exactly as received, with no parsing.
						map.put("time", dord.detectTime);// 时间
						map.put("gysz", formatValue(dord.firstData));
						map.put("zdgc", formatValue(dord.secondData));
						mList.add(map);
					}
					
					// New rows follow those already in mList, so pull-up pages stack below earlier
					// ones; a null or empty list leaves the view unchanged.
					initAdapter();
				}
			}
			break;
		default:
			handel =  super.handleMessage(msg);
			break;
		}
		
		return handel;
	}
	
	/**
	 * Keeps two decimals with DecimalFormat's default half-even rounding, e.g. 1.5 gives "1.50"
	 * and 4 gives "4.00"; any result carrying a minus sign, such as -0.5 giving "-0.50", becomes
	 * an empty string.
	 */
	public String formatValue(float f){
		//保留2位小数，负值显示为空
		DecimalFormat df=new DecimalFormat("#0.00");
		if(df.format(f).indexOf("-") != -1){
			return "";
		}
		return df.format(f);
	}
	/**
	 * 刷新页面
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrPage = 1;
		mList.clear();
		initAdapter();
		// 请求
		requestData();
		// Scheduled as soon as the request is sent, independent of its reply.
		onRefreshComplete();
	}

	/**
	 * 加载页面 分页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The reply for this page is appended in handleMessage; the page stays raised even if that
		// reply adds nothing.
		mCurrPage++;  // 下一页
		requestData();
		onRefreshComplete();
	}
	
	/**
	 * 完成加载做一些扫尾处理
	 */
	private void onRefreshComplete() {
		// 延迟一秒后恢复下拉刷新控件的就绪状态
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Runs a fixed 1000 ms after being posted on the fragment's handler, whether or
				// not the reply has arrived.
				mPullToRefreshListView.onRefreshComplete();
			}
		},1000L);
	}
	
}
