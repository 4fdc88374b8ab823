/*
 * Shows one row per health detection type, each with a tune wheel for a target value and a button
 * that toggles whether the type is followed. On start the rows come from the PID-keyed cache and
 * are normalized by dealTargetInfoList against the detection types from BaseDataUtil. On each
 * resume the server copy replaces them, and is normalized, cached and redrawn. The wheel and
 * button listeners write straight into the shared targetInfolist entries. Saving serializes that
 * list to the cache and sends it to the server, and a successful reply also stores the followed
 * types and closes the screen.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBConstants;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.DetectionItem;
import com.gc.app.jsk.entity.DetectionType;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.TargetInfo;
import com.gc.app.jsk.entity.TargetInfoRef;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.MyTuneWheel;
import com.gc.app.jsk.util.BaseDataUtil;
import com.gc.app.jsk.util.LocalSetting;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTargetActivity extends BaseActivity {

	private ListView lv_target;
	private TextView text_title;
	private Button btn_save;
	/**
	 * Shared by the adapter, the listeners and the save path. Rows render from it, edits mutate
	 * its entries in place, and saving serializes it as is.
	 */
	private ArrayList<TargetInfo> targetInfolist = new ArrayList<TargetInfo>();
	private ArrayList<DetectionType> detectionTypes = new ArrayList<DetectionType>();
	private MyAdapter mMyAdapter;
	/**
	 * Maps a detection type code to its row icon. Types with no entry keep whatever icon the row
	 * layout defines.
	 */
	private Map<String, Integer> mIcons;
	private List<String> mItemCodes = new ArrayList<String>();

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_target);
		lv_target = (ListView) findViewById(R.id.target_listview);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_save = (Button) findViewById(R.id.btn_right);
		btn_save.setVisibility(View.VISIBLE);
		btn_save.setText("保存");
	}

	@Override
	protected void initData() {
		initBaseData();
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			requestSaveData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a successful server reply replaces the in-memory list,
		// including any unsaved wheel or button changes.
		requestTargetInfo();
	}

	private void initBaseData() {
		text_title.setText("我的目标");
		mIcons = new HashMap<String, Integer>();
		mIcons.put("BP", R.drawable.sign_head_bp);
		mIcons.put("BG", R.drawable.sign_head_bg);
		mIcons.put("BF", R.drawable.sign_head_bf);
		mIcons.put("HW", R.drawable.sign_head_hw);
		mIcons.put("BA", R.drawable.sign_head_ba);
		mIcons.put("ECG", R.drawable.sign_head_ecg);
		
		mItemCodes.add("SBP");
		mItemCodes.add("BG0");
		mItemCodes.add("GT");
		mItemCodes.add("BMI");
		mItemCodes.add("BODYFATRATE");
		mItemCodes.add("HR");

		detectionTypes.addAll(BaseDataUtil.getInstance().getDetectionTypes());

		// The cache is read before any network reply so rows can show at once. A null result
		// leaves the list empty, and dealTargetInfoList then builds defaults.
		String targetJson = DBManager.getCache(LocalSetting.getInstance()
				.getPID(), DBConstants.CACHE_ID_TARGET);
		if (targetJson != null) {
			targetInfolist = gson.fromJson(targetJson,
					new TypeToken<List<TargetInfo>>() {
					}.getType());
		}
		dealTargetInfoList();
		mMyAdapter = new MyAdapter();
		lv_target.setAdapter(mMyAdapter);
	}

	/**
	 * Normalizes the list in place. An empty list gets one default entry per detection type.
	 * Otherwise repeats are removed by contains, keeping the first of equal entries, and the list
	 * is rebuilt from defaults when its size still differs from the number of detection types.
	 * Example: with 6 types, 7 entries holding one repeat become 6 and are kept; 5 distinct
	 * entries are discarded and replaced by 6 defaults, losing their values.
	 */
	private void dealTargetInfoList() {
		if (targetInfolist == null || targetInfolist.size() == 0) {/* 初始化数据 */
			initTargetInfoList();
		} else {
			/** 去掉重复的元素 **/
			ArrayList<TargetInfo> list = new ArrayList<TargetInfo>();
			for (int i = 0; i < targetInfolist.size(); i++) {
				TargetInfo targetInfo = targetInfolist.get(i);
				if (!list.contains(targetInfo)) {
					list.add(targetInfo);
				}
			}
			targetInfolist.clear();
			targetInfolist.addAll(list);
			
			if(targetInfolist.size() != detectionTypes.size()){
				targetInfolist.clear();
				initTargetInfoList();
			}
		}
	}

	/**
	 * Appends one entry per detection type in detectionTypes order, built from the type's first
	 * detection item, with the item's perfect value as target and following switched on. Each type
	 * must have at least one detection item, or get(0) throws.
	 */
	private void initTargetInfoList() {
		for (int i = 0; i < detectionTypes.size(); i++) {
			DetectionType detectionType = detectionTypes.get(i);
			
			DetectionItem detectionItem = BaseDataUtil.getInstance()
					.getDetectionItems(detectionType.getDeviceType()).get(0);

			TargetInfo targetInfo = new TargetInfo();
			targetInfo.detectionType = detectionType.getDeviceType();
			targetInfo.detectionName = detectionType.getDescription();
			targetInfo.itemCode = detectionItem.getName();
			targetInfo.itemName = detectionItem.getDescription();
			targetInfo.detectionUnit = detectionItem.getUnit();
			targetInfo.targetValue = detectionItem.getPerfectValue();
			targetInfo.isAttention = true;
			targetInfolist.add(targetInfo);
		}
	}

	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return targetInfolist.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return position < targetInfolist.size() ? targetInfolist
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each redraw
			// rebuilds the ItemView and attaches new listeners.
			View v = LayoutInflater.from(MyTargetActivity.this).inflate(
					R.layout.item_target_main, null);
			ItemView itemView = new ItemView(v, targetInfolist.get(position));
			// The tag must be set before setView, which reads the row's entry back from the
			// wheel's tag.
			itemView.mTuneWheel.setTag(targetInfolist.get(position));
			itemView.setView(position);
			return v;
		}
	}

	class ItemView {
		private ImageView mIconImg;
		private TextView mTitleTV;
		private TextView mContentTV;
		private Button mAttentionBtn;
		private TextView mTargetValueTV;
		private MyTuneWheel mTuneWheel;

		public ItemView(View v, TargetInfo targetInfo) {
			mIconImg = (ImageView) v.findViewById(R.id.detect_icon);
			mTitleTV = (TextView) v.findViewById(R.id.item_title);
			mContentTV = (TextView) v.findViewById(R.id.item_content);
			mAttentionBtn = (Button) v.findViewById(R.id.item_attention);
			mTargetValueTV = (TextView) v.findViewById(R.id.item_tv_target);
			mTuneWheel = (MyTuneWheel) v.findViewById(R.id.item_wheel_target);
		}

		/**
		 * Returns early when no detection types are loaded or none matches the entry's
		 * detectionType.
		 */
		public void setView(int position) {
			
			DetectionType detectionType = null;
			TargetInfo targetInfo = null;
			if(detectionTypes != null && detectionTypes.size() != 0){
				targetInfo = (TargetInfo) mTuneWheel.getTag();
				// Finds the first detection type whose device type equals the entry's
				// detectionType. That type supplies the title and, through its first detection
				// item, the wheel range.
				for(int i =0;i<detectionTypes.size();i++){
					if(detectionTypes.get(i).getDeviceType().equals(targetInfo.detectionType)){
						detectionType = detectionTypes.get(i);
						break;
					}
				}
			}else{
				return;
			}
			if (detectionType == null) {
				return;
			}
			
			DetectionItem detectionItem = BaseDataUtil.getInstance()
					.getDetectionItems(detectionType.getDeviceType()).get(0);

			if (targetInfo == null) {
				targetInfo = new TargetInfo();
				targetInfo.detectionType = detectionType.getDeviceType();
				targetInfo.detectionName = detectionType.getDescription();
				targetInfo.itemCode = detectionItem.getName();
				targetInfo.itemName = detectionItem.getDescription();
				targetInfo.detectionUnit = detectionItem.getUnit();
			}
			
			// A missing target is filled with the item's perfect value directly in the shared
			// entry, so a later save sends that value.
			if(targetInfo.targetValue == null){
				targetInfo.targetValue = detectionItem.getPerfectValue();
			}
			
			if(mIcons.get(targetInfo.detectionType) != null){
				mIconImg.setImageResource(mIcons.get(targetInfo.detectionType));
			}
			mTitleTV.setText(detectionType.getDescription());
			mContentTV.setText(targetInfo.itemName);
			mAttentionBtn.setText(targetInfo.isAttention ? "取消关注" : "+关注");
			mTargetValueTV.setText("" + targetInfo.targetValue);

			// The wheel starts at the entry's target and is bounded by the detection item's
			// minimum and maximum.
			mTuneWheel.initViewParam(targetInfo.targetValue,
					detectionItem.getMinValue(), detectionItem.getMaxValue(), 10);
			// The value listener is keyed by detection type, not by entry, while the button
			// listener holds the entry object itself.
			mTuneWheel.setValueChangeListener(new MyOnValueChangeListener(
					mTargetValueTV, targetInfo.detectionType));
			mAttentionBtn.setOnClickListener(new MyOnClickListener(
					mAttentionBtn, targetInfo));
		}
	}

	/**
	 * Writes each wheel value into the first entry of targetInfolist whose detectionType matches,
	 * and mirrors it in the row's target text. If no entry matches, nothing changes.
	 */
	private class MyOnValueChangeListener implements MyTuneWheel.OnValueChangeListener {
		private String detectType;
		private TextView mView;

		public MyOnValueChangeListener(TextView v, String type) {
			mView = v;
			detectType = type;
		}

		@Override
		public void onValueChange(float currentValue) {
			Log.e("onValueChange", "" + currentValue);
			for (TargetInfo targetInfo : targetInfolist) {
				if (detectType.equals(targetInfo.detectionType)) {
					targetInfo.targetValue = currentValue;
					mView.setText(String.valueOf(currentValue));
					break;
				}
			}
		}
	}

	/**
	 * Flips isAttention on the captured entry, which is the same object held in targetInfolist, so
	 * saving sees the change. The button label follows the new state.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private Button mView;
		private TargetInfo mTargetInfo;

		public MyOnClickListener(Button v, TargetInfo targetInfo) {
			mView = v;
			mTargetInfo = targetInfo;
		}

		@Override
		public void onClick(View v) {
			mTargetInfo.isAttention = !mTargetInfo.isAttention;
			if (mView != null) {
				mView.setText(mTargetInfo.isAttention ? "取消关注" : "+关注");
			}
		}
	}

	private void requestTargetInfo() {
		RequestMessage reqMsg = new RequestMessage("targetInfo");
		reqMsg.put("PID", LocalSetting.getInstance().getPID());
		// Request code 0 routes the reply to dealRequestTargetInfo through handleMessage.
		request(handler, reqMsg, 0);
	}

	/**
	 * The reply's data list replaces the current entries and then goes through the same
	 * normalization as cached data. An empty data list therefore produces defaults. The result is
	 * cached before the rows redraw.
	 */
	private void dealRequestTargetInfo(Message msg) {
		String retStr = msg.obj.toString();
		TargetInfoRef targetInfoRef = gson.fromJson(retStr, TargetInfoRef.class);
		targetInfolist.clear();
		targetInfolist.addAll(targetInfoRef.data);
		dealTargetInfoList();
		DBManager.putCache(LocalSetting.getInstance().getPID(),
				DBConstants.CACHE_ID_TARGET,
				gson.toJson(targetInfolist), 0);
		mMyAdapter.notifyDataSetChanged();
	}

	private void requestSaveData() {
		// The same JSON goes to the cache first, so local storage holds the edits even when the
		// server update fails.
		String json = gson.toJson(targetInfolist);
		DBManager.putCache(LocalSetting.getInstance().getPID(),
				DBConstants.CACHE_ID_TARGET, json, 0);

		RequestMessage reqMsg = new RequestMessage(
				"updateTarget");
		reqMsg.put("targetInfos", json);
		reqMsg.put("PID", LocalSetting.getInstance().getPID());
		request(handler, reqMsg, 1);
		showProgressDialog("保存中...");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Only a reply with arg1 == 1 is applied; otherwise the cached or default rows stay.
		case 0:
			if (msg.arg1 == 1) {
				dealRequestTargetInfo(msg);
			}
			break;
		case 1:
			// The progress dialog shown by requestSaveData closes whatever the result.
			dismissProgressDialog();
			dealRequestSaveData(msg);
			break;
		}
		return super.handleMessage(msg);
	}

	private void dealRequestSaveData(Message msg) {
		if (msg.arg1 == 1) {
			
			// Joins the detection types of followed entries with "|", and the index check puts
			// separators only between items. Example: BP and BG followed and BF not gives "BP|BG";
			// none followed gives an empty string. This is stored only after a successful save.
			StringBuffer sb = new StringBuffer("");
			int index = 0;
			for (TargetInfo targetInfo : targetInfolist) {
				if(targetInfo.isAttention){
					if(index != 0){
						sb.append("|");
					}
					sb.append(targetInfo.detectionType);
					index++;
				}
			}
			
			DBManager.putCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, sb.toString(), 0);
			
			showCenterToast("保存成功");
			finish();
		} else {
			showCenterToast("保存失败");
		}
	}

}
