/*
 * Shows a form for creating or editing one reminder of three kinds: medication (type "RT10"),
 * monitoring ("RT15") and wellness ("RT20" or "RT25"). setData fills the form from an optional
 * "remindEntity" intent extra. The time pickers, days picker, monitor-type picker and dosage popup
 * write into the visible rows, the two comma-separated time builders and mRemindEntity. On save,
 * checkInput validates the checked kind and copies the form into mRemindEntity. addRemind (sub
 * type "put") or editRemind ("post") then sends dataList as JSON, chosen by whether the entity has
 * a RemindSubsID. handleMessage closes the screen with RESULT_OK when the reply's arg1 is 1.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RemindEntity;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.umeng.socialize.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemindAddActivity extends BaseActivity{
	/**
	 * Request code for a new reminder; it comes back as msg.what in handleMessage.
	 */
	private static final int REQ_ADD_REMIND = 4010;
	/**
	 * Request code for an edited reminder; it also comes back as msg.what in handleMessage.
	 */
	private static final int FOR_RESULT_EDIT_REMIND = 4013;
	private TextView mTvTitle;
	private LinearLayout mLlMedical;//服药
	private LinearLayout mLlMonitor;//检测
	private LinearLayout mLlYS;//养生
	private RadioButton mRbMedical;
	private RadioButton mRbMonitor;
	private RadioButton mRbYS;
	
	private Button mBtnSave;
	private RadioGroup mRgRemind;
	
	private EditText mEtMedicalName;//药品名称
	private TextView mTvRemindMedicalTime; //用药时间
	private EditText mEtJiLiang;//剂量
	private TextView mTvJiXing; //剂型
	private TextView mTvRemindMedicalDays;//提醒周期
	private EditText mEtRemindMedicalContent;//提醒内容
	/**
	 * Built lazily once by selectedDosage and reused on every later dosage-form tap.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * The entity being edited, or a fresh one. A non-empty RemindSubsID on it makes save take the
	 * edit path instead of the add path.
	 */
	private RemindEntity mRemindEntity;
	/**
	 * Gathers entities across saves in this activity instance and is sent whole as the JSON "data"
	 * array. Only the add path thins it through judgeIsSame.
	 */
	private List<RemindEntity> dataList = new ArrayList<RemindEntity>();
	
	/**
	 * Comma-terminated record of medication times such as "08:00,12:30,". It is only used to
	 * reject duplicate picks and is trimmed on removal; the saved time string is rebuilt from the
	 * row views in checkInput.
	 */
	private StringBuilder sbMedicalRemindTime;//主动提醒时间
	/**
	 * Same role as the medication builder, but for monitoring times.
	 */
	private StringBuilder sbMonitorRemindTime;//健康监测提醒时间
	
	private LinearLayout mDrugTimeLinear;//用药时间容器
	private LinearLayout mMonitorTimelinear;//检测时间容器
	
	//监测
	private TextView mTvMonitorType;//监测类型
	private TextView mTvRemindMonitorTime; //检测时间
	private TextView mTvRemindMonitorDays;//监测周期
	private EditText mEtRemindMonitorContent;//提醒内容
	
	//养生
	private RadioGroup mRgYS;
	private TextView mTvRemindYSContent; //养生提醒内容
	private RadioButton mRb12;
	private RadioButton mRb24;
	//提醒介绍
	private TextView mTvRemindYSJieShao;
	private TextView mTvcontent;
	@Override
	protected void initComponent() {
		// The theme and window feature are set before setContentView, because requestWindowFeature
		// throws once content has been added.
		this.setTheme(android.R.style.Theme_Holo_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remind_add);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mLlMedical = (LinearLayout) findViewById(R.id.remind_ll_medical);
		mLlMonitor = (LinearLayout) findViewById(R.id.remind_ll_monitor);
		mLlYS = (LinearLayout) findViewById(R.id.remind_ll_ys);
		
		mRbMedical = (RadioButton) findViewById(R.id.remind_rb_medical);
		mRbMonitor = (RadioButton) findViewById(R.id.remind_rb_monitor);
		mRbYS = (RadioButton) findViewById(R.id.remind_rb_ys);

		mBtnSave = (Button) findViewById(R.id.remind_btn_save);
		
		mRgRemind = (RadioGroup) findViewById(R.id.remind_rg);

		mEtMedicalName = (EditText) findViewById(R.id.remind_et_medical_name);
		mTvRemindMedicalTime = (TextView) findViewById(R.id.remind_tv_medicaltime);
		mEtJiLiang = (EditText) findViewById(R.id.remind_et_jiliang);
		mTvJiXing = (TextView) findViewById(R.id.remind_tv_jixing);
		mTvRemindMedicalDays = (TextView) findViewById(R.id.remind_tv_medical_days);
		mEtRemindMedicalContent = (EditText) findViewById(R.id.remind_et_medical_content);
		
		mTvMonitorType = (TextView) findViewById(R.id.remind_tv_monitortype);
		mTvRemindMonitorTime = (TextView) findViewById(R.id.remind_tv_monitortime);
		mTvRemindMonitorDays = (TextView) findViewById(R.id.remind_tv_monitor_days);
		mEtRemindMonitorContent = (EditText) findViewById(R.id.remind_et_monitor_content);
		
		mRgYS = (RadioGroup) findViewById(R.id.remind_rg_ys);
		mTvRemindYSContent = (TextView) findViewById(R.id.remind_tv_yscontent);
		mRb12 = (RadioButton) findViewById(R.id.remind_rb_12);
		mRb24 = (RadioButton) findViewById(R.id.remind_rb_24);
		
		//提醒介绍
		mTvRemindYSJieShao = (TextView) findViewById(R.id.remind_tv_jieshao);
		// Looks up the same view id as mTvRemindYSContent, so text set here is exactly what
		// checkInput later reads as the wellness reminder content.
		mTvcontent = (TextView) findViewById(R.id.remind_tv_yscontent);
		
		mDrugTimeLinear = (LinearLayout) findViewById(R.id.remind_ll_medical_remind);
		
		mMonitorTimelinear = (LinearLayout) findViewById(R.id.remind_ll_monitor_remind);
		
	}

	@Override
	protected void initData() {
		mTvTitle.setText("新增提醒");
		// setData runs first so that an edited "RT20"/"RT25" entity has already checked mRb12 or
		// mRb24 before the intro text is chosen below.
		setData();
		if (mRb12.isChecked()) {
			//设置提醒的介绍文字
			mTvRemindYSJieShao.setText(getString(R.string.txt_remind_ys_jieshao12));
			//设置提醒文字
			mTvcontent.setText(mRb12.getText());
		} else {
			//设置提醒的介绍文字
			mTvRemindYSJieShao.setText(getString(R.string.txt_remind_ys_jieshao24));
			//设置提醒文字
			mTvcontent.setText("24节气养生");
		}
	}
	
	private void setData(){
		// When no extra is passed, the screen works in add mode with an empty entity and empty
		// time builders.
		mRemindEntity = (RemindEntity) getIntent().getSerializableExtra("remindEntity");
		if (mRemindEntity == null) {
			mRemindEntity = new RemindEntity();
			sbMedicalRemindTime = new StringBuilder("");
			sbMonitorRemindTime = new StringBuilder("");
		} else {
			// Both builders are seeded from the same stored string, because the entity holds times
			// for only one kind at a time.
			if (!StringUtil.isEmpty(mRemindEntity.getRemindTime())) {
				sbMedicalRemindTime = new StringBuilder(mRemindEntity.getRemindTime());
				
				sbMonitorRemindTime = new StringBuilder(mRemindEntity.getRemindTime());
				
			} else {
				sbMedicalRemindTime = new StringBuilder("");
				sbMonitorRemindTime = new StringBuilder("");
			}
		}
		
		// The stored type code picks which panel is shown and which radio button is checked.
		if("RT10".equals(mRemindEntity.getRemindType())){
			//服药
			mRbMedical.setChecked(true);
			mEtMedicalName.setText(mRemindEntity.getDescField1());
			setLinearChild();
			mEtJiLiang.setText(mRemindEntity.getDescField2());
			mTvJiXing.setText(mRemindEntity.getDescField3());
			String[] vals = { "不限", "当天（1天）", "2天", "3天", "4天", "5天", "6天", "7天" };
			// remindDays holds the picker position as a string, so for example "3" displays as
			// "3天" and "0" as "不限".
			int index = Integer.parseInt(mRemindEntity.getRemindDays());
			mTvRemindMedicalDays.setText(vals[index]);
			mEtRemindMedicalContent.setText(mRemindEntity.getRemindContent());
			mLlMedical.setVisibility(View.VISIBLE);
			mLlMonitor.setVisibility(View.GONE);
			mLlYS.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.VISIBLE);
		}else if("RT15".equals(mRemindEntity.getRemindType())){
			//监测
			mRbMonitor.setChecked(true);
			mTvMonitorType.setText(mRemindEntity.getDescField1());
			setLinearChild2();
			String[] vals = { "不限", "当天（1天）", "2天", "3天", "4天", "5天", "6天", "7天" };
			// The same entries as the shared days dialog, which stores positions 0 to 7.
			int index = Integer.parseInt(mRemindEntity.getRemindDays());
			mTvRemindMonitorDays.setText(vals[index]);
			mEtRemindMonitorContent.setText(mRemindEntity.getRemindContent());
			mLlMedical.setVisibility(View.GONE);
			mLlMonitor.setVisibility(View.VISIBLE);
			mLlYS.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.VISIBLE);
		}else if("RT20".equals(mRemindEntity.getRemindType())||
				"RT25".equals(mRemindEntity.getRemindType())){
			//养生
			mRbYS.setChecked(true);
			// "RT20" maps to the 12 option and anything else in this branch, meaning "RT25", maps
			// to the 24 option.
			if("RT20".equals(mRemindEntity.getRemindType())){
				mRb12.setChecked(true);
			}else{
				mRb24.setChecked(true);
			}
			mLlMedical.setVisibility(View.GONE);
			mLlMonitor.setVisibility(View.GONE);
			mLlYS.setVisibility(View.VISIBLE);
			mBtnSave.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 药物提醒，添加用药时间
	 */
	private void setLinearChild(){
		// Splits a stored string such as "08:00,12:30" into one row per time. Each row reuses the
		// shared time-row layout.
		String remindTime = mRemindEntity.getRemindTime();
		String[] strings = remindTime.split(",");
		// Clearing first prevents rows from being doubled when this is called again.
		mDrugTimeLinear.removeAllViews();//清空所有的子view
		for (String str:strings) {
			View view = LayoutInflater.from(RemindAddActivity.this).inflate(R.layout.activity_remind_add_time, null);
			TextView tv = (TextView)view.findViewById(R.id.remind_tv_drug_time);
			tv.setText(str);
			mDrugTimeLinear.addView(view);
		}
	}
	/**
	 * 监测提醒，添加的是提醒时间，非用药时间
	 */
	private void setLinearChild2(){
		String remindTime = mRemindEntity.getRemindTime();
		String[] strings = remindTime.split(",");
		mMonitorTimelinear.removeAllViews();//清空所有的子view
		for (String str:strings) {
			View view = LayoutInflater.from(RemindAddActivity.this).inflate(R.layout.activity_remind_add_time, null);
			TextView tv = (TextView)view.findViewById(R.id.remind_tv_drug_time);
			tv.setText(str);
			// Monitoring rows reuse the medication row layout, so the row label is relabelled
			// here.
			TextView tvname = (TextView)view.findViewById(R.id.remind_tv_name);
			tvname.setText("检测时间");
			mMonitorTimelinear.addView(view);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.remind_rb_medical:
			//服药
			mLlMedical.setVisibility(View.VISIBLE);
			mLlMonitor.setVisibility(View.GONE);
			mLlYS.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.VISIBLE);
			break;
		case R.id.remind_rb_monitor:
			//监测
			mLlMedical.setVisibility(View.GONE);
			mLlMonitor.setVisibility(View.VISIBLE);
			mLlYS.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.VISIBLE);
			break;
		case R.id.remind_rb_ys:
			//养生
			mLlMedical.setVisibility(View.GONE);
			mLlMonitor.setVisibility(View.GONE);
			mLlYS.setVisibility(View.VISIBLE);
			mBtnSave.setVisibility(View.VISIBLE);
			break;
		case R.id.remind_btn_save:
			// The radio button checked at tap time decides which kind is validated and saved.
			RadioGroup radioGroup = mRgRemind;
			int checked = radioGroup.getCheckedRadioButtonId();
			if(checked == R.id.remind_rb_medical){
				//保存服药提醒
				if(checkInput()&&StringUtil.isEmpty(mRemindEntity.getRemindSubsID())){
				    addRemind();
				}
				if (checkInput() && !StringUtil.isEmpty(mRemindEntity.getRemindSubsID())) {
					editRemind();
				}
			}else if(checked == R.id.remind_rb_monitor){
				//保存监测提醒
				if(checkInput()&&StringUtil.isEmpty(mRemindEntity.getRemindSubsID())){
				    addRemind();
				}
				if (checkInput() && !StringUtil.isEmpty(mRemindEntity.getRemindSubsID())) {
					editRemind();
				}
			}else if(checked == R.id.remind_rb_ys){
				//保存养生提醒
				if(checkInput()&&StringUtil.isEmpty(mRemindEntity.getRemindSubsID())){
				    addRemind();
				}
				if (checkInput() && !StringUtil.isEmpty(mRemindEntity.getRemindSubsID())) {
					editRemind();
				}
			}
			break;
		// Tapping a row's remove icon deletes that row and its entry in the matching builder.
		case R.id.remind_iv_remove:
			//移除提醒时间
			removeDrugTime(view);
			break;
		case R.id.remind_iv_medicaltime:
		case R.id.remind_iv_monitortime:
			//选择提醒时间（用药时间，监测时间）
			showRemindTimeDialog();
			break;
		case R.id.remind_tv_jixing:
			// 主动提醒剂型
			if (mPopupWindow == null) {
				// selectedDosage also guards on null, so the popup is only ever built once.
				selectedDosage();
			}
			// The popup is shown centred in the window; mTvJiXing only supplies the window token.
			mPopupWindow.showAtLocation(mTvJiXing, Gravity.CENTER, 0, 0);
			break;
		case R.id.remind_ll_medical_days:
		case R.id.remind_ll_monitor_days:
			//选择提醒天数
			showRemindDaysDialog();
			break;
		case R.id.remind_tv_monitortype:
			//选择监测类型
			showMonitorTypeDialog();
			break;
		}
	}
	
	/**
	 * 移除提醒时间
	 * @param view 被点击的移除按钮
	 */
	private void removeDrugTime(View view){
		// Which container is searched depends on the checked kind; anything other than medication
		// goes to the monitoring list.
		RadioGroup radioGroup = mRgRemind;
		int checked = radioGroup.getCheckedRadioButtonId();
		if(checked == R.id.remind_rb_medical){
			for (int i = 0;i<mDrugTimeLinear.getChildCount();i++) {
				View aView = mDrugTimeLinear.getChildAt(i);
				View vivew = aView.findViewById(R.id.remind_iv_remove);
				// The row is found by comparing view identity, because every row's remove icon
				// shares the same id.
				if(view == vivew){
					mDrugTimeLinear.removeView(aView);
					TextView mTvTime = (TextView)aView.findViewById(R.id.remind_tv_drug_time);
					String delecteContent = mTvTime.getText().toString().trim();
					//删除记录
					int start = sbMedicalRemindTime.indexOf(delecteContent);
					// If the time is missing from the builder, only the row is removed.
					if(start != -1){
						int length = delecteContent.length();
						int lastIndexOf = sbMedicalRemindTime.lastIndexOf(",");
						// This branch is taken when the time comes right after the last comma;
						// otherwise the time and its trailing comma are cut.
						if(lastIndexOf == start-1){
							sbMedicalRemindTime.delete(start-1, sbMedicalRemindTime.length()-1);
						}else{
							// Example: "08:00,09:00," removing "09:00" gives start 6, cuts indices
							// 6–11 and leaves "08:00,".
							sbMedicalRemindTime.delete(start, start+length+1);
						}
					}
					// Returns after the first match, so at most one row is removed per tap.
					return ;
				}
			}
		}else{
			for (int i = 0;i<mMonitorTimelinear.getChildCount();i++) {
				View aView = mMonitorTimelinear.getChildAt(i);
				View vivew = aView.findViewById(R.id.remind_iv_remove);
				if(view == vivew){
					mMonitorTimelinear.removeView(aView);
					TextView mTvTime = (TextView)aView.findViewById(R.id.remind_tv_drug_time);
					String delecteContent = mTvTime.getText().toString().trim();
					//删除记录
					int start = sbMonitorRemindTime.indexOf(delecteContent);
					if(start != -1){
						int length = delecteContent.length();
						int lastIndexOf = sbMonitorRemindTime.lastIndexOf(",");
						if(lastIndexOf == start-1){
							sbMonitorRemindTime.delete(start-1, sbMonitorRemindTime.length()-1);
						}else{
							sbMonitorRemindTime.delete(start, start+length+1);
						}
					}
					return ;
				}
			}
		}
	}

	// 选择剂型使用，创建pop弹窗
	private void selectedDosage() {
		if (mPopupWindow == null) {
			final String[] dosage = { "帖","片","粒","袋","丸","支","桶"};

			// The width is 70 percent of the screen width held by JSKApplication.sWidth, and the
			// height wraps the list.
			mPopupWindow = new PopupWindow((int) (JSKApplication.sWidth * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);

			View menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_dosage, null);
			mPopupWindow.setContentView(menuView);

			ListView list = (ListView) menuView.findViewById(R.id.lv_select_deptcat);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_text_only, R.id.tv_item_list, dosage);

			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes the same array given to the adapter, so the
					// label always matches a list entry.
					mTvJiXing.setText(dosage[position]);
					mPopupWindow.dismiss();
				}
			});
		}
	}

	@Override
	protected void registerListener() {
		// The kind listener does nothing; panel switching happens in onClick for each radio
		// button's id.
		mRgRemind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
		mRgYS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching between the 12 and 24 wellness options swaps both the intro text and
				// the reminder content text that checkInput saves.
				if(checkedId == R.id.remind_rb_12){
					mTvRemindYSJieShao.setText(getString(R.string.txt_remind_ys_jieshao12));
					mTvcontent.setText(mRb12.getText());
				}else{
					mTvcontent.setText(mRb24.getText());
					mTvRemindYSJieShao.setText(getString(R.string.txt_remind_ys_jieshao24));
				}
			}
		});
	}
	/**
	 * 选择提醒时间
	 */
	private void showRemindTimeDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_remindtime);

		final TimePicker tpTime = (TimePicker) window.findViewById(R.id.timepicker);
		final RadioGroup radioGroup = mRgRemind;
		final int checkedId = radioGroup.getCheckedRadioButtonId();
		// 获取系统当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
		// The current time is formatted and parsed back to get a Calendar, from which only the
		// hour and minute are used to preset the picker.
		String currentTime = sdf.format(new Date());
		Calendar calendar = null;
		try {
			Date date = sdf.parse(currentTime);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		tpTime.setCurrentHour(hour);
		tpTime.setCurrentMinute(minute);
		tpTime.setIs24HourView(true);

		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hours and minutes are zero-padded, so 7 and 5 become "07:05". This keeps every
				// time exactly five characters for the builder search and removal math.
				int hour = tpTime.getCurrentHour();
				int minute = tpTime.getCurrentMinute();
				String hh;
				String mm;
				
				if (hour < 10) {
					hh = "0" + String.valueOf(hour);
				} else {
					hh = "" + hour;
				}

				if (minute < 10) {
					mm = "0" + String.valueOf(minute);
				} else {
					mm = "" + minute;
				}
				String daystr = hh + ":" + mm;
				
				// checkedId was captured when the dialog opened, so the pick goes to the kind that
				// was checked at that moment.
				if (checkedId == R.id.remind_rb_medical) {
					// A time already in the builder is ignored, so each time appears only once in
					// a list.
					int indexOf = sbMedicalRemindTime.indexOf(daystr);
					if (indexOf == -1) { // 该时间不存在，则添加到字符串里面
						sbMedicalRemindTime.append(daystr).append(",");
						View view = LayoutInflater.from(RemindAddActivity.this).inflate(R.layout.activity_remind_add_time, null);
						TextView mTvTime = (TextView)view.findViewById(R.id.remind_tv_drug_time);
						mTvTime.setText(daystr);
						mDrugTimeLinear.addView(view);
					}
				} else if(checkedId == R.id.remind_rb_monitor){
					int indexOf = sbMonitorRemindTime.indexOf(daystr);
					if (indexOf == -1) { // 该时间不存在，则添加到字符串里面
						sbMonitorRemindTime.append(daystr).append(",");
						View view = LayoutInflater.from(RemindAddActivity.this).inflate(R.layout.activity_remind_add_time, null);
						TextView mTvTime = (TextView)view.findViewById(R.id.remind_tv_drug_time);
						mTvTime.setText(daystr);
						TextView mTvName = (TextView)view.findViewById(R.id.remind_tv_name);
						mTvName.setText("检测时间");
						mMonitorTimelinear.addView(view);
					}
				}
				// The dialog closes whether or not a row was added.
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}
		});
	}
	
	/**
	 * 选择提醒天数
	 */
	private void showRemindDaysDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_remind_jiliang);

		final NumberPicker npTime = (NumberPicker) window.findViewById(R.id.numpicker);
		final RadioGroup radioGroup = mRgRemind;
		final int checkedId = radioGroup.getCheckedRadioButtonId();
		
		// The picker positions 0 to 7 are what get stored as remindDays and mapped back to these
		// labels in setData.
		final String[] vals = { "不限", "当天（1天）", "2天", "3天", "4天", "5天", "6天", "7天" };
		npTime.setDisplayedValues(vals);
		npTime.setMaxValue(vals.length - 1);
		npTime.setMinValue(0);


		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the label of the checked kind is updated.
				int value = npTime.getValue();
				if (checkedId == R.id.remind_rb_medical) {
					mTvRemindMedicalDays.setText(vals[value]);
				} else if(checkedId == R.id.remind_rb_monitor){
					mTvRemindMonitorDays.setText(vals[value]);
				}
				// remindDays is one field on the entity, so medication and monitoring share the
				// last value picked.
				mRemindEntity.setRemindDays(value+"");
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}
		});
	}
	
	/**
	 * 监测提醒，选择监测类型
	 */
	private void showMonitorTypeDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_remind_jiliang);

		final NumberPicker npTime = (NumberPicker) window.findViewById(R.id.numpicker);
		
		// The chosen name is stored as descField1, which checkInput reads back from the label.
		final String[] vals = { "血压", "血脂", "血糖", "人体成分", "身高体重" };
		npTime.setDisplayedValues(vals);
		npTime.setMaxValue(vals.length - 1);
		npTime.setMinValue(0);


		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int value = npTime.getValue();
				mTvMonitorType.setText(vals[value]);
				// The label turns black once a real type has been chosen.
				mTvMonitorType.setTextColor(getResources().getColor(R.color.text_color_black));
				mRemindEntity.setDescField1(vals[value]);
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}
		});
	}
	
	/**
	 * 参数校验
	 */
	private boolean checkInput(){  
		RadioGroup radioGroup = mRgRemind;
		// With no kind checked, none of the branches run and the method returns true without
		// changing the entity.
		int remindType  = radioGroup.getCheckedRadioButtonId();
		String descField1;
		String remindTime;
		String remindContent;
		if(remindType == R.id.remind_rb_medical){
			//服药
			 descField1 = mEtMedicalName.getText().toString();
			 // Each failed check shows a toast and returns false before anything is written to the
			 // entity.
			 if(StringUtil.isEmpty(descField1)){
					showToast("输入药品名称");
					return false;
			 }
			 
			StringBuilder sb = new StringBuilder("");
			int count = mDrugTimeLinear.getChildCount();
			// At least one time row is required, and the first row must have text.
			if(count <= 0){
				showToast("添加用药时间");
				return false;
			}else{
				//判断是否第一个有值
				View aa = mDrugTimeLinear.getChildAt(0);
				TextView mTvTime = (TextView)aa.findViewById(R.id.remind_tv_drug_time);
				if(StringUtil.isEmpty(mTvTime.getText())){
					showToast("添加用药时间");
					return false;
				}
			}
				// Times are joined in row order with a trailing comma.
				for (int i = 0;i<mDrugTimeLinear.getChildCount();i++) {
					View aView = mDrugTimeLinear.getChildAt(i);
					
					TextView mTvTime = (TextView)aView.findViewById(R.id.remind_tv_drug_time);
					
					String string = mTvTime.getText().toString();
					sb.append(string).append(",");
				}
			// Strips that trailing comma, so rows "08:00" and "12:30" become "08:00,12:30". The
			// earlier count check means at least one comma is always present here.
			int index = sb.lastIndexOf(",");
			sb.deleteCharAt(index);
			remindTime = sb.toString();
			String jiliang = mEtJiLiang.getText().toString();
			 String jixing = mTvJiXing.getText().toString();
			 remindContent = mEtRemindMedicalContent.getText().toString();
			 if(StringUtil.isEmpty(jiliang)){
					showToast("填写剂量");
					return false;
			 }
			 if(StringUtil.isEmpty(jixing)){
					showToast("填写剂型");
					return false;
			 }
			
			 // The entity is written only after every medication check has passed.
			 mRemindEntity.setRemindType("RT10");
			 mRemindEntity.setUserID(getUserID());
			 mRemindEntity.setDescField1(descField1);
			 mRemindEntity.setRemindTime(remindTime);
			 mRemindEntity.setDescField2(jiliang);
			 mRemindEntity.setDescField3(jixing);
			 mRemindEntity.setRemindContent(remindContent);
		     // With no days picked, the stored value defaults to "1", which displays as "当天（1天）".
		     if(mRemindEntity.getRemindDays() == null || mRemindEntity.getRemindDays().length() == 0)
			     mRemindEntity.setRemindDays("1");
			
		}else if(remindType == R.id.remind_rb_monitor){
			//监测
			StringBuilder sb = new StringBuilder("");
			descField1 =  mTvMonitorType.getText().toString();
			// The label still showing "请选择" means no type was picked; any choice from the type
			// dialog replaces it.
			if("请选择".equals(descField1)){
				showToast("选择检测项目");
				return false;
			}
			// Unlike the medication path, the first row's text is not checked here.
			int count = mMonitorTimelinear.getChildCount();
			if(count <= 0){
				showToast("添加用药时间");
				return false;
			}
				for (int i = 0;i<mMonitorTimelinear.getChildCount();i++) {
					View aView = mMonitorTimelinear.getChildAt(i);
					
					TextView mTvTime = (TextView)aView.findViewById(R.id.remind_tv_drug_time);
					
					String string = mTvTime.getText().toString();
					sb.append(string).append(",");
				}
			// Same trailing-comma removal as in the medication branch.
			int index = sb.lastIndexOf(",");
			sb.deleteCharAt(index);
			remindTime = sb.toString();
			remindContent = mEtRemindMonitorContent.getText().toString();
			
			mRemindEntity.setRemindType("RT15");
			mRemindEntity.setUserID(getUserID());
			mRemindEntity.setDescField1(descField1);
			mRemindEntity.setRemindTime(remindTime);
			mRemindEntity.setRemindContent(remindContent);
		     if(mRemindEntity.getRemindDays() == null || mRemindEntity.getRemindDays().length() == 0)
			     mRemindEntity.setRemindDays("1");
		}else if(remindType == R.id.remind_rb_ys){
			//养生
			remindContent = mTvRemindYSContent.getText().toString();
			// The wellness kind has no checks, so this branch always passes. The content comes
			// from the label set by the 12/24 radio group.
			mRemindEntity.setRemindContent(remindContent);
			// "RT20" is the 12 option; any other checked state saves as "RT25".
			if(mRgYS.getCheckedRadioButtonId() == R.id.remind_rb_12){
				mRemindEntity.setRemindType("RT20");
			}else {
				mRemindEntity.setRemindType("RT25");
			}
			mRemindEntity.setUserID(getUserID());
		}
		return true;
	}
	
	/**
	 * 新增提醒
	 */
	private void addRemind(){
		// The current entity is appended before de-duplication, so it is the latest entry of its
		// type.
		dataList.add(mRemindEntity);
		// Drops earlier entries that share a type with a later one before sending.
		dataList = judgeIsSame(dataList);
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("put");
		// The whole list is sent as a JSON array under "data", using the sub type "put".
		reqMsg.put("data", gson.toJson(dataList));
		request(handler, reqMsg, REQ_ADD_REMIND);
		showProgressDialog("");
	}
	
	//判断集合中是否有类别相同的提醒
	private List<RemindEntity> judgeIsSame(List<RemindEntity> dataList){
		List<RemindEntity> list  = dataList;
		// Example: [RT10 first save, RT10 second save] gives i=0, j=1 with equal types. Index 0 is
		// removed, leaving only the second save, and the outer loop ends because the size is now
		// 1.
		if(list != null && list.size() > 0){
			for(int i = 0;i<list.size()-1;i++){
				for(int j = i+1;j<list.size();j++){
					String type1 = list.get(i).getRemindType();
					String type2 = list.get(j).getRemindType();
					// The types are set by checkInput before any add, so getRemindType is non-null
					// for entities added through save.
					if(type1.equals(type2)){
						list.remove(i);
					}
			        Log.i("-------", "--type--" + type1 +"------type2---" + type2);
				}
			}
		}
		return list;
	}
	
	/**
	 * 编辑提醒
	 */
	private void editRemind() {
		// Unlike addRemind, the list is sent as-is with no de-duplication.
		dataList.add(mRemindEntity);
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		// The "post" sub type is used for updates; new reminders use "put".
		reqMsg.setSubMsgType("post");
		reqMsg.put("data", gson.toJson(dataList));
		request(handler, reqMsg, FOR_RESULT_EDIT_REMIND);
		showProgressDialog("");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REQ_ADD_REMIND:
			dismissProgressDialog();
			// arg1 equal to 1 signals success; any other value only closes the progress dialog and
			// keeps the screen open.
			if (msg.arg1 == 1) {
				showToast("保存成功");
				Intent intent = new Intent(RemindAddActivity.this, RemindSetActivity.class);
				// Only the add path returns the saved entity to the caller.
				intent.putExtra("remindEntity", mRemindEntity);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case FOR_RESULT_EDIT_REMIND:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				showToast("保存成功");
				// The edit path returns RESULT_OK with no entity extra.
				Intent intent = new Intent(RemindAddActivity.this, RemindSetActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		// Every message, handled or not, is also passed on to the base class.
		return super.handleMessage(msg);
	}
}
