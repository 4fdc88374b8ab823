/*
 * Shows a paged list of ECG records for one archive, fetched from the "detectionData" service with
 * type "ECG", version 2, both userID and PID, and 10 rows per page. Replies are a list of groups,
 * and only the first group's ref_detail children are appended to mList. Loading follows the
 * sibling tabs: the first visible tab loads page 1, a pending switch from setIsSwitch clears and
 * reloads, pull-down restarts and pull-up appends. Each row shows the time, the heart rate, an ECG
 * image from the image server and a fixed text block. A "查看"/"收起" link shows or hides that block.
 */
package com.gc.app.jsk.ui.activity.archive.tab.detectrecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RecentDetectChild;
import com.gc.app.jsk.entity.RecentDetectGroup;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电
 */
public class ElectFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int MSG_WHAT_BLOOD_LIST = 1013;

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Created lazily by initAdapter, which initData does not call, so it first exists after a
	 * switch or the first non-empty reply.
	 */
	private BaseAdapter<RecentDetectChild> mAdapter;
	private List<RecentDetectChild> mList = new ArrayList<RecentDetectChild>();
	private int mCurrPage = 1;
	/**
	 * Half the page size of the blood-pressure and body tabs.
	 */
	private final int mPageCount = 10;
	private boolean isFirstRequest = true;
	public boolean isSwitch = false;
	private String mPatientID = "";
	private String PID = "";
	private String userID="";
	
	private ImageLoader imageLoader;
	private String[] imageUrls;

	@Override
	@SuppressLint({ "NewApi", "InflateParams" })
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_check_record_elec, null);	
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);

		PullToRefreshUtil
				.configure(mPullToRefreshListView, 4);
		return view;
	}

	@Override
	protected void initData() {
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		// userID is read here and sent with every request.
		userID = LocalSetting.getInstance().getUserInfo().getUserID();
	}
	
	public void setIsSwitch(boolean flag,String patientID,String PID){	
		isSwitch =  flag;		
		this.mPatientID = patientID;
		this.PID = PID;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first request runs before the flag is cleared, so it shows the loading dialog.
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
			// Reloads on resume when a switch is still pending.
			if (isSwitch) {
				mCurrPage = 1;
				mList.clear();
				initAdapter();			
				requestData();
			}			
		}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<RecentDetectChild>(mContext, mList,
					R.layout.activity_archive_detect_rate_expand) {
			    
				@Override
				public void convert(ViewHolder holder, RecentDetectChild item) {
				
					// TimeTool formats the detect time to the minute.
					String date = TimeTool.formatDateString(item.getDetectTime(), "yyyy-MM-dd HH:mm");
					holder.setText(R.id.tv_time,date);
					
					//心率	
					holder.setText(R.id.tv_heart_rate, String.valueOf(item.getFirstData()));
					//心电图
					ImageView imageView = (ImageView) holder.getView(R.id.iv_heart);				
				    // The image URL is the image server base joined to the record's ECG path, with
				    // heart_rate as the placeholder drawable.
				    ImageLoaderUtil.displayImage(ElectFragment.this.getActivity(),RequestURL.getImgServerURL()+item.getEcgImgPath(), imageView,R.drawable.heart_rate);
					holder.setText(R.id.tv_msg_heart, "心电图解读文字写在这里");
					final TextView mTvLook = (TextView) holder.getView(R.id.tv_look);
					mTvLook.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The block is looked up through this row's holder on each click, so
							// the toggle acts on the row that owns the link.
							LinearLayout mLinear = (LinearLayout)holder.getView(R.id.ll_content_heart);
							if(mLinear.getVisibility()==View.GONE){
								mLinear.setVisibility(View.VISIBLE);
							}else{
								mLinear.setVisibility(View.GONE);
							}
							// The label follows the new visibility: "查看" when hidden, "收起" when
							// shown.
							if (mLinear.getVisibility()==View.GONE) {
								mTvLook.setText("查看");
							} else {
								mTvLook.setText("收起");								
							}
						}
					});
				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void requestData() {
		if(isFirstRequest){
		   showProgressDialog("正在加载");
		}
		RequestMessage reqMsg = new RequestMessage(
				"detectionData");
		reqMsg.setMsgType("detectionData");
		reqMsg.put("userID", userID);
		reqMsg.put("PID", PID);
		reqMsg.put("currentPage", mCurrPage);
		reqMsg.put("detectionType",
				"ECG");
		reqMsg.put("pageCount", mPageCount);
		// Asks for version 2, whose reply setData reads as groups holding detail lists.
		reqMsg.put("version",2);
		request(handler, reqMsg, MSG_WHAT_BLOOD_LIST);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isSuper = false;
		dismissProgressDialog();
		switch (msg.what) {
		/* 心电列表 */
		case MSG_WHAT_BLOOD_LIST:
			// On success isSwitch is cleared; a non-empty reply string goes to setData.
			if (msg.arg1 == 1) {
				isSwitch = false;
				String str = msg.obj.toString();
				if (!str.equals("")&&str!=null) {
					setData(str);
				}
			}
			break;

		default:
			isSuper = super.handleMessage(msg);
			break;
		}
		return isSuper;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setData(String str){
		// Parsed as a list of groups; only the first is read.
		List<RecentDetectGroup> dataList = (List<RecentDetectGroup>) StringUtil
				.getJSONObjFromString(str,
						new TypeToken<ArrayList<RecentDetectGroup>>() {
						}.getType());
		if (dataList!=null&&dataList.size()>0) {
			List<RecentDetectChild> list = dataList.get(0).getRef_detail();
			if (list!=null&&list.size()>0) {	
				// An empty or missing ref_detail leaves the list and adapter untouched.
				mList.addAll(list);
				initAdapter();
			}
		}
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
		// The indicator hides after a fixed delay, not on the reply.
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Appends: rows from the next page follow the current ones.
		mCurrPage++;
		requestData();
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		// Posted on the shared handler to run after 1000 ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}
	
	public String formatValue(Float str) {
		// Rounds half up to an int: 72.5 gives "73".
		int acurate = Math.round(str);
		return (("") + acurate);
	}
}
