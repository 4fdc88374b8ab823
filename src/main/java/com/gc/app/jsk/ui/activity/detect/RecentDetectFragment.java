/*
 * Hosts two child fragments, a chart view and a list view of recent detections, in one frame, and
 * switches between them with a text button. The switch runs the first time this fragment becomes
 * visible to the user and after each tap on modeTV. Each child is created and added once, then
 * only hidden and shown. mode records which child the next switch shows, and the button text names
 * the other one.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.ui.fragment.BaseFragment;

/**
 *最近的检测记录
 */
@SuppressLint("CommitTransaction") 
public class RecentDetectFragment extends BaseFragment {
	private DetectionInfo detectionInfo;
	private TextView instrucTV, modeTV;
	private int mode = 1; // 1:下次切换显示图表模式 2: 下次切换显示列表模式
	/**
	 * Makes only the first visible-to-user call run the switch; later visibility changes do
	 * nothing.
	 */
	private boolean isFirstInit = true;   // 默认第一次显示在当前页
	private RecentDetectListMode listMode;   //列表模式Fragment
	private RecentDetectChartMode chartMode;  //图表模式Fragment
	
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_recent_detect, container, false);
		instrucTV = (TextView) view.findViewById(R.id.detect_tv_instruc);
		modeTV = (TextView) view.findViewById(R.id.detect_tv_model);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//初始化显示
		if (isVisibleToUser && isFirstInit) {
			// mode starts at 1, so the chart mode is shown first.
			switchMode();
			isFirstInit = false;
		}
	}

	@Override
	protected void initData() {
		//获取最近记录界面传过来的检测类型
		detectionInfo = (DetectionInfo) getActivity().getIntent().getSerializableExtra("DetectionInfo");
	}
	
	/**
	 * switch mode
	 * mode = 1 ,show chart mode
	 *   mode = 2 ,show list mode
	 */
	private void switchMode() {
		switch (mode) {
		case 1:
			int padding = 10;
			setTextMode("列表模式", padding);
			break;
		case 2:
			padding = 10;
			setTextMode("图表模式", padding);
			break;
		default:
			break;
		}
	}

	//设置标题文字
	private void setTextMode(String string, int padding) {
		android.graphics.drawable.Drawable drawable = null;
		// Both children are hidden before one is shown, so only one is visible after commit.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		hideFragments(transaction);   //隐藏所有Fragment
		Bundle bundle = new Bundle();
        // The DetectionInfo goes in under "key", while RecentDetectChartMode reads its type from
        // the activity's intent.
        bundle.putSerializable("key", detectionInfo);
		if (mode == 1) {
			drawable = getResources().getDrawable(R.drawable.detect_list_mode);
			instrucTV.setText("近10次检测记录");
			if (chartMode == null) {
				chartMode = new RecentDetectChartMode();
				transaction.add(R.id.detect_framelayout, chartMode);
				// Arguments are set before commit, so the new child has them when it is attached.
				chartMode.setArguments(bundle);
			} else {
				transaction.show(chartMode);
			}
			// The chart is now showing, so the next tap shows the list.
			mode = 2;
		} else if(mode == 2){
			drawable = getResources().getDrawable(R.drawable.detect_chart_mode);
			instrucTV.setText("");
			if (listMode == null) {
				listMode = new RecentDetectListMode();
				transaction.add(R.id.detect_framelayout, listMode);
				listMode.setArguments(bundle);
			} else {
				transaction.show(listMode);
			}
			mode = 1;
		}

		// drawable is always set here because mode only ever holds 1 or 2.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		modeTV.setCompoundDrawablePadding(padding);
		modeTV.setCompoundDrawables(drawable, null, null, null);
		modeTV.setText(string);
		transaction.commit();
	}
	
	/**
	 * register listener
	 */
	@Override
	protected void registerListener() {
		modeTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { //标题栏转换
		case R.id.detect_tv_model:   //标题转换
			switchMode();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏所有Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (listMode != null) {
			transaction.hide(listMode);
		}

		if (chartMode != null) {
			transaction.hide(chartMode);
		}
	}

}
