/*
 * Shows the member's health-tip messages as a paged pull-to-refresh list, built on the same
 * "memberMsg" request as the system-message list but with a different "fields" filter. initData
 * sends page 1, handleMessage receives the reply and switches between the list and
 * EmptyContentView, and setData fills mList and builds or refreshes the adapter. Pull-down resets
 * to page 1 and pull-up loads the next page through shared pageNum and mList. Tapping a row marks
 * it read, notifies the host MessageActivity, and opens a detail screen by message type.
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
 * 消息 -提醒
 */
public class TipsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, EmptyContentView.EmptyViewClickListener {
    /**
     * handleMessage routes the list reply by this request code.
     */
    private static final int MSG_WHAT_MAIN_TIPS = 4301;//消息-健康小贴士
    /**
     * Request code for the mark-read call sent from setRemindIsRead.
     */
    private static final int COM_SET_ISREAD = 4010;//标记已读

    private PullToRefreshListView mPullToRefreshListView;
    private EmptyContentView emptyContentView;//返回数据为空的页面
    /**
     * The adapter holds this same instance, so it is only cleared and appended, never replaced.
     */
    private List<MessageInfo> mList = new ArrayList<MessageInfo>();
    private BaseAdapter<MessageInfo> mAdapter;
    private View emptyListView;
    private MessageInfo mMessageInfo = null;

    /**
     * Up to 20 rows per page; pageNum is raised by pull-up and set back to 1 by pull-down.
     */
    private int pageLimit = 20;
    private int pageNum = 1;

    private String outputFilelds = "MsgID|MsgTitle|MsgTitlePic|MsgContent|MsgTitlePic|MsgUrl|MsgCate|TS|IsRead|CreateDate|MsgType";
    /**
     * The category filter sent as "fields"; this value is what separates these rows from the
     * system-message list.
     */
    private String fields = "MsgCate|MB30";
    /**
     * Stays true until the first list reply; while true, each request first shows EmptyContentView
     * with type 1.
     */
    private boolean isFirstInit = true;


    @SuppressLint("InflateParams")
    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_msg_tips, container, false);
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
            // Built once on the first successful parse and bound directly to mList; later calls
            // just notify it of changes.
            mAdapter = new BaseAdapter<MessageInfo>(getActivity(), mList, R.layout.item_msg_tips) {
                @Override
                public void convert(ViewHolder holder, MessageInfo info) {
                    ImageView ivIsRead = (ImageView) holder.getView(R.id.iv_unread);
                    TextView tvContent = (TextView) holder.getView(R.id.msg_tv_title);
                    tvContent.setText(info.getMsgTitle());

                    // The dot hides only for "T"; every other value, including null, shows it, and
                    // setting both states stops recycled rows from carrying over visibility.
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
        // A null parse result keeps mList as it was and takes the empty-view branch.
        List<MessageInfo> mDatas = (List) StringUtil.getJSONObjFromString(json,
                new TypeToken<ArrayList<MessageInfo>>() {
                }.getType());
        if (mDatas != null) {
            // Page 1 replaces the list and later pages append: with pageNum 3, up to 20 rows go
            // after the 40 already shown.
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(mDatas);
            initAdapter();
        } else {
            // The fallback empty view is created and set on the list only on the first null parse.
            if (emptyListView == null) {
                emptyListView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_list_layout, null);
                ImageView img = (ImageView) emptyListView.findViewById(R.id.empty_iv_img);
                TextView content = (TextView) emptyListView.findViewById(R.id.empty_tv_content);
                img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.remind_empty));
                content.setText("您还没有健康小贴士记录");
                mPullToRefreshListView.setEmptyView(emptyListView);
            }
        }
    }

    /**
     * 请求数据
     */
    private void requestMsg() {
        // Offline, nothing is sent and EmptyContentView shows type 4; a pageNum already changed by
        // pull-up stays changed.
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
            // Newest first, so page 1 carries the most recent tips.
            reqMsg.put("sortKey", "CreateDate desc");
            request(handler, reqMsg, MSG_WHAT_MAIN_TIPS);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case COM_SET_ISREAD:
                if (msg.arg1 == 1) {
                }
                break;
            case MSG_WHAT_MAIN_TIPS:
                dismissProgressDialog();
                // Cleared on any list reply, so the first-load view is shown at most until the
                // first answer.
                isFirstInit = false;
                // Only status 200 in arg2 shows the list and parses a non-empty body; every other
                // status shows EmptyContentView with type 3.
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
        // Every message is still handed on to BaseFragment.
        return super.handleMessage(msg);
    }

    /**
     * 显示/隐藏空内容时显示的界面
     *
     * @param emptyType -1为不显示，非-1的值与EmptyContentView的常量值同步
     */
    private void showEmptyView(int emptyType) {
        // -1 is the only value that shows the list; other values hide it and are passed as-is to
        // switchContent.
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
        // Positions run one ahead of mList, so the first message (position 1) maps to index 0.
        mMessageInfo = mList.get(position - 1);
        // Hides the tapped row's dot immediately; setting IsRead to "T" keeps it hidden after
        // rebinding.
        v.findViewById(R.id.iv_unread).setVisibility(View.GONE);
        // The host broadcast and server call happen only for "F", so a row already read sends
        // nothing. The cast assumes the host is MessageActivity.
        if ("F".equals(mMessageInfo.getIsRead())) {
            mMessageInfo.setIsRead("T");
            ((MessageActivity) getActivity()).sendReadMessageBroad();
            setRemindIsRead(mMessageInfo.getMsgID());
        }
        // "MD15" goes to RemindDetailActivity_New and "MD10" to TextMessageActivity; other types
        // open nothing.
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
        // The reply comes back as COM_SET_ISREAD, which handleMessage accepts without changing the
        // list.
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
        // Empties the rows and notifies right away, so stale entries vanish before page 1 returns.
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
        // Because pageNum is no longer 1, setData appends the new page.
        pageNum++;
        requestMsg();
        onRefreshComplete();
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // The indicator closes one second after sending, independent of when the reply arrives.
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
