/*
 * Shows the signed-in user's consultations requested with orderStatus ON as a paged
 * pull-to-refresh list with no swipe actions. Server pages of Record objects collect in mRecords
 * and are joined with locally stored chat messages and unread counts into mList, which is handed
 * to the adapter. Tapping a row requests that order's doctor and consultation details, and the
 * reply opens the chat screen once both are parsed. A broadcast receiver rebuilds the rows from
 * the local database when a chat message for this user arrives, or marks the list for reload when
 * a consultation ends.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.Manifest;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.MyConsultAdapter;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.ConsultingInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.Record;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.RefreshTime;
import com.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultIngFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{
	private static final int MSG_WHAT_CONSULT_LIST = 1123;// 我的咨询列表
	private static final int MSG_WHAT_CONSULT_INFO = 1126;// 查询咨询详细信息
	private static final int REQUEST_CODE_CONSULTING = 1125;
	private PullToRefreshSwipeMenuListView refreshListView;
	private List<ConsultingInfo> mList = new ArrayList<ConsultingInfo>();
	private MyConsultAdapter mAdapter;
	private int deleteId;
	private List<Record> mRecords = new ArrayList<Record>();
	/**
	 * onLoadMore raises this counter, and a failed load-more or an empty page lowers it; e.g. it
	 * goes from 2 to 3 on load-more and back to 2 if page 3 is empty.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 10;//默认每页加载10条
	/**
	 * mList index of the last tapped row, read when the chat screen returns.
	 */
	private int currentPosition;

	/**
	 * 当前是否对用户可见
	 */
	private boolean isVisibleToUser = false;
	/**
	 * consult_over sets this back to true. While it is true, the next visible resume or visibility
	 * change reloads the list and shows a progress dialog.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Either "refresh" or "loadMore", so that setRefreshState stops the indicator of the gesture
	 * that started the request.
	 */
	String refreshType = "";
	private DoctorInfo mDoctorInfo = null;// 独立列表医生信息
	private ConsultInfo mConsultInfo = null;// 单个医生咨询信息

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// The pager reports the first tab visible before the fragment is attached; onResume loads it then.
		if(isVisibleToUser && isFirstRequest && isAdded()){
			requestConsultList();
			isFirstRequest = false;
		}
	}

    /**
     * 可见且需要重新获取时请求列表
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser && isFirstRequest) {
            requestConsultList();
            isFirstRequest = false;
        }
    }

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

	/**
	 * 初始化列表，不提供侧滑菜单项
	 */
	private void initSwipeMenuListView() {
		refreshListView.setPullRefreshEnable(true);
		refreshListView.setPullLoadEnable(true);
		refreshListView.setXListViewListener(this);
		// The creator adds no items, so swiping a row reveals no menu in this list.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {}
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

		refreshListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}
			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// listView item点击
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The mList index is the position minus one, e.g. tapping position 1 reads
				// mList[0].
				currentPosition = position - 1;
				ConsultingInfo info = mList.get(currentPosition);
				Record record = info.record;//获取对应的医生 record
				// Doctor details are not built from the record here; both objects come from the
				// detail reply.
				requestConsultInfo(record);
			}
		});
	}

	/**
	 * Creates the adapter on the first fill, and afterwards only notifies it of changes to mList.
	 */
	private void initAdapter(){
		if(mAdapter == null){
			mAdapter = new MyConsultAdapter(getActivity(), mList, 1);
			refreshListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isRead = false;
		dismissProgressDialog();
		// Failures also reach these two calls, so pull gestures become usable again whatever the
		// reply.
		setRefreshState();
		switch (msg.what) {
		case MSG_WHAT_CONSULT_LIST://请求列表
			if(msg.arg1 == 1){
				setData(msg.obj.toString());
			}else if(mCurrentPage > 1){
				mCurrentPage--;
			}
			break;
		case MSG_WHAT_CONSULT_INFO://接收咨询详情信息，进入聊天
			if(msg.arg1 == 1){
				dealRequestConsultInfo(msg.obj.toString());
			}

			break;
		default:
			isRead = super.handleMessage(msg);
			break;
		}
		return isRead;

	}

	@Override
	protected void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("jsk_message");
		filter.addAction("consult_over");
		// Only broadcasters holding the JPUSH_MESSAGE permission can deliver jsk_message or
		// consult_over to this receiver.
		getActivity().registerReceiver(mReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取订单列表
	 */
	private void requestConsultList() {
		if(isFirstRequest){
			showProgressDialog("");
		}
		RequestMessage mRequest = new RequestMessage("myConsultList");
		mRequest.setSubMsgType("get");
		mRequest.put("currentPage",mCurrentPage);
		mRequest.put("pageLimit",mPageCount);
		// Requests one page of 10 orders with orderStatus ON, newest CreateDate first.
		mRequest.put("orderStatus", "ON");
		mRequest.setVersion(3);
		mRequest.put("sortKey", "CreateDate desc");
		request(handler, mRequest, MSG_WHAT_CONSULT_LIST);
	}

	private void setData(String content) {
		if(TextUtils.isEmpty(content)){
			return;
		}
		Type type = new TypeToken<List<Record>>(){}.getType();
		List<Record> records = (List<Record>) StringUtil.getJSONObjFromString(content, type);
		if(records != null && records.size() > 0){
			// Page 1 replaces the cached records, and later pages append.
			if(mCurrentPage == 1){
				mRecords.clear();
			}
			refreshListView.setVisibility(View.VISIBLE);
			mRecords.addAll(records);
			getConsultList();
		}else if(mCurrentPage == 1){
			// The view is hidden once page 1 comes back empty. A later non-empty page makes it
			// visible again.
			refreshListView.setVisibility(View.GONE);
		}
		// A null or empty result steps the page back; on page 1 it drops to 0, so a following
		// load-more requests page 1.
		if(records == null || records.size() == 0){
			mCurrentPage--;
		}
	}

	/**
	 * 获取数据库中数据
	 */
	private void getConsultList(){
		// Rebuilds every row from the full cache, re-reading local messages and unread counts for
		// each record.
		mList.clear();
		List<ChatMessage> mMessages = DBManager.getMyConsultingRecord(getActivity(), getUserID());
		Map<String, String> mMap = DBManager.getMyConsultingRecordUnRead(getActivity(), getUserID());
		for(Record record : mRecords){
			ConsultingInfo info = new ConsultingInfo();
			info.userId = getUserID();
			info.record = record;
			// Records with no OrderNo produce no row, so mList indices can differ from mRecords
			// indices.
			if(!TextUtils.isEmpty(record.OrderNo)){
				boolean isJump = false;
				for(ChatMessage message : mMessages){
					if(!TextUtils.isEmpty(message.getOrderNo())&&message.getOrderNo().equals(record.OrderNo)){
						info.message = message;
						// The first matching local message is used; the count is null when the
						// unread map has no entry for that order.
						info.count = mMap.get(message.getOrderNo());
						mList.add(info);
						isJump = true;
						break;
					}
				}
				if(!isJump){
					info.count = "0";
					info.message = null;
					mList.add(info);
				}
			}
		}
		initAdapter();
	}

	/**
	 * 请求订单详情
	 * @param record
	 */
	private void requestConsultInfo(Record record) {
		showProgressDialog("");
		RequestMessage params = new RequestMessage("consultQuery");
		// Besides the order number, sends ServCat taken from the record's ConsultFrom and the
		// DoctorID, with version 3.
		params.put("OrderNo", record.OrderNo);
		params.put("ServCat", record.ConsultFrom);
		params.put("DoctorID", record.DoctorID);
		params.setVersion(3);
		request(handler, params, MSG_WHAT_CONSULT_INFO);
	}

	/**
	 * 处理接收到的订单详情
	 * @param content
	 */
	private void dealRequestConsultInfo(String content) {
		// An unparsable body shows a toast and returns without opening the chat.
		try {
			 if (!TextUtils.isEmpty(content)) {
                 JSONObject responseJson = new JSONObject(content);
                 // optJSONObject returns null when "data" is missing, so it is checked before
                 // has() is called.
                 JSONObject dataJSON = responseJson.optJSONObject("data");
                 if (dataJSON != null && dataJSON.has("doctor")) {
                	 JSONObject doctorJSON = dataJSON.optJSONObject("doctor");
                	 // mDoctorInfo and mConsultInfo are fields, so a reply missing one of these
                	 // keys leaves the earlier value in place.
                	 mDoctorInfo = gson.fromJson(doctorJSON.toString(), DoctorInfo.class);
                 }
                 if (dataJSON != null && dataJSON.has("consult")) {
                	 JSONObject consultJSON = dataJSON.optJSONObject("consult");
                	 mConsultInfo = gson.fromJson(consultJSON.toString(), ConsultInfo.class);
                 }
             }
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// The chat opens only when both are set; the consultType extra is read from the parsed
		// ConsultInfo.
		if(mDoctorInfo != null && mConsultInfo != null){
			Intent intent = new Intent(getActivity(), ConsultSingleActivity.class);
			intent.putExtra("doctorInfo", mDoctorInfo);
			intent.putExtra("consultInfo", mConsultInfo);
			intent.putExtra("consultType",mConsultInfo.getConsultFrom());
			startActivityForResult(intent, REQUEST_CODE_CONSULTING);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("jsk_message".equals(action)) {
				// A message triggers a rebuild only when its trimmed user ID equals the signed-in
				// user; the rebuild re-reads the local database and makes no server request.
				ChatMessage chatMsg = (ChatMessage) intent.getSerializableExtra("message");
				if(chatMsg != null){
					String userId = chatMsg.getUserId();
					if (userId.trim().equals(getUserID())) {
						getConsultList();
					}
				}

			} else if("consult_over".equals(action)){
				// Nothing reloads here: the page resets to 1 and the flag is set, so the next
				// onResume or visibility change while visible reloads the list.
				isFirstRequest = true;
				mCurrentPage = 1;
			}
		}
	};


	@Override
	public void onRefresh() {
		// Load-more stays disabled until the reply reaches setRefreshState.
		refreshListView.setPullLoadEnable(false);
		refreshType = "refresh";
		mCurrentPage = 1;
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
		// Saves the formatted current time, which setRefreshState later passes to the list.
		RefreshTime.setRefreshTime(getContext(), format.format(new Date()));
		onLoad();        
	}

	@Override
	public void onLoadMore() {
		refreshListView.setPullRefreshEnable(false);
		refreshType = "loadMore";
		// Advances before requesting; handleMessage or setData undo this when the page fails or
		// comes back empty.
		mCurrentPage++;
		onLoad();
	}

	private void setRefreshState(){
		// Re-enables both gestures disabled by onRefresh or onLoadMore, then stops the matching
		// indicator.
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
		// The size check keeps an empty list from being indexed; otherwise the tapped row's unread
		// count is set to "0" after the chat screen returns.
		if(requestCode == REQUEST_CODE_CONSULTING && mList.size() > 0){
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
