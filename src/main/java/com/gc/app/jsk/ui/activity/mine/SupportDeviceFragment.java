/*
 * Lists the supported devices for the device type chosen by the hosting MyDeviceActivity, showing
 * each device's name and code. The list comes from DeviceUtil rather than from a network request.
 * Pulling is disabled, no listeners are set and no messages are handled.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DeviceEntity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.DeviceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SupportDeviceFragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	private List<DeviceEntity> mList = new ArrayList<DeviceEntity>();

	private BaseAdapter<DeviceEntity> adapter;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragement_support_device,
				container, false);
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mine_lv_support_device);
		// Pull gestures are switched off, so the widget behaves as a plain scrolling list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);// 去掉滚动条
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		return rootView;
	}

	@Override
	protected void initData() {

		// The cast requires the host to be MyDeviceActivity; its mDeviceType is read once, when
		// initData runs, and the matching entries are appended to mList.
		mList.addAll(DeviceUtil
				.getDeviceListByType(((MyDeviceActivity) getActivity()).mDeviceType));

		adapter = new BaseAdapter<DeviceEntity>(getActivity(), mList,
				R.layout.item_support_device) {
			@Override
			public void convert(ViewHolder holder, DeviceEntity item) {
				// The brand field shows the device name and the version field shows its code.
				holder.setText(R.id.device_tv_brand, item.getName());
				holder.setText(R.id.device_tv_version, item.getCode());
			}
		};
		mListView.setAdapter(adapter);
	}

	@Override
	protected void registerListener() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No message codes are handled here; every message goes straight to the base class.
		switch (msg.what) {

		}
		return super.handleMessage(msg);
	}
}
