/*
 * Fragment listing the devices of one type, given by the "kinds" argument, with a checkbox marking
 * the device chosen for that type. The choice is stored in SharedPreferences under a key built
 * from DETECT_TYPE, the type and the user id. initData loads it into mCheckCode and each row tap
 * rewrites it. The adapter's convert checks a row when its code equals mCheckCode.
 */
package com.gc.app.jsk.ui.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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

public class DeviceFragment extends BaseFragment {

	private List<DeviceEntity> mList = new ArrayList<DeviceEntity>();
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter<DeviceEntity> mAdapter;
	/**
	 * mDeviceType is the "kinds" argument; mCheckCode is the selected device code, or null when
	 * none was saved.
	 */
	private String mDeviceType, mCheckCode;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.archive_lv_list);
		// Pull-to-refresh is turned off, so the widget works only as a plain list here.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		View head = inflater
				.inflate(R.layout.head_my_device, null);
		// The header hides its first line, blanks the third column title and enlarges the other
		// two titles to 16.
		head.findViewById(R.id.tv_my_device_head).setVisibility(View.GONE);
		TextView tvUseTitle = (TextView) head
				.findViewById(R.id.tv_my_device_title3);
		TextView tvModelTitle = (TextView) head
				.findViewById(R.id.tv_my_device_title2);
		TextView tvBrandTitle = (TextView) head
				.findViewById(R.id.tv_my_device_title1);
		tvUseTitle.setText("");
		tvModelTitle.setTextSize(16);
		tvBrandTitle.setTextSize(16);
		mListView.addHeaderView(head);
		return view;
	}

	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check_flag);
				// Rows without a visible checkbox are ignored.
				if (check != null && check.getVisibility() == View.VISIBLE) {
					// two header views precede the data rows
					DeviceEntity entity = mList.get(position - 2);
					int length = mListView.getChildCount();
					// Only rows currently attached to the list are cleared here. Rows scrolled off
					// are redrawn by convert from mCheckCode, which is why mCheckCode is updated
					// below.
					for (int i = 0; i < length; i++) {
						View child = mListView.getChildAt(i);
						CheckBox subCheck = (CheckBox) child
								.findViewById(R.id.check_flag);
						if(subCheck != null)
							subCheck.setChecked(false);
					}

					// The tapped row is among the children just cleared, so this toggle always
					// leaves it checked and a tap never unselects.
					check.setChecked(!check.isChecked());
					
					// Saved per type and per user; for example, type BP gives a key ending in
					// "_BP_" plus the user id, so each device type keeps its own choice.
					SharedPreferencesUtil.getInstance(getActivity())
					.putString(
							SharedPreferencesUtil.DETECT_TYPE + "_"
									+ mDeviceType + "_" + getUserID(),
							entity.getCode());
					mCheckCode = entity.getCode();
				}

			}
		});
	}

	@Override
	protected void initData() {
		mDeviceType = getArguments().getString("kinds");
		// This is read once here and updated on each click. convert compares rows against it.
		mCheckCode = SharedPreferencesUtil.getInstance(getActivity())
				.getString(
						SharedPreferencesUtil.DETECT_TYPE + "_" + mDeviceType
								+ "_" + getUserID());
		mList.clear();
		mList.addAll(DeviceUtil.getDeviceListByType(mDeviceType));
		mAdapter = new BaseAdapter<DeviceEntity>(getActivity(), mList,
				R.layout.item_my_device) {

			@Override
			public void convert(ViewHolder holder, DeviceEntity item) {
				holder.setText(R.id.device_tv_brand, item.getName());
				holder.setText(R.id.device_tv_version, item.getCode());
				CheckBox checkBox = (CheckBox) holder.getView(R.id.check_flag);
				// Set in both branches so a row never keeps a checkbox state left from an earlier
				// item; a match needs a non-null mCheckCode equal to the item code.
				if (mCheckCode != null && mCheckCode.equals(item.getCode())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
		};
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View view) {
	}
}
