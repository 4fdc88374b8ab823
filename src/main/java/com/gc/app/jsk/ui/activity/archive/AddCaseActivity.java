/*
 * Form to add one medical record for the patient whose IDs arrive as intent extras. The visit type
 * is picked in TreamentTypeActivity (request code 0), and the visit time is picked in a date and
 * half-day dialog. check() validates the inputs and builds mMedical from them. addCase then sends
 * mMedical as a one-element JSON array. On success, the first record in the reply opens
 * CaseDetailActivity (request code 1). When that screen returns OK, this one also returns OK and
 * finishes.
 */
package com.gc.app.jsk.ui.activity.archive;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加病历界面
 */
public class AddCaseActivity extends BaseActivity {
	/**
	 * Used only as the network tag and msg.what. The literal 0 in startActivityForResult is a
	 * separate activity request code, so the two never collide.
	 */
	private static final int REQ_ADD_CASE = 0;
	private TextView mTvTitle, mTvTreatType, mTvTreatDate;
	private EditText mEtHospital, mEtDept, mEtDoctName;
	private Button mBtnSubmit;
	private String mPatientID;
	private String PID;
	private ArchiveMedical mMedical;
	/**
	 * Holds the type code returned by the picker. Validation uses this code, not the label shown
	 * in mTvTreatType.
	 */
	private String caseType;

	@Override
	protected void initComponent() {
		setTheme(android.R.style.Theme_Holo_Light);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_case);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvTreatType = (TextView) findViewById(R.id.archieve_tv_treatmenttype);
		mTvTreatDate = (TextView) findViewById(R.id.archieve_tv_treatmentDate);
		mEtHospital = (EditText) findViewById(R.id.archieve_et_hospital);
		mEtDept = (EditText) findViewById(R.id.archieve_ev_hospDept);
		mEtDoctName = (EditText) findViewById(R.id.archieve_ev_doctorname);
		mBtnSubmit = (Button) findViewById(R.id.btn_right);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("新增病历");
		mPatientID = getIntent().getStringExtra("mPatientID");
		PID = getIntent().getStringExtra("PID");
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("提交");
	}

	@Override
	protected void registerListener() {
		
	}

	private void addCase() {
		if (check()) {
			showProgressDialog("");
			RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
			params.put("subMsgType", "put");
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			// A failing put is only printed, so the object is still added and may be missing later
			// keys.
			try {
				object.put("PatientID", mMedical.getPatientID());
				object.put("PID", mMedical.getPID());
				object.put("TreatmentDate", mMedical.getTreatmentDate());
				object.put("Hospital", mMedical.getHospital());
				object.put("Faculty", mMedical.getFaculty());
				object.put("Doctor", mMedical.getDoctor());
				object.put("CaseType", mMedical.getCaseType());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			array.put(object);
			params.put("data", array);
			params.put("version", 2);
			request(handler, params, REQ_ADD_CASE);
		}
	}
	
	@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQ_ADD_CASE:
				dismissProgressDialog();
				// Only arg1 == 1 with a non-empty body counts as success. Any other reply only
				// closes the dialog and shows no message.
				if (msg.arg1 == 1 && !TextUtils.isEmpty(msg.obj.toString())) {
					showToast("保存成功");
					List<ArchiveMedical> medicalEntity = (List<ArchiveMedical>) StringUtil.getJSONObjFromString(msg.obj.toString(),
							new TypeToken<List<ArchiveMedical>>() {
							}.getType());
					Intent intent;
					intent = new Intent(this, CaseDetailActivity.class);
					// Only the first parsed record is passed on; an empty list would have no
					// element 0.
					intent.putExtra("medical",medicalEntity.get(0));
					startActivityForResult(intent, 1);
				}
				break;

			default:
				break;
			}
			return super.handleMessage(msg);
		}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			addCase();
			break;
		case R.id.archive_ll_treatment_type:
			intent = new Intent(this, TreamentTypeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.archive_ll_treatment_time:
			showDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Code 0 is the type picker, which returns display text in "data" and the code in
			// "type". Code 1 is the detail screen, and its OK closes this form with OK.
			if (requestCode == 0) {
				String dataStr = data.getStringExtra("data");
				caseType = data.getStringExtra("type");
				mTvTreatType.setText(dataStr);
			}else if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean check() {
		boolean valid = false;
		// mMedical is rebuilt on every call, so earlier failed attempts leave no old values in it.
		mMedical=new ArchiveMedical();
		mMedical.setPatientID(mPatientID);
		mMedical.setPID(PID);
		String type = mTvTreatType.getText().toString();
		String time = mTvTreatDate.getText().toString();
		String hospital = mEtHospital.getText().toString();
		String dept = mEtDept.getText().toString();
		String doctor = mEtDoctName.getText().toString();
		// The first missing field gets the toast and the later ones are not checked. Doctor name
		// is never required.
		if (TextUtils.isEmpty(caseType)) {
			showToast("就诊类型未选择");
		} else if (TextUtils.isEmpty(time)) {
			showToast("就诊时间未填写");
		} else if (hospital.length() == 0) {
			showToast("医院未填写");
		} else if (dept.length() == 0) {
			showToast("科室未填写");
		} else {
			mMedical.setTreatmentDate(time);
			mMedical.setHospital(hospital);
			mMedical.setFaculty(dept);
			mMedical.setDoctor(doctor);
			mMedical.setCaseType(caseType);
			valid = true;
		}
		return valid;
	}

	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_time_picker);
		final DatePicker dpTime = (DatePicker) window
				.findViewById(R.id.archive_dp_date);
		final NumberPicker npTime = (NumberPicker) window
				.findViewById(R.id.archive_np_date);
		// Index 0 maps to the first label and index 1 to the second. The OK handler below uses the
		// same mapping.
		String[] time = { "上午", "下午" };
		npTime.setDisplayedValues(time);
		npTime.setMaxValue(time.length - 1);
		npTime.setMinValue(0);
		npTime.setValue(0);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Capping at the current time blocks future dates, and init starts the picker on today.
		dpTime.setMaxDate(new Date().getTime());
		dpTime.init(year, month, day, null);
		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dpTime.getYear();
				int month = dpTime.getMonth();
				int day = dpTime.getDayOfMonth();
				// DatePicker months are zero-based, hence +1. For example, year Y, month index 2,
				// day 5 with index 1 gives "Y-3-5 下午", with no zero padding.
				String daystr = year + "-" + (month + 1) + "-" + day;
				if (npTime.getValue() == 0) {
					daystr += " 上午";
				} else {
					daystr += " 下午";
				}
				mTvTreatDate.setText(daystr);
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window
				.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss closes the dialog; the following cancel call has no visible effect once
				// it is dismissed.
				dlg.dismiss();
				dlg.cancel();
			}
		});
	}

}
