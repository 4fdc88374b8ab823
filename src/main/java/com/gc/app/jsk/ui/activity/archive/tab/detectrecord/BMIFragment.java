/*
 * Shows a paged, pull-to-refresh list of height and weight records for one person ID. The first
 * time the fragment becomes visible, or on resume or visibility while the switch flag is set,
 * requestData sends a "detectionData" request of type "HW" for page mCurrPage. The reply comes
 * back to handleMessage, which turns each row into a map of time, height and weight strings and
 * appends it to mList. mList is the adapter's backing list, so a full reload clears it and
 * restarts at page 1, while pulling up raises the page and appends. initComponent must run before
 * initData, because initAdapter uses the list view.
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
 * 身高体重 
 * 
 */
public class BMIFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Rows shown by the adapter, which is built over this very list, so the list is cleared and
	 * appended in place and never reassigned.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
	/**
	 * Page number sent as currentPage, starting at 1; every full reload resets it to 1 and each
	 * pull up raises it by one.
	 */
	private int mCurrPage = 1;
	private final int mPageCount = 20;
	
	private PullToRefreshListView mPullToRefreshListView;  // 下拉刷新list view 对象
	private SimpleAdapter mAdapter; // 下拉刷新 适配器
	
	/**
	 * True until the first visible request has been sent; while it is true, requestData also shows
	 * the loading dialog.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Set by setIsSwitch and cleared only by a reply with arg1 of 1, so until such a reply each
	 * resume or visible call reloads from page 1.
	 */
	public boolean isSwitch = false;  // 标记是从点家人还是点自己进入
	private String mPatientID = ""; // 病人ID
	
	
	private static final int MSG_WHAT_BLOOD_LIST  = 0x3F8; // 请求身高体重记录的消息 what参数的常量
	
	
	/**
	 * Person ID sent as "PID"; initData fills it from the logged-in user, and setIsSwitch replaces
	 * it.
	 */
	private String PID = "";
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.archive_check_record_bmi, null);
		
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
		// initData also assigns PID, so a value set here lasts only if this call comes after
		// initData.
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
			// Sent while isFirstRequest is still true, so requestData shows the loading dialog;
			// the flag is cleared only afterwards.
			requestData();
			isFirstRequest = false;
		}

		// 界面可见并且为切换模式
		else if(isVisibleToUser && isSwitch){
			
			// Clearing before notifying empties the list on screen at once, so the page-1 reply is
			// not appended to old rows.
			mCurrPage = 1;
			mList.clear();
			
			// 进行初始化 并请求
			initAdapter();
			requestData();
		}
	}

	/**
	 * 恢复时若为切换模式则重新请求
	 */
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
		reqMsg.put("detectionType", "HW");  // 身高体重记录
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
					new String[] { "time", "height", "weight" },
					new int[] { R.id.tv_blood_fat_time, R.id.tv_blood_fat_gysz, R.id.tv_blood_fat_zdgc });
			// Only the first call attaches the adapter to the list view; later calls only notify
			// it that mList changed.
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		// 1.2 第二次请求数据时 进行数据更新显示
		else{
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean handleMessage(Message msg) {
		// Dismissed for every message, including those passed on to the base class.
		dismissProgressDialog();
		// Stays false for this fragment's own reply; only other messages return what the base
		// class returns.
		boolean handel = false;
		
		switch (msg.what) {
		
		// 身高体重列表
		case MSG_WHAT_BLOOD_LIST:
			// Rows are read only when arg1 is 1; any other value leaves mList and isSwitch
			// unchanged.
			if (msg.arg1 == 1) {
				isSwitch = false;  // 取消切换的 标志
				List<DetectOneRowData> list = (List<DetectOneRowData>) StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<DetectOneRowData>>() {}.getType());
				
				if(list != null && list.size() > 0){
					
					// The time is parsed and reformatted with the same minute pattern, so any text
					// after the minutes, such as seconds, is dropped.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					
					Map<String, String> map;
					for (DetectOneRowData dord : list) {
						map = new HashMap<String, String>();
						try {
							
							Date d = sdf.parse(dord.detectTime);
							String detectTime_f = sdf.format(d);
							map.put("time", detectTime_f);// 时间
							map.put("height", formatValue(dord.firstData)); // 身高
							map.put("weight", formatValue(dord.secondData)); // 体重
							mList.add(map);
							
						} catch (ParseException e) {
							// A row whose time can't be parsed is skipped; the other rows are
							// still added.
							e.printStackTrace();
						}
					}
					
					// Rows are appended after those already in mList, so a pull-up page shows
					// below earlier pages; a null or empty reply leaves the view as it was.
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
	 * Rounds to a whole number with DecimalFormat's default half-even rounding, e.g. 65.4 gives
	 * "65" and 172.5 gives "172"; any result carrying a minus sign, such as -3.6 giving "-4",
	 * becomes an empty string.
	 */
	public String formatValue(float f){
		//保留整数，负值显示为空
		DecimalFormat df=new DecimalFormat("#0");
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
		// Scheduled right after the request is sent, not when its reply arrives.
		onRefreshComplete();
	}

	/**
	 * 加载页面 分页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The reply for this page is appended in handleMessage; the page stays raised even if that
		// reply adds no rows.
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
				// Runs a fixed 1000 ms after being posted on the fragment's handler, whatever the
				// request's outcome.
				mPullToRefreshListView.onRefreshComplete();
			}
		},1000L);
	}
	
}
