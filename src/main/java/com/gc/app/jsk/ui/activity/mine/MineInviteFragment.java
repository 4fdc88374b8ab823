/*
 * Shows the user's invitation records as a paged pull-to-refresh list, with a header showing the
 * total award passed in through the fragment arguments. initData sends the first request, and each
 * pull changes pageNum and calls requestData. The reply comes back to handleMessage, and setData
 * parses it into the shared mList. Page 1 replaces the rows and later pages append to them.
 * initAdapter creates the adapter when the first data arrives and afterwards only notifies it. The
 * pull indicator is closed after a fixed delay, not when the reply arrives.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InvitationRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MineInviteFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * The what code that is passed to request and matched in handleMessage to recognise the
     * invitation-list reply.
     */
    private static final int MSG_MINE_WHAT_INVITE = 0;
    /**
     * Backing list shared with the adapter; setData changes it in place, so the adapter only needs
     * notifyDataSetChanged to show new rows.
     */
    private List<InvitationRecord> mList = new ArrayList<InvitationRecord>();
    private BaseAdapter<InvitationRecord> mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * pageNum starts at 1, is reset to 1 on pull-down and goes up by one on pull-up; each request
     * asks for pageLimit rows.
     */
    private int pageLimit = 20, pageNum = 1;
    /**
     * Pipe-separated field names sent as outputFields; they cover the record values the row
     * adapter displays.
     */
    private String outputFilelds = "InvitedUserID|InvitedUserName|CreateDate|AwardFee";
    private String sortKey = "CreateDate desc";
    /**
     * Column header texts, set in order on tv1 to tv4, the same view ids the row layout fills per
     * record.
     */
    private String[] mMineInvite = new String[]{"好友", "进度", "时间", "我的奖励"};
    private TextView mTvAmount;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragement_mine_invite_my, container, false);
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pullToRefreshListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        PullToRefreshUtil.configure(mPullToRefreshListView, 4);
        TextView mTv1 = (TextView) mRootView.findViewById(R.id.tv1_invite);
        TextView mTv2 = (TextView) mRootView.findViewById(R.id.tv2_invite);
        TextView mTv3 = (TextView) mRootView.findViewById(R.id.tv3_invite);
        TextView mTv4 = (TextView) mRootView.findViewById(R.id.tv4_invite);

        mTv1.setText(mMineInvite[0]);
        mTv2.setText(mMineInvite[1]);
        mTv3.setText(mMineInvite[2]);
        mTv4.setText(mMineInvite[3]);

        mTvAmount = (TextView) mRootView.findViewById(R.id.mine_tv_total_amount);
        // getArguments must be non-null and the value must parse as a decimal; a missing key falls
        // back to "0".
        String mAwardSum = getArguments().getString("mAwardSum");
        if (mAwardSum == null) {
            mAwardSum = "0";
        }
        BigDecimal mBigDecimal = new BigDecimal(mAwardSum);
        mBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        // intValue drops any fractional part, so an award sum of "12.8" is shown as 12.
        mTvAmount.setText("你已累计获得奖励：" + mBigDecimal.intValue() + "元红包");

        return mRootView;
    }

    @Override
    protected void initData() {
        requestData();
    }

    @Override
    protected void registerListener() {


    }

    /**
     * No adapter is attached until the first parsed reply, because this is only called from
     * setData; the first call builds the adapter over mList and any later call just refreshes it.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new BaseAdapter<InvitationRecord>(getActivity(), mList, R.layout.item_mine_invite_my) {

                @Override
                public void convert(ViewHolder holder, InvitationRecord item) {
                    holder.setText(R.id.tv1_invite, item.getInvitedUserName());
                    // The progress column shows the same fixed text for every record.
                    holder.setText(R.id.tv2_invite, "注册成功");
                    holder.setText(R.id.tv3_invite, item.getCreateDate());
                    holder.setText(R.id.tv4_invite, item.getAwardFee());
                }
            };
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void requestData() {
        RequestMessage reqMsg = new RequestMessage("inviteListMy");
        reqMsg.put("pageLimit", pageLimit);
        reqMsg.put("pageNum", pageNum);
        reqMsg.put("outputFields", outputFilelds);
        reqMsg.put("sortKey", sortKey);
        // The reply is delivered through handler to handleMessage, tagged with
        // MSG_MINE_WHAT_INVITE.
        request(handler, reqMsg, MSG_MINE_WHAT_INVITE);
    }

    private void setData(String jsonStr) {
        List<InvitationRecord> list = (List<InvitationRecord>) StringUtil.getJSONObjFromString(jsonStr,
                new TypeToken<ArrayList<InvitationRecord>>() {
                }.getType());
        // A null parse result leaves mList and the adapter untouched, so the previous rows stay on
        // screen.
        if (list != null) {
            // With pages 1 to 3 loaded (60 rows), a pull-down resets pageNum to 1, and the reply
            // clears all 60 rows before adding the new 20.
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(list);
            initAdapter();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MINE_WHAT_INVITE:
                // The progress dialog is dismissed for every invitation reply; only a status of
                // 200 in arg2 with a non-empty body is parsed.
                dismissProgressDialog();
                if (msg.arg2 == 200) {
                    String resultStr = msg.obj.toString();
                    if (!StringUtil.isEmpty(resultStr)) {
                        setData(resultStr);
                    }
                }
                break;
        }
        // The message is still passed to the base class after it is handled here.
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNum = 1;
        requestData();
        onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageNum is raised before the request is sent, whatever the reply turns out to be.
        pageNum++;
        requestData();
        onRefreshComplete();
    }

    /**
     * Stops the list's refresh animation one second after the pull, independently of whether the
     * reply has arrived.
     */
    private void onRefreshComplete() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }
}
