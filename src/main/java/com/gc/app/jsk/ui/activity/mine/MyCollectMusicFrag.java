/*
 * Shows the music page of the user's collections as a pull-to-refresh list whose rows swipe open a
 * single cancel-collect action. The first request is sent the first time the page becomes visible.
 * Later requests come from pull-down, which resets to page 1, and pull-up, which moves to the next
 * page; both go through onLoad to requestCollectList. Replies reach handleMessage, which first
 * re-enables both pull directions and stops the indicator named by refreshType, then parses a
 * successful list reply. If dataList has no rows afterwards, an empty-list placeholder is shown.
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
import com.gc.app.jsk.adapter.MyCollectMusicAdapter;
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

/**
 * 我的收藏界面下的音乐页面
 *
 */
public class MyCollectMusicFrag extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

	/**
	 * What codes that tag the list reply and the delete reply in handleMessage.
	 */
	private static final int MSG_WHAT_COLLECT_LIST = 1122;
	private static final int MSG_WHAT_COLLECT_DELETE = 1133;
	private PullToRefreshSwipeMenuListView refreshListView;
	private MyCollectMusicAdapter myCollectMusicAdapter;
	/**
	 * Set to "refresh" or "loadMore" by the pull listeners and read by setRefreshState; it stays
	 * empty until the first pull, so the first reply takes the stopLoadMore branch.
	 */
	private String refreshType = "";// 刷新类型
	private int mCurrentPage = 1;
	private int mPageCount = 10;
	/**
	 * True until the page is first shown; it gates the single automatic request and the progress
	 * dialog that comes with it.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Row index whose swipe menu was tapped, or -1 before any tap.
	 */
	private int currentPosition = -1;
	private ArrayList<ConsultingInfo> dataList = new ArrayList<ConsultingInfo>();

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_my_collect, container, false);
		refreshListView = (PullToRefreshSwipeMenuListView) mRootView.findViewById(R.id.lv_collect_mine);
		return mRootView;
	}

	@Override
	protected void initData() {
		myCollectMusicAdapter = new MyCollectMusicAdapter(getActivity());
		refreshListView.setAdapter(myCollectMusicAdapter);
	}

	@Override
	protected void registerListener() {

		refreshListView.setPullRefreshEnable(true);
		refreshListView.setPullLoadEnable(true);
		refreshListView.setXListViewListener(this);
		refreshListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// The menu item is 90 dp wide, converted to pixels for the current screen density.
				openItem.setWidth(dip2px(getActivity(), 90));
				openItem.setTitle("取消收藏");
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		});

		refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		refreshListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the menu creator adds.
				switch (index) {
				case 0:
					currentPosition = position;
					requestCancelCollect();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called on every visibility change from the pager. The flag is cleared only after the
		// request, so the first load still sees it as true and shows the progress dialog.
		if (isVisibleToUser) {
			if (isFirstRequest) {
				requestCollectList();
				isFirstRequest = false;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// These two steps run for every message, including unknown codes, before the switch.
		dismissProgressDialog();
		setRefreshState();
		switch (msg.what) {
		case MSG_WHAT_COLLECT_LIST:
			// Only a reply with arg1 equal to 1 is parsed.
			if (msg.arg1 == 1) {
				dealRequestCollectList(msg.obj.toString());
			}
			break;
		case MSG_WHAT_COLLECT_DELETE:
			if (msg.arg1 == 1) {

			}
			break;

		default:
			// Unknown codes are passed to the base class; the codes handled here return false.
			return super.handleMessage(msg);
		}
		return false;
	}

	private void requestCollectList() {
		if (isFirstRequest) {
			showProgressDialog("");
		}
		RequestMessage req = new RequestMessage("");
		req.setSubMsgType("get");
		// After two pull-ups mCurrentPage is 3, so this asks for the third page of 10 rows.
		req.put("currentPage", mCurrentPage);
		req.put("pageLimit", mPageCount);
		req.put("orderStatus", "COMP");
		req.setVersion(3);
		req.put("sortKey", "CreateDate desc");
		request(handler, req, MSG_WHAT_COLLECT_LIST);
	}

	private void dealRequestCollectList(String json) {

		if (!TextUtils.isEmpty(json)) {
			List<Record> list = (List<Record>) StringUtil.getJSONObjFromString(json, new TypeToken<List<Record>>() {
			}.getType());

			// Rows are cleared only when page 1 returns a non-empty list, so an empty page-1 reply
			// keeps the earlier rows.
			if (list != null && list.size() > 0) {
				if (mCurrentPage == 1) {
					dataList.clear();
				}
			}
			// The placeholder is set only when the body is non-empty and dataList has no rows
			// after parsing.
			if (dataList.size() == 0) {
				PullToRefreshUtil.setEmptyListView(getActivity(), refreshListView,
						R.drawable.category_list_empty, "没有任何收藏，去其他界面逛逛吧~");
			}
		}
	}

	private void requestCancelCollect() {
	}

	/**
	 * Turns off load-more while a refresh runs; setRefreshState turns both directions back on when
	 * the next reply arrives.
	 */
	@Override
	public void onRefresh() {
		// 刷新监听。
		refreshListView.setPullLoadEnable(false);
		refreshType = "refresh";
		mCurrentPage = 1;

		// The refresh time is saved as month-day and hour-minute text in the device locale and
		// read back in setRefreshState.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

		RefreshTime.setRefreshTime(getContext(), df.format(new Date()));
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Turns off pull-down while a page load runs, mirroring onRefresh.
		refreshListView.setPullRefreshEnable(false);
		refreshType = "loadMore";
		mCurrentPage++;
		onLoad();
	}

	/**
	 * Re-enables both pull directions and then stops only the indicator that matches refreshType;
	 * any value other than "refresh" stops load-more.
	 */
	private void setRefreshState() {
		refreshListView.setPullLoadEnable(true);
		refreshListView.setPullRefreshEnable(true);

		if ("refresh".equals(refreshType)) {
			refreshListView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
			refreshListView.stopRefresh();
		} else {
			refreshListView.stopLoadMore();
		}
	}

	/**
	 * 重新请求收藏列表。
	 */
	private void onLoad() {
		requestCollectList();
	}

}
