/*
 * Shows a read-only, paged history of the chat between the current user and one doctor. initData
 * reads the doctor and consult extras from the intent, sets the title, builds the adapter over
 * mList and asks for the first page; pulling down from the top of the list asks for the next page.
 * Each reply returns through handleMessage under MSG_WHAT_CONSULT_CHAT_HIS, is converted from
 * ParentChatMessage to ChatMessage, merged into mList, re-sorted by time and redrawn. pageNum is
 * the shared paging state: page 1 clears the list first, and the counter advances only when a page
 * brings rows.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.ChatMessageAdapter;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.ParentChatMessage;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ConsultSingleHisActivity extends BaseActivity {

	/**
	 * Request code handed to request() and matched in handleMessage to route the history reply to
	 * dealRequestHisChat.
	 */
	private static final int MSG_WHAT_CONSULT_CHAT_HIS = 1001;
	private PullToRefreshListView mPullToRefreshListView;
	private ChatMessageAdapter mAdapter;
	/**
	 * The adapter is built over this same list, which is changed in place and followed by
	 * notifyDataSetChanged, so it must not be replaced by a new list.
	 */
	private List<ChatMessage> mList = new ArrayList<ChatMessage>();
	
	private int pageLimit = 10;
	/**
	 * One-based page counter sent with each request; pageLimit is the page size sent alongside it.
	 */
	private int pageNum = 1;
	
	//医生信息
	private DoctorInfo mDoctorInfo;
	
	private ConsultInfo mConsultInfo;
	
	private String from = "";
	private String consultType = "";
	private TextView mTitle;
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_chat_single_his);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Pulling from the start is the only mode enabled, which is why onPullUpToRefresh is left
		// empty.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.getRefreshableView().setCacheColorHint(
				getResources().getColor(android.R.color.transparent));
		mPullToRefreshListView.getRefreshableView().setSelector(
				android.R.color.transparent);
		mPullToRefreshListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.color.transparent));
		
		mTitle = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mDoctorInfo = (DoctorInfo) intent.getSerializableExtra("doctorInfo");
		mConsultInfo = (ConsultInfo)intent.getSerializableExtra("consultInfo");
		from = intent.getStringExtra("from");
		
		// Both extras are needed; if either is missing, no request is sent, the title stays unset
		// and no adapter is attached.
		if(mDoctorInfo != null && mConsultInfo != null) {
			consultType = mConsultInfo.getConsultFrom();
			Log.i(TAG, mConsultInfo.toString());
			requestHisChat(mConsultInfo.getOrderNo());
			// With consult type "MFZX" and doctor type "DC10" a fixed title is shown; otherwise
			// the doctor's name is used.
			if ("MFZX".equals(consultType) && "DC10".equals(mDoctorInfo.getDoctorType())) {
				mTitle.setText("禾元医生助理");
			} else {
				mTitle.setText(mDoctorInfo.getDoctorName());
			}
			// The user's avatar URL is the image server base joined with the user's photo path.
			mAdapter = new ChatMessageAdapter(ConsultSingleHisActivity.this, mList, RequestURL.getImgServerURL() + getUserInfo().getPhoto(), mDoctorInfo, from, getUserInfo(),null);
			mAdapter.setConsultType(consultType);
			mPullToRefreshListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_CONSULT_CHAT_HIS:
			dismissProgressDialog();
			dealRequestHisChat(msg);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Guards against missing extras so that a pull on an empty screen does nothing.
				if(mConsultInfo != null) {
					requestHisChat(mConsultInfo.getOrderNo());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}
	
	/**
	 * 请求历史咨询记录信息
	 */
	private void requestHisChat(String orderNo) {
		// A null or empty order number skips the request and the progress dialog; the order number
		// itself is not sent, since the request names the conversation by doctor id and consult
		// type.
		if(!TextUtils.isEmpty(orderNo)) {
			showProgressDialog("正在加载");
			RequestMessage reqMsg = new RequestMessage("ofChatHistory");
			reqMsg.put("pageNum", pageNum);
			reqMsg.put("pageLimit", pageLimit);
			reqMsg.put("doctorId", mDoctorInfo.getDoctorID());
			reqMsg.put("consultFrom", consultType);
			reqMsg.setVersion(2);
			request(handler, reqMsg, MSG_WHAT_CONSULT_CHAT_HIS);
		}
	}
	
	/**
	 * 处理历史咨询记录请求结果
	 * 
	 * @param msg
	 */
	private void dealRequestHisChat(Message msg) {
		// arg1 of 1 marks a successful reply; any other value leaves the list untouched.
		if (msg.arg1 == 1) {
			List<ParentChatMessage> data = (List<ParentChatMessage>) StringUtil.getJSONObjFromString(msg.obj.toString(),new TypeToken<List<ParentChatMessage>>() {}.getType());
			if(pageNum == 1) {
				mList.clear();
			}
			// An empty or unparsable page leaves pageNum unchanged, so the next pull asks for the
			// same page again.
			if(data != null && data.size() != 0) {
				mList.addAll(getChatMessages(data));
				pageNum++;
				// Times are compared as formatted strings with String.compareTo, so the merged
				// pages are ordered by that text and not by a numeric value.
				Collections.sort(mList, new Comparator<ChatMessage>() {
					@Override
					public int compare(ChatMessage lhs, ChatMessage rhs) {
						return lhs.getTime().compareTo(rhs.getTime());
					}
				});
				mAdapter.notifyDataSetChanged();
			}
		}
		// Runs on every outcome so the pull-to-refresh indicator always stops.
		mPullToRefreshListView.onRefreshComplete();
	}
	
	private List<ChatMessage> getChatMessages(List<ParentChatMessage> paMessages) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		
		String doctorUserID = String.valueOf(mDoctorInfo.getDoctorUserId());
		
		for (ParentChatMessage paMessage : paMessages) {
			// Messages whose body is exactly "join" are dropped from the history.
			if("join".equals(paMessage.getMessageBody())) {
				continue;
			}
			ChatMessage chMessage = new ChatMessage();
			chMessage.setContent(paMessage.getMessageBody());
			chMessage.setDoctorUserId(doctorUserID);
			chMessage.setMsgType(paMessage.getProp01());
			chMessage.setOrderNo(paMessage.getProp02());
			chMessage.setUserFrom(paMessage.getUserFrom());
			chMessage.setUploadState(1);
			chMessage.setSendState(1);
			long ts;
			try {
				// prop03 becomes the timestamp; any failure to parse it, including a null value,
				// yields 0.
				ts = Long.parseLong(paMessage.getProp03());
			} catch (Exception e) {
				e.printStackTrace();
				ts = 0;
			}
			chMessage.setTs(ts);
			int second;
			try {
				// prop04 becomes the duration in seconds, falling back to 0 when it is not an
				// integer.
				second = Integer.parseInt(paMessage.getProp04());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				second = 0;
			}
			chMessage.setSecond(second);
			long time;
			try {
				// The creation date is read as epoch milliseconds; if it cannot be parsed the
				// current time is used, so that message sorts as the newest.
				time = Long.parseLong(paMessage.getCreationDate());
				
			} catch (NumberFormatException e) {
				time = new Date().getTime();
			}
			chMessage.setTime(TimeTool.getDateTimeString(new Date(time)));
			// Type 1 marks messages the current user sent and type 0 all others, found by
			// comparing the user id with the sender address up to its '@'.
			if (getUserID().equals(getUserIDByEmail(paMessage.getUserFrom()))) {
				chMessage.setType(1);
			} else {
				chMessage.setType(0);
			}
			list.add(chMessage);
		}
		return list;
	}
	/**
	 * Returns the text before the last '@', for example "42@a@b" gives "42@a"; a value with no '@'
	 * is returned unchanged.
	 */
	private String getUserIDByEmail(String mail) {
		return mail.indexOf("@") != -1 ? mail.substring(0, mail.lastIndexOf("@"))
				: mail;
	}
}
