/*
 * Shows the user's saved items as a paged, pull-to-refresh list whose rows can be swiped to reveal
 * one action button. The first list request is sent only when the fragment first becomes visible;
 * pulling down resets to page 1, pulling up moves to the next page, and both go through onLoad to
 * requestCollectList. Replies arrive in handleMessage, which always ends the progress dialog and
 * the pull indicator before passing a successful list reply to dealRequestCollectList. refreshType
 * records which gesture started the request so setRefreshState stops the matching indicator, and
 * each gesture disables the other until the reply arrives.
 */
package com.gc.app.jsk.ui.activity.mine;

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
import com.gc.app.jsk.adapter.MyCollectPublishAdapter;
import com.gc.app.jsk.entity.ConsultingInfo;
import com.gc.app.jsk.entity.Record;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.RefreshTime;
import com.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCollectPublishFrag extends BaseFragment implements
        PullToRefreshSwipeMenuListView.IXListViewListener{
    
    private static final int MSG_WHAT_COLLECT_LIST = 1122;
    private static final int MSG_WHAT_COLLECT_DELETE = 1133;
    private PullToRefreshSwipeMenuListView refreshListView;
    private MyCollectPublishAdapter myCollectPublishAdapter;
    /**
     * Empty until the first gesture, so the reply to the initial request takes the stopLoadMore
     * branch in setRefreshState.
     */
    private String refreshType = "";
    /**
     * One-based page number sent as currentPage; reset to 1 by onRefresh and incremented by
     * onLoadMore.
     */
    private int mCurrentPage = 1;
    /**
     * Rows per page, sent as pageLimit.
     */
    private int mPageCount = 10;

    /**
     * 记录当前是否是第一次请求列表
     */
    private boolean isFirstRequest = true;
    
    /**
     * Row chosen from the swipe menu; -1 until a menu item has been clicked.
     */
    private int currentPosition = -1;
    
    /**
     * Its size decides whether the empty-list view is installed; it is cleared only when a
     * non-empty first page arrives.
     */
    private ArrayList<ConsultingInfo> dataList = new ArrayList<ConsultingInfo>();

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initData and registerListener both dereference refreshListView, so it has to be assigned
        // from this layout first.
        View view = inflater.inflate(R.layout.fragment_my_collect, container, false);
        refreshListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_collect_mine);
        return view;
    }

    @Override
    protected void initData() {
        myCollectPublishAdapter = new MyCollectPublishAdapter(getActivity());
        refreshListView.setAdapter(myCollectPublishAdapter);
    }

    @Override
    protected void registerListener() {
        // Both gestures start enabled; onRefresh and onLoadMore each disable the other one while
        // their request is pending.
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setPullLoadEnable(true);

        refreshListView.setXListViewListener(this);
        
        refreshListView.setMenuCreator(new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                // The creator adds exactly one item, so index 0 in the menu click listener always
                // refers to it.
                SwipeMenuItem openItem = new SwipeMenuItem(
                                getContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                                0xC9, 0xCE)));
                // Ninety dp converted to pixels so the button keeps the same physical width on
                // every screen density.
                openItem.setWidth(dip2px(getActivity(), 90));
                openItem.setTitle("取消收藏");
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        });
        
        refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        refreshListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:

                    // Stored before the call so requestCancelCollect can find which row was
                    // swiped.
                    currentPosition = position;
                    requestCancelCollect();
                    break;
                default:
                    break;
                }
            }
        });
        // set SwipeListener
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            }
        });
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is cleared only after requestCollectList returns, because that method reads it
        // to decide whether to show the progress dialog.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(isFirstRequest){
                requestCollectList();
                isFirstRequest = false;
            }
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every message, including ones passed on to the superclass, so no dialog or pull
        // indicator is left running.
        dismissProgressDialog();
        setRefreshState();
        switch (msg.what) {
            case MSG_WHAT_COLLECT_LIST:
                // Only arg1 equal to 1 is treated as success; any other value leaves the list
                // untouched.
                if (msg.arg1 == 1) {
                    dealRequestCollectList(msg.obj.toString());
                }
                break;
            case MSG_WHAT_COLLECT_DELETE:
                break;
            default:
                return super.handleMessage(msg);
        }
        return false;
    }
    
    


    /**
     * 获取收藏列表
     */
    private void requestCollectList() {
        // Only the initial load shows a dialog; later loads rely on the pull indicator already on
        // screen.
        if (isFirstRequest)
            showProgressDialog("");

        // 请求参数
        RequestMessage req = new RequestMessage("");
        // 发送get请求
        req.setSubMsgType("get");
        // After two pull-up loads this sends currentPage 3 with pageLimit 10.
        req.put("currentPage", Integer.valueOf(mCurrentPage));// 页数
        req.put("pageLimit", Integer.valueOf(mPageCount));
        // 按已完成(COMP)状态查询
        req.put("orderStatus", "COMP");
        req.setVersion(3);
        // Asks for the newest records first by sorting on CreateDate descending.
        req.put("sortKey", "CreateDate desc");
        request(handler, req, MSG_WHAT_COLLECT_LIST);
    }

    /**
     * 解析收藏列表
     */
    private void dealRequestCollectList(String json) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so neither case
        // changes the list or installs the empty view.
        if (!TextUtils.isEmpty(json)) {
            List<Record> list = (List<Record>) StringUtil.getJSONObjFromString(json, new TypeToken<List<Record>>() {
                    }.getType());

            // Clearing requires both page 1 and a non-empty reply, so a refresh that returns
            // nothing keeps the rows already held.
            if (list != null && list.size() > 0) {
                if (mCurrentPage == 1)
                    dataList.clear();
            }

            // Checked after any clear, so the empty view appears whenever dataList holds nothing
            // at this point.
            if (dataList.size() == 0) {
                PullToRefreshUtil.setEmptyListView(getActivity(), refreshListView, R.drawable.category_list_empty, "没有任何收藏，去其他界面逛逛吧~");
            }
        }
    }
    
    private void requestCancelCollect(){
    }

    @Override
    public void onRefresh() {
        refreshListView.setPullLoadEnable(false);
        refreshType = "refresh";
        mCurrentPage = 1;
        // Stores the time as month-day hour:minute; setRefreshState reads it back to label the
        // pull header once the reply arrives.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                Locale.getDefault());
        RefreshTime.setRefreshTime(this.getContext(), df.format(new Date()));
        onLoad();
    }

    @Override
    public void onLoadMore() {
        refreshListView.setPullRefreshEnable(false);
        refreshType = "loadMore";
        // The page is advanced before the request is sent, so the request carries the new page
        // number.
        mCurrentPage++;
        onLoad();
    }

    private void setRefreshState() {
        // Re-enables whichever gesture onRefresh or onLoadMore switched off.
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        // refreshType keeps its value until the next gesture, so every later reply takes the same
        // branch.
        if ("refresh".equals(refreshType)) {
            refreshListView.setRefreshTime(RefreshTime
                    .getRefreshTime(getActivity()));
            refreshListView.stopRefresh();
        } else {
            refreshListView.stopLoadMore();
        }
    }

    private void onLoad() {
        requestCollectList();
    }
}
