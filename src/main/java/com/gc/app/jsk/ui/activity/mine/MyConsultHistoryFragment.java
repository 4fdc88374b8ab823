/*
 * Shows the signed-in user's consultations requested with orderStatus COMP as a paged
 * pull-to-refresh list with a swipe-to-delete item. Server pages of Record objects collect in
 * mRecords. They are merged with locally stored chat messages and unread counts into mList, which
 * is handed to the adapter. Every server reply comes back through handleMessage, which first ends
 * the progress dialog and pull indicators and then dispatches on msg.what. Tapping a row builds a
 * DoctorInfo from that row's record and requests the consultation details, and only when both are
 * set does it open the single-consultation history screen.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.MyConsultAdapter;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.ConsultingInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.Record;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleHisActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.util.MsgDialog;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.RefreshTime;
import com.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultHistoryFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{
	private static final int MSG_WHAT_CONSULT_HISTORY = 1122;// 我的咨询历史列表
	private static final int MSG_WHAT_CONSULT_INFO = 1144;// 查询咨询详细信息
	private static final int REQUEST_CODE_CONSULTHISTORY = 1155;
	private static final int MSG_WHAT_CONSULT_DELETE = 1133;//删除
	private PullToRefreshSwipeMenuListView refreshListView;
	/**
	 * Rows handed to the adapter; getConsultList clears and refills this list in place, then
	 * notifies the adapter.
	 */
	private List<ConsultingInfo> mList = new ArrayList<ConsultingInfo>();
	private MyConsultAdapter mAdapter;
	/**
	 * Every record received across the pages loaded so far; it is cleared only when page 1 arrives
	 * with data.
	 */
	private List<Record> mRecords = new ArrayList<Record>();
	/**
	 * 1-based page for the next request; e.g. with page 2 shown, load-more asks for 3, and an
	 * empty reply returns the counter to 2.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 10;
	/**
	 * Row chosen in the swipe menu; it is read again when the delete reply arrives, to remove that
	 * row.
	 */
	private int curPosition;
	private int deleteId;
	/**
	 * True until the first load. While it is true, requestConsultList shows a progress dialog, and
	 * the consult_over broadcast sets it back to true.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Either "refresh" or "loadMore", set by the last pull gesture so that setRefreshState stops
	 * the matching indicator.
	 */
	String refreshType = "";
	private boolean mIsReady = false;
	private DoctorInfo mDoctorInfo = null;// 独立列表医生信息
	private ConsultInfo mConsultInfo = null;// 单个医生咨询信息
	/**
	 * mList index of the last tapped row, used on return from the history screen to clear its
	 * unread count.
	 */
	private int currentPosition;
	@Override
	protected View initComponent(LayoutInflater mInflater,
					ViewGroup mViewGroup, Bundle savedInstanceState) {
		View mView = mInflater.inflate(
				R.layout.fragment_history_consult, mViewGroup,
				false);
		refreshListView = (PullToRefreshSwipeMenuListView) mView.findViewById(R.id.lv_consult_mine);
		initSwipeMenuListView();
		return mView;
	}

	@Override
	protected void initData() {
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only the first time the fragment becomes visible; requestConsultList runs before
		// the flag is cleared, so it still sees true and shows the dialog.
		if(isVisibleToUser && isFirstRequest){
			requestConsultList();
			isFirstRequest = false;
		}
		
	}

	/**
	 * 初始化带侧滑删除菜单的列表
	 */
	private void initSwipeMenuListView() {
		refreshListView.setPullRefreshEnable(true);
		refreshListView.setPullLoadEnable(true);
		refreshListView.setXListViewListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(201,201, 206)));
				// Item width is 90 dp converted to pixels for the current display.
				openItem.setWidth(dip2px(getActivity(),90.0F));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		refreshListView.setMenuCreator(creator);
		// 长按
		refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					final int position, long l) {
				return false;
			}
		});

		// 侧滑菜单点击
		refreshListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only index 0 exists because the creator adds a single item; the row is stored
				// and the user is asked to confirm before any request is sent.
				switch (index) {
				case 0:
					curPosition = position;
					showIsExitDialog(curPosition);
					break;
				}
			}
		});
		refreshListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}
			@Override
			public void onSwipeEnd(int position) {
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				mIsReady = false;
				// The mList index is the list position minus one, e.g. tapping position 3 reads
				// mList[2].
				currentPosition = position - 1;
				ConsultingInfo info = mList.get(currentPosition);
				Record record = info.record;
				// Doctor details come from the list record itself; the detail request below only
				// supplies the ConsultInfo.
				mDoctorInfo = new DoctorInfo(record.DoctorID, record.DoctorUserId,record.DoctorName, record.Title, 
						record.Photo,record.ServiceFlag,record.DoctorIntro,record.LoginName);
				requestConsultInfo(record.OrderNo);
			}
		});
	}

	/**
	 * Creates the adapter on the first fill and afterwards only notifies it, so the list view
	 * keeps one adapter instance.
	 */
	private void initAdapter(){
		if(mAdapter == null){
			mAdapter = new MyConsultAdapter(getActivity(), mList, 2);
			refreshListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();			
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isRead = false;
		// These run for every reply, including failures, so a failed request also ends the loading
		// state.
		dismissProgressDialog();
		setRefreshState();
		switch (msg.what) {
			case MSG_WHAT_CONSULT_HISTORY:
				// An arg1 of 1 marks success; a failed load-more steps the page counter back so
				// the same page is requested next time.
				if (msg.arg1 == 1) {
					dealRequestConsultList(msg.obj.toString());
				} else if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				break;
			case MSG_WHAT_CONSULT_DELETE:
				if(msg.arg1 == 1){
					// Removes the row at curPosition from mList and the same Record from mRecords,
					// so a later getConsultList rebuild does not bring it back.
					mRecords.remove(mList.remove(curPosition).record);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// There is no break here, so after handling, control falls into default and the base
			// class result is returned.
			case MSG_WHAT_CONSULT_INFO:
				dismissProgressDialog();
				if (msg.arg1 == 1) {
					mConsultInfo = (ConsultInfo) StringUtil.getJSONObjFromString(msg.obj.toString(), ConsultInfo.class);
					readyToGoSingle();
				}
				// 继续交给父类处理
			default:
				isRead = super.handleMessage(msg);
				break;
		}
		return isRead;

	}

	/**
	 * 请求咨询历史列表
	 */
	private void requestConsultList() {
		// The spinner appears only for the first load or after a consult_over reset; pull gestures
		// use the list's own indicators.
		if(isFirstRequest){
			showProgressDialog("");			
		}
		// Asks for one page of mPageCount (10) records with orderStatus COMP, newest CreateDate
		// first.
		RequestMessage mRequest = new RequestMessage("myConsultList");
		mRequest.setSubMsgType("get");
		mRequest.put("currentPage",mCurrentPage);
		mRequest.put("pageLimit",mPageCount);
		mRequest.put("orderStatus", "COMP");
		mRequest.setVersion(3);
		mRequest.put("sortKey", "CreateDate desc");
		request(handler, mRequest, MSG_WHAT_CONSULT_HISTORY);
	}

	/**
	 * 处理请求列表
	 * @param content
	 */
	private void dealRequestConsultList(String content) {
		if(TextUtils.isEmpty(content)){return;}
		Type type = new TypeToken<List<Record>>(){}.getType();
		List<Record> records = (List<Record>) StringUtil.getJSONObjFromString(content, type);
		if(records != null && records.size() > 0){
			// Page 1 replaces the cached records, and later pages append to them.
			if(mCurrentPage == 1){
				mRecords.clear();
			}
			mRecords.addAll(records);
			getConsultList();
			refreshListView.setVisibility(View.VISIBLE);
		}else if(mCurrentPage == 1){
			// The view is hidden once no records come back for page 1. A later reply with records
			// makes it visible again.
			refreshListView.setVisibility(View.GONE);
		}
		// A null or empty result steps the page back. On page 1 this leaves the counter at 0, so
		// the next load-more asks for page 1 again.
		if(records == null || records.size() == 0){
			mCurrentPage--;
		}
	}


	/**
	 * 获取数据库中数据
	 */
	private void getConsultList(){
		// Rebuilds every row from all cached records, so local messages and unread counts are
		// re-read for old rows as well as new ones.
		mList.clear();
		List<ChatMessage> mMessages = DBManager.getMyConsultingRecord(getActivity(), getUserID());
		Map<String, String> mMap = DBManager.getMyConsultingRecordUnRead(getActivity(), getUserID());
		for(Record record : mRecords){
			ConsultingInfo info = new ConsultingInfo();
			info.userId = getUserID();
			info.record = record;
			// Records without an OrderNo get no row, so mList can be shorter than mRecords and
			// indices need not match between them.
			if(!TextUtils.isEmpty(record.OrderNo)){
				boolean isJump = false;
				for(ChatMessage message : mMessages){
					if(!TextUtils.isEmpty(message.getOrderNo())&&message.getOrderNo().equals(record.OrderNo)){
						info.message = message;
						// The first local message with the same OrderNo is used; its unread count
						// is null when the map has no entry for that order.
						info.count = mMap.get(message.getOrderNo());
						mList.add(info);
						isJump = true;
						break;
					}
				}
				// Orders with no local message still get a row, with a count of "0" and no
				// message.
				if(!isJump){
					info.count = "0";
					info.message = null;
					mList.add(info);
				}
			}
		}
		initAdapter();
	}

	public void showIsExitDialog(final int position) {
		new MsgDialog(getActivity(), "确定要删除吗？", "取消", "确定", new MsgDialog.PositveOnClickListener() {
			@Override
			public void onClick(Dialog dialog, View v) {
				dialog.dismiss();
				// The row is removed locally only once the delete reply reports success.
				deleteData(position);
				deleteId=position;
			}
		}, new MsgDialog.NavigateOnClickListener() {
			@Override
			public void onClick(Dialog dialog, View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 删除订单
	 */
	private void deleteData(int position) {
		RequestMessage params = new RequestMessage("myConsultList");
		JSONArray datas = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			// The OrderNo is sent inside a one-element JSON array under "data"; if put throws, the
			// exception is only logged and the array is still sent.
			data.put("OrderNo", mList.get(position).record.OrderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		datas.put(data);
		params.put("data", datas);
		params.setSubMsgType("delete");
		params.put("version", "2");

		request(handler, params, MSG_WHAT_CONSULT_DELETE);
	}
	/**
	 * 查询订单详情
	 * @param orderNo
	 */
	private void requestConsultInfo(String orderNo) {
		showProgressDialog("");
		RequestMessage params = new RequestMessage("consultQuery");
		params.put("OrderNo", orderNo);
		params.setVersion(1);
		request(handler, params, MSG_WHAT_CONSULT_INFO);
	}

	/**
	 * 跳转到单个医生聊天界面
	 */
	private void readyToGoSingle() {
		// Both parts are required: mDoctorInfo is set on the tap, and mConsultInfo is set by the
		// detail reply.
		if(mDoctorInfo == null || mConsultInfo == null){
			return;
		}
		Intent intent = new Intent(getActivity(), ConsultSingleHisActivity.class);
		intent.putExtra("doctorInfo", mDoctorInfo);
		intent.putExtra("consultInfo", mConsultInfo);
		startActivityForResult(intent, REQUEST_CODE_CONSULTHISTORY);
	}

	@Override
	protected void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("consult_over");
		getActivity().registerReceiver(mReceiver, filter);
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("consult_over".equals(action)) {
				// Marks the list stale rather than reloading now: the next time the fragment
				// becomes visible, it reloads page 1 with a progress dialog.
				isFirstRequest = true;
				mCurrentPage = 1;
			}
		}
	};

	@Override
	public void onClick(View v) {

	}


	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Load-more stays off during a refresh, and refresh stays off during a load-more, until
		// setRefreshState re-enables both on reply.
		refreshListView.setPullLoadEnable(false);
		refreshType = "refresh";
		mCurrentPage = 1;
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
		// Stores the current time as month-day hour:minute, which setRefreshState later passes to
		// the list.
		RefreshTime.setRefreshTime(getContext(), format.format(new Date()));
		onLoad();        
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		refreshListView.setPullRefreshEnable(false);
		refreshType = "loadMore";
		mCurrentPage++;
		onLoad();
	}

	/**
	 * 设置刷新状态，重新启用下拉刷新和上拉加载
	 */
	private void setRefreshState(){
		// Re-enables both gestures and stops the indicator for whichever gesture started the
		// request.
		refreshListView.setPullLoadEnable(true);
		refreshListView.setPullRefreshEnable(true);
		if("refresh".equals(refreshType)){
			refreshListView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
			refreshListView.stopRefresh();
		}else{
			refreshListView.stopLoadMore();
		}
	}


	private void onLoad() {
		requestConsultList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_CONSULTHISTORY){
			// Returning from the history screen sets the tapped row's unread count to "0" locally,
			// without a server call.
			mList.get(currentPosition).count = "0";
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the receiver registered in registerListener.
		getActivity().unregisterReceiver(mReceiver);
	}
}
