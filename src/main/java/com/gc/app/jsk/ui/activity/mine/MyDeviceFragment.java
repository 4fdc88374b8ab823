/*
 * Lists the devices known for the host activity's type code and lets the user mark one as theirs.
 * initData reads the type from MyDeviceActivity, loads the code saved for that type and the
 * current user from SharedPreferences, and binds DeviceUtil's list, checking the row whose code
 * equals mCheckCode. A row click unchecks the visible rows, checks the clicked one and writes its
 * code back under the same key, so mCheckCode and the stored value stay equal.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DeviceEntity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.DeviceUtil;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private List<DeviceEntity> mList = new ArrayList<DeviceEntity>();
	private BaseAdapter<DeviceEntity> adapter;
	private String mDeviceType;
	private String mCheckCode;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_my_device, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mine_lv_my_device);

		// 禁止下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullToRefreshListView.getRefreshableView();
		// 去掉ListView滚动过程中的上下滚动条
		mListView.setVerticalScrollBarEnabled(false);
		// 去掉上下两条默认分割条效果
		mListView.setHeaderDividersEnabled(false);
		// The header and footer rows shift ListView positions, which is why the click handler
		// offsets the position before indexing mList.
		View head = inflater.inflate(R.layout.head_my_device, null);
		View foot = inflater.inflate(R.layout.foot_my_device, null);
		mListView.addHeaderView(head);
		mListView.addFooterView(foot);
		return view;
	}

	@Override
	protected void initData() {
		// The cast means this fragment works only inside MyDeviceActivity, which sets mDeviceType
		// before it creates this fragment.
		mDeviceType = ((MyDeviceActivity) getActivity()).mDeviceType;
		// The key is DETECT_TYPE, the type code and the user ID joined by underscores; when
		// nothing is saved, mCheckCode is null and no row is checked.
		mCheckCode = SharedPreferencesUtil
				.getInstance(getActivity())
				.getString(SharedPreferencesUtil.DETECT_TYPE + "_" + mDeviceType + "_" + getUserID());
		mList.addAll(DeviceUtil.getDeviceListByType(mDeviceType));
		adapter = new BaseAdapter<DeviceEntity>(getActivity(), mList, R.layout.item_my_device) {

			@Override
			public void convert(ViewHolder holder, DeviceEntity item) {
				holder.setText(R.id.device_tv_brand, item.getName());
				holder.setText(R.id.device_tv_version, item.getCode());
				CheckBox checkBox = (CheckBox) holder.getView(R.id.check_flag);
				// The else branch clears the box explicitly, so a row's checked state depends only
				// on mCheckCode and not on what it showed before.
				if (mCheckCode != null && mCheckCode.equals(item.getCode())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
		};
		mListView.setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check_flag);
				// Clicks on rows that have no visible check_flag box are ignored.
				if (check != null && check.getVisibility() == View.VISIBLE) {
					// Positions count the header rows, so position 2 maps to mList index 0.
					DeviceEntity entity = mList.get(position - 2);
					int length = mListView.getChildCount();
					// Only rows currently on screen are children of the ListView, so this loop
					// clears just those.
					for (int i = 0; i < length; i++) {
						View childView = mListView.getChildAt(i);
						CheckBox itemCheck = (CheckBox) childView.findViewById(R.id.check_flag);
						if (itemCheck != null) {
							itemCheck.setChecked(false);
						}
					}
					// The loop has just unchecked this box, so this toggle always leaves the
					// clicked row checked.
					check.setChecked(check.isChecked() ? false : true);
					// The key matches the one read in initData. mCheckCode is updated here, so
					// rows rebound later by convert show the new choice.
					mCheckCode = entity.getCode();
					SharedPreferencesUtil
							.getInstance(getActivity())
							.putString(
									SharedPreferencesUtil.DETECT_TYPE + "_" + mDeviceType + "_" + getUserID(),
									entity.getCode());
				}

			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefreshComplete();
	}

	private void onRefreshComplete() {
		// Closes the refresh indicator one second after a pull, using the fragment's handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}
}
