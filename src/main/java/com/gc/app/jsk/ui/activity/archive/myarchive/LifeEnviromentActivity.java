/*
 * Edits the living-environment part of an archive record one category at a time, then posts it to
 * the server. initData reads the record and a category label from the launching intent and fills
 * five FlowLayouts from the record's Options. It then calls setItemVisible, which shows only the
 * layout for that label; the next-page link steps to the following label. Saving copies the
 * selected option keys back into the record through getDataFromView and sends them as a
 * "healthRecordAdd" request. When the reply reports success, handleMessage hands the updated
 * record back to the caller as the activity result.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.Options;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.FlowLayout;
import com.gc.app.jsk.util.FlowLayoutUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeEnviromentActivity extends BaseActivity{
	private ArchiveRecord mRecord;
	
	private FlowLayout mFlLife1;
	private FlowLayout mFlLife2;
	private FlowLayout mFlLife3;
	private FlowLayout mFlLife4;
	private FlowLayout mFlLife5;
	
	private TextView mTvLife;
	private TextView mTvTitle;
	private TextView mTvNext;
	/**
	 * Category labels in display order. The launching "type" extra has to equal one of them
	 * exactly, and their positions line up with mItem and mtitle.
	 */
	private String[] mString={"厨房排风设施","燃料类型","饮水","厕所","禽畜栏"};
	private List<String> mStringList=new ArrayList<String>();
	/**
	 * The five flow layouts in the same order as mString, added in initData; setItemVisible shows
	 * or hides them by index.
	 */
	private List<View> mItem=new ArrayList<View>();
	
	/**
	 * One prompt per category, indexed the same way as mString.
	 */
	private String[] mtitle={"请选择厨房排风设施（可见常见标签中选择）",
			"请选择燃料类型（可见常见标签中选择）",
			"请选择饮用水来源（可见常见标签中选择）",
			"请选择厕所环境（可见常见标签中选择）",
			"请选择禽畜栏设置（可见常见标签中选择）"};
	
	/**
	 * Option sets taken from the record in setDataToView. getDataFromView reads their selection
	 * state, so they must be set before a save.
	 */
	private Options pPlatoonWindOption;
	private Options pFuelTypeOption;
	private Options pDrinkWaterOption;
	private Options pToiletOption;
	private Options pLivestockOption;
	
	private Animation animation;
	/**
	 * Label of the category currently shown; nextPage advances it.
	 */
	private String type;
	
	/**
	 * Request code passed to request and matched against msg.what in handleMessage.
	 */
	private static final int REQ_POST_LIFEARCH=2111;
	
	@Override
	protected void initComponent() {

		setContentView(R.layout.activity_archive_life_enviroment);
		 
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvNext = (TextView) findViewById(R.id.archive_tv_next);
		mTvLife=(TextView) findViewById(R.id.archive_tv_life_item1);
		
		mFlLife1 = (FlowLayout) findViewById(R.id.archive_fl_life_item1);
		mFlLife2 = (FlowLayout) findViewById(R.id.archive_fl_life_item2);
		mFlLife3 = (FlowLayout) findViewById(R.id.archive_fl_life_item3);
		mFlLife4 = (FlowLayout) findViewById(R.id.archive_fl_life_item4);
		mFlLife5 = (FlowLayout) findViewById(R.id.archive_fl_life_item5);
		
		Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");
	}

	@Override
	protected void initData() {
mTvTitle.setText("生活环境");
		
		// If the "archiverecord" extra is missing, mRecord is null: setDataToView then skips
		// filling the layouts and onSave reports a failure.
		mRecord = (ArchiveRecord) getIntent().getExtras().getSerializable("archiverecord");
		type=getIntent().getStringExtra("type");
		
		mItem.add(mFlLife1);
		mItem.add(mFlLife2);
		mItem.add(mFlLife3);
		mItem.add(mFlLife4);
		mItem.add(mFlLife5);
		// Layouts are filled before visibility is set, and mItem must already hold all five by
		// this point.
		setDataToView();
		setItemVisible(type);
	}
	
	@Override
	protected void registerListener() {
		
	}

	public void setDataToView(){
		// With no record, the layouts stay empty and the option fields stay null.
		if(mRecord!=null){
			pPlatoonWindOption = mRecord.getPPlatoonWindOption();
			pFuelTypeOption = mRecord.getPFuelTypeOption();
			pDrinkWaterOption = mRecord.getPDrinkWaterOption();
			pToiletOption = mRecord.getPToiletOption();
			pLivestockOption = mRecord.getPLivestockOption();
			
			FlowLayoutUtil.initFlowLayout(this, mFlLife1, pPlatoonWindOption);
			FlowLayoutUtil.initFlowLayout(this, mFlLife2, pFuelTypeOption);
			FlowLayoutUtil.initFlowLayout(this, mFlLife3, pDrinkWaterOption);
			FlowLayoutUtil.initFlowLayout(this, mFlLife4, pToiletOption);
			FlowLayoutUtil.initFlowLayout(this, mFlLife5, pLivestockOption);
		}
	}
	
	/**
	 * Each category is written back only when at least one option is selected, so a category with
	 * nothing picked keeps the value the record already had. It relies on setDataToView having set
	 * the option fields.
	 */
	public void getDataFromView(){
		String platoonWindSelected =  getFlowSelectedItem(pPlatoonWindOption.getOptionList());
		if(!"".equals(platoonWindSelected)){
			mRecord.setPPlatoonWind(platoonWindSelected);
		}
		
		String fuelTypeSelected =  getFlowSelectedItem(pFuelTypeOption.getOptionList());
		if(!"".equals(fuelTypeSelected)){
			mRecord.setPFuelType(fuelTypeSelected);
		}
		
		String drinkWaterSelected =  getFlowSelectedItem(pDrinkWaterOption.getOptionList());
		if(!"".equals(drinkWaterSelected)){
			mRecord.setPDrinkWater(drinkWaterSelected);
		}
		
		String toiletSelected =  getFlowSelectedItem(pToiletOption.getOptionList());
		if(!"".equals(toiletSelected)){
			mRecord.setPToilet(toiletSelected);
		}
		
		String livestockSelected =  getFlowSelectedItem(pLivestockOption.getOptionList());
		if(!"".equals(livestockSelected)){
			mRecord.setPLivestock(livestockSelected);
		}
	}
	/**
	 * 取所有选中选项的key，以","隔开，作为传递给后台的值
	 */
	public String getFlowSelectedItem(List<OptionItem> optionItems){
		// For example, if keys "1" and "3" are selected this builds "1,3,", and the trailing comma
		// is cut to give "1,3"; with no selection the result is an empty string.
		StringBuilder strBuilder = new StringBuilder("");
		for(OptionItem op: optionItems){
			if(op.isSelected()){
				strBuilder.append(op.getKey()).append(",");
			}
		}
		
		return strBuilder.length() > 0 ? strBuilder.substring(0, strBuilder.length() - 1) : "";
	}
	
	/**
	 * Takes a category label. A null or empty label leaves every layout and the prompt as the
	 * layout XML sets them.
	 */
	public void setItemVisible(String isVisible){
		
		if(isVisible==null||"".equals(isVisible))
			return;
		// mStringList is built once from mString, one entry per layout; nextPage can only find the
		// current label after this has run.
		if(mStringList.size()==0){
			for(int i=0;i<mItem.size();i++)
				mStringList.add(mString[i]);
		}
		
		// For example, "厕所" gives index 3, so only mFlLife4 shows with the fourth prompt. "禽畜栏"
		// gives 4, the last index, so the next-page link is hidden. A label not in the list
		// changes nothing.
		int index=mStringList.indexOf(isVisible);
		if(-1 != index){
			mTvLife.setText(mtitle[index]);
			for(int i=0;i<mItem.size();i++){
				if(i==index)
					mItem.get(i).setVisibility(View.VISIBLE);
				else
					mItem.get(i).setVisibility(View.GONE);
			}
			
			if(index==mString.length-1)
				mTvNext.setVisibility(View.GONE);//隐藏下一页
			else{
				// The animation is loaded once and reused each time a page that has a following
				// page is shown.
				if(animation == null){
					animation = AnimationUtils.loadAnimation(this, R.anim.textview_click);
				}
				mTvNext.startAnimation(animation);
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REQ_POST_LIFEARCH:
			dismissProgressDialog();
			// arg1 of 1 marks success. Any other value only closes the dialog, and the page stays
			// open so the user can save again.
			if(msg.arg1 == 1){
				ToastUtil.show("保存成功");
				// 成功后，关闭当前页面，并返回新的record
				Intent intent = new Intent();
				// Sent back under the same key the caller used, so the caller can replace its copy
				// of the record.
				intent.putExtra("archiverecord", mRecord);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		// Every message, handled here or not, is also passed to the base class.
		return super.handleMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.btn_right:
			onSave();
			break;
		case R.id.archive_tv_next:
			nextPage();
			break;
		}
	}

	public void onSave(){
		// The dialog stays up until handleMessage gets the reply, or until the record is found to
		// be missing.
		showProgressDialog("");
		
		if(mRecord == null){
			dismissProgressDialog();
			ToastUtil.show("保存失败");
			return;
		}
		getDataFromView();//取选中的生活环境的值，并更新当前record
		
		RequestMessage message = new RequestMessage("healthRecordAdd");
		message.setSubMsgType("post");
		JSONArray jArr = new JSONArray();
		JSONObject jobj = new JSONObject();
		// A JSONException is only printed, and the object is still sent with whatever fields were
		// put before the exception.
		try {
			// Only the two ids and the five living-environment fields are sent, as one object
			// inside the "data" array.
			jobj.put("PID",mRecord.getPID());
			jobj.put("PatientID",mRecord.getPatientID());
			jobj.put("PPlatoonWind",mRecord.getPPlatoonWind());
			jobj.put("PFuelType",mRecord.getPFuelType());
			jobj.put("PDrinkWater",mRecord.getPDrinkWater());
			jobj.put("PToilet",mRecord.getPToilet());
			jobj.put("PLivestock",mRecord.getPLivestock());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jArr.put(jobj);
		message.put("data", jArr);
		message.put("version", 2);
		// The reply comes back to handleMessage with REQ_POST_LIFEARCH as its what.
		request(handler, message, REQ_POST_LIFEARCH);
	}
	
	public void nextPage(){
		// An index of -1 (an unknown type, or mStringList not built yet) does nothing. The link is
		// hidden on the last category, so a tap that reaches here comes from an earlier page.
		int index=mStringList.indexOf(type);
		if(index!=-1){
			type=mString[index+1];
			setItemVisible(type);
		}
	}
}
