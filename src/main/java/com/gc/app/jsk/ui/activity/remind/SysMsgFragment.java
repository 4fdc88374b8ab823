/*
 * Shows the signed-in member's system messages as a paged pull-to-refresh list. initData sends the
 * first "memberMsg" request. The reply comes back through handleMessage, which switches between
 * the list and EmptyContentView and passes the JSON to setData; setData fills mList and builds or
 * refreshes the adapter. Pull-down and pull-up share pageNum and mList. Tapping a row marks it
 * read locally and on the server, notifies the host MessageActivity, and opens a detail screen
 * chosen by message type.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.MessageInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SysMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, EmptyContentView.EmptyViewClickListener {
    /**
     * Request code for the list reply; handleMessage matches msg.what against it to route the
     * response.
     */
    private static final int MSG_WHAT_MAIN_SYSMSG = 4301;//我的-系统消息
    /**
     * Request code for the mark-read call; handleMessage here has no case for it, so that reply
     * only reaches the superclass handler.
     */
    private static final int COM_SET_ISREAD = 4010;//标记已读

    private PullToRefreshListView mPullToRefreshListView;
    private EmptyContentView emptyContentView;//返回数据为空的页面
    /**
     * Shared with the adapter, so it is only cleared and appended in place, never reassigned.
     */
    private List<MessageInfo> mList = new ArrayList<MessageInfo>();
    private BaseAdapter<MessageInfo> mAdapter;
    private View emptyListView;
    private MessageInfo mMessageInfo = null;

    /**
     * Rows asked for per page; pageNum starts at 1, pull-up raises it and pull-down resets it.
     */
    private int pageLimit = 20;
    private int pageNum = 1;

    private String outputFilelds = "MsgID|MsgTitle|MsgTitlePic|MsgContent|MsgTitlePic|MsgCate|TS|IsRead|CreateDate|MsgType|MsgUrl";
    /**
     * Sent as "fields"; it is the only request value that differs from TipsFragment, so it decides
     * which messages land in this list.
     */
    private String fields = "MsgCate|MB10";
    /**
     * True until the first list reply arrives; while true, requestMsg shows EmptyContentView with
     * type 1 before sending.
     */
    private boolean isFirstInit = true;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_msg_sys_msg, container, false);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        PullToRefreshUtil.configure(mPullToRefreshListView, 4);
        emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
        return view;
    }

    @Override
    protected void initData() {
        requestMsg();
    }


    private void initAdapter() {
        if (mAdapter == null) {
            // Created once and bound to mList itself, so later calls only need
            // notifyDataSetChanged.
            mAdapter = new BaseAdapter<MessageInfo>(getActivity(), mList, R.layout.item_msg_sys_msg) {
                @Override
                public void convert(ViewHolder holder, MessageInfo info) {
                    TextView tvMsgTitle = (TextView) holder.getView(R.id.msg_tv_content);
                    tvMsgTitle.setText(info.getMsgTitle());
                    ImageView ivIsRead = (ImageView) holder.getView(R.id.iv_unread);
                    // Only the exact value "T" hides the unread dot; "F", null or any other value
                    // shows it, and both branches run so recycled rows never keep another row's
                    // state.
                    if ("T".equals(info.getIsRead())) {
                        ivIsRead.setVisibility(View.GONE);
                    } else {
                        ivIsRead.setVisibility(View.VISIBLE);
                    }
                    holder.setText(R.id.msg_tv_createdate, TimeTool.formatDisplayTime(info.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
                }
            };
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据
     */
    @SuppressLint("InflateParams")
    private void setData(String json) {
        // A null parse result leaves mList untouched and falls to the empty-view branch.
        List<MessageInfo> mDatas = (List) StringUtil.getJSONObjFromString(json,
                new TypeToken<ArrayList<MessageInfo>>() {
                }.getType());
        if (mDatas != null) {
            // Page 1 replaces the rows, and any later page appends them: after one pull-up,
            // pageNum is 2 and up to 20 more rows go below the first 20.
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(mDatas);
            initAdapter();
        } else {
            // The fallback empty view is inflated and attached only once, on the first reply that
            // parses to null.
            if (emptyListView == null) {
                emptyListView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_list_layout, null);
                ImageView img = (ImageView) emptyListView.findViewById(R.id.empty_iv_img);
                TextView content = (TextView) emptyListView.findViewById(R.id.empty_tv_content);
                img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.remind_empty));
                content.setText("您还没有系统消息记录");
                mPullToRefreshListView.setEmptyView(emptyListView);
            }
        }
    }

    /**
     * 请求数据
     */
    private void requestMsg() {
        // Without a network no request is sent and EmptyContentView shows type 4; pageNum keeps
        // whatever value the caller already set.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            showEmptyView(4);
        } else {
            if (isFirstInit) {
                showEmptyView(1);
            }
            RequestMessage reqMsg = new RequestMessage("memberMsg");
            reqMsg.setSubMsgType("myData");// 获取个人消息
            reqMsg.put("pageLimit", pageLimit);
            reqMsg.put("pageNum", pageNum);
            reqMsg.put("outputFields", outputFilelds);
            reqMsg.put("fields", fields);
            // Newest first, so page 1 holds the latest 20 messages.
            reqMsg.put("sortKey", "CreateDate desc");
            request(handler, reqMsg, MSG_WHAT_MAIN_SYSMSG);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_MAIN_SYSMSG:
                dismissProgressDialog();
                // Cleared on any reply, success or not, so later requests no longer switch to the
                // first-load view.
                isFirstInit = false;
                // Status 200 in arg2 counts as success: the list is shown and a non-empty body is
                // parsed. Any other status shows EmptyContentView with type 3.
                if (msg.arg2 == 200) {
                    showEmptyView(-1);
                    String json = msg.obj.toString();
                    if (!TextUtils.isEmpty(json)) {
                        setData(json);
                    }
                } else {
                    showEmptyView(3);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 显示/隐藏空内容时显示的界面
     *
     * @param emptyType -1为不显示，非-1的值与EmptyContentView的常量值同步
     */
    private void showEmptyView(int emptyType) {
        // -1 is the only value that shows the list; every other value hides it and goes unchanged
        // to EmptyContentView.switchContent.
        if (emptyType == -1) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            emptyContentView.setVisibility(View.GONE);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.VISIBLE);
            emptyContentView.switchContent(emptyType);
        }

    }


    /**
     * 点击条目标记已读并跳转详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The listener's position runs one ahead of mList, so tapping the first message (position
        // 1) reads index 0.
        mMessageInfo = mList.get(position - 1);
        // Hides the dot on the tapped row at once; setting IsRead to "T" below keeps it hidden
        // when the row is rebound.
        v.findViewById(R.id.iv_unread).setVisibility(View.GONE);
        // Only "F" rows notify the host and call the server, so tapping a read row again sends
        // nothing. The cast requires the host to be MessageActivity.
        if ("F".equals(mMessageInfo.getIsRead())) {
            mMessageInfo.setIsRead("T");
            ((MessageActivity) getActivity()).sendReadMessageBroad();
            setRemindIsRead(mMessageInfo.getMsgID());
        }
        // "MD15" opens RemindDetailActivity_New and "MD10" opens TextMessageActivity; any other
        // type is only marked read.
        if ("MD15".equals(mMessageInfo.getMsgType())) {//提醒类
            Intent intent = new Intent(getActivity(), RemindDetailActivity_New.class);//跳转 到提醒详情
            intent.putExtra("messageInfo", mMessageInfo);
            startActivity(intent);
        } else if ("MD10".equals(mMessageInfo.getMsgType())) {// 文本消息
            Intent intent = new Intent(getActivity(), TextMessageActivity.class);//跳转 到文本详情
            intent.putExtra("messageInfo", mMessageInfo);
            startActivity(intent);
        }


    }

    /**
     * 设置游览状态
     */
    private void setRemindIsRead(final String msgID) {
        // Sends the message ID with the current user ID; the reply returns as COM_SET_ISREAD.
        RequestMessage resMsg = new RequestMessage("myHRemindSet_v1");
        resMsg.setSubMsgType("isRead");
        resMsg.put("msgID", msgID);
        resMsg.put("userID", getUserID());
        request(handler, resMsg, COM_SET_ISREAD);
    }

    //--------------------------------------下拉刷新/上拉加载更多--------------------------------------------------------

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clears the rows and notifies at once, so old entries disappear before the new page 1
        // arrives.
        pageNum = 1;
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        requestMsg();
        onRefreshComplete();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // setData appends this page's rows because pageNum is no longer 1.
        pageNum++;
        requestMsg();
        onRefreshComplete();
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Closes the pull indicator one second after the request is sent, whether or not the reply
        // has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    protected void registerListener() {
        mPullToRefreshListView.setOnItemClickListener(this);
        emptyContentView.setOnEmptyClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty view sends the request again with the current pageNum.
            case R.id.btn_refresh_data://刷新数据
                requestMsg();
                break;
        }
    }

    @Override
    public void refreshData() {
        requestMsg();
    }

    @Override
    public void refreshNet() {
        NetWorkUtil.setNet(getActivity());
    }
}
