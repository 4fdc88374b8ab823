/*
 * Lists each detection type from BaseDataUtil as a row showing an icon, the type's description and
 * the description of its first detection item, and opens DayReportActivity for the tapped type.
 * initData fills the list and runs again when a tab-switch broadcast names the record tab, so the
 * list is rebuilt from current data. The receiver is registered in initComponent and unregistered
 * in onDestroy. The title bar's right button opens MyTargetActivity.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.DetectionItem;
import com.gc.app.jsk.entity.DetectionType;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.mine.MyTargetActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.BaseDataUtil;
import com.gc.app.jsk.util.TransationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录界面
 */
public class RecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView mTvTitle;   //标题
	private Button mBtnSetGoal;      //设置目标
	private ListView mListView;
	private BaseAdapter<DetectionType> mAdapter;
	private ArrayList<DetectionType> detectionTypes = new ArrayList<DetectionType>();
	/**
	 * Icon resource per device type code, filled in initData for six types.
	 */
	private Map<String,Integer> icons = new HashMap<String,Integer>();;
	
	/**
	 * 得到用户最新检测记录
	 * get detectionLatestData
	 */
	public void detectionLatestData()
	{
		UserInfo userInfo = getUserInfo();
		if(userInfo != null){
			// With no user it shows no dialog and sends nothing; the request goes out with what
			// code 0.
			showProgressDialog("正在加载");
			RequestMessage reqMsg = new RequestMessage("detectionLatestData");
			request(handler, reqMsg, 0);
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_record);
		
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.record_listview);
		mBtnSetGoal = (Button) findViewById(R.id.btn_right);
		RegisterRecievers();
	}

	@Override
	protected void initData() {
		mTvTitle.setText("记录");
		mBtnSetGoal.setVisibility(View.VISIBLE);
		mBtnSetGoal.setText("设置目标");
		//设置检测类型图标
		icons.put("BG", R.drawable.sign_head_bg);
		icons.put("BP", R.drawable.sign_head_bp);
		icons.put("BF", R.drawable.sign_head_bf);
		icons.put("BA", R.drawable.sign_head_ba);
		icons.put("HW", R.drawable.sign_head_hw);
		icons.put("ECG", R.drawable.sign_head_ecg);
		
		//重新进入时避免重复添加
		detectionTypes.clear();
		detectionTypes.addAll(BaseDataUtil.getInstance().getDetectionTypes());
		//设置adapter
		mAdapter = new BaseAdapter<DetectionType>(this, detectionTypes, R.layout.item_record_main){
			@Override
			public void convert(ViewHolder holder, DetectionType detectionType) {
				//得到检测类型为detectionType.getDeviceType() 的数据项
				ArrayList<DetectionItem> detectionItems = BaseDataUtil.getInstance().getDetectionItems(detectionType.getDeviceType());
				DetectionItem item = null;
				if(detectionItems != null && !detectionItems.isEmpty())
				{
					item = detectionItems.get(0);
				}
				// A type with no detection items gets an empty item, so its row's content text is
				// blank.
				if(item == null)
				{
					item = new DetectionItem("", "");
				}
				// icons.get returns null for a device type outside the six keys, and unboxing that
				// throws, so every type from BaseDataUtil must be one of them.
				holder.setImageResource(R.id.item_icon, icons.get(detectionType.getDeviceType()));
				holder.setText(R.id.item_title, detectionType.getDescription());   //设置标题
				holder.setText(R.id.item_content, item.getDescription());            //设置检测项
			}
			
		};
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 注册监听
	 */
	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * item click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long row) {
		Intent intent = new Intent(this, DayReportActivity.class);
		DetectionType detectionType = detectionTypes.get(position);
		// Tapping a row whose type has a null or empty description does nothing.
		if(detectionType.getDescription() == null || detectionType.getDescription().length() <= 0){
			return;
		}
		DetectionInfo detectionInfo = new DetectionInfo(detectionType.getDescription(),detectionType.getDeviceType());
		// Sent under the extra name DetectionInfo, which RecentDetectChartMode reads back from its
		// activity's intent.
		intent.putExtra("DetectionInfo", detectionInfo);   //检测类型
		startActivity(intent);
	}

	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls finishActivity and still passes the key on to the default handling.
			finishActivity();
		}
		return super.onKeyDown(keyCode, keyevent);
	}

	/**
	 * responding of click
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:   //返回
			finishActivity();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.btn_right:  //设置目标
			Intent intent = new Intent(RecordActivity.this, MyTargetActivity.class);
			startActivity(intent,TransationType.RIGHT_IN_LEFT_OUT);
			break;
		default:
			break;
		}
	}
	
	//注册广播
	private void RegisterRecievers() {
		// The action string must match the one broadcast when tabs are switched.
		IntentFilter filter = new IntentFilter("com.gc.jsk.tab.switch");
		registerReceiver(mReceiver, filter);
	}

	//广播监听
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gc.jsk.tab.switch".equals(action)) {
				int tabId = intent.getIntExtra("tab", 0);
				// Only a switch to the record tab reloads; other tabs, and a missing extra that
				// defaults to 0, are ignored.
				if (tabId == R.id.tab_record) {
					initData(); 
				}
			}
		}
	};
	
	//销毁广播接收者
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initComponent; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(mReceiver); 
	}

	class Holder {
		ImageView item_icon;
		TextView item_title, item_content;
	}
}
