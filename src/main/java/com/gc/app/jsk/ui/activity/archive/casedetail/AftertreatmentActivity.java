/*
 * Shows and edits the post-operative treatment part of an ArchiveMedical record passed in under
 * the "medical" extra. initData fills the type, date and count views from that entity. Each of the
 * six rows opens a screen or dialog: the type picker (request 1), a date dialog, or general input
 * and select screens (request 3). onActivityResult writes what those return into the shared
 * medEntity field. save posts the IDs, method and date, and handleMessage returns the entity to
 * the caller once the reply under what 110 reports success; rows two to six first require a
 * method, via check.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.archive.TreamentTypeActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 术后治疗
 */
public class AftertreatmentActivity extends BaseActivity {

	private TextView titleTV;
	private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6;
	private TextView treattypeTV, treattimeTV, treatcountTV;
	/**
	 * The record being edited; replaced entirely by request-3 results and handed back to the
	 * caller on back or after a successful save.
	 */
	private ArchiveMedical medEntity;

	@Override
	protected void initComponent() {
		// Theme and window feature are set before setContentView, since Android only accepts
		// window features requested before content is added.
		setTheme(android.R.style.Theme_Holo_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aftertreatment);

		titleTV = (TextView) this.findViewById(R.id.text_title);
		layout1 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout1);
		layout2 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout2);
		layout3 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout3);
		layout4 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout4);
		layout5 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout5);
		layout6 = (RelativeLayout) this.findViewById(R.id.afertreatmentlayout6);
		treattypeTV = (TextView) this.findViewById(R.id.treattype);
		treattimeTV = (TextView) this.findViewById(R.id.treattime);
		treatcountTV = (TextView) this.findViewById(R.id.treatcount);

		// The shared title bar's right button is shown and labelled 保存; onClick routes btn_right
		// to save.
		Button mBtnSubmit = (Button) this.findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");
	}

	@Override
	protected void initData() {
		titleTV.setText("术后治疗");

		// getExtras() is used directly, so the starting intent is expected to carry extras; a
		// missing "medical" entry leaves medEntity null and all three views untouched.
		medEntity = (ArchiveMedical) this.getIntent().getExtras().getSerializable("medical");
		if (medEntity != null) {
			// 治疗方式
			if (!TextUtils.isEmpty(medEntity.getOperationTherapyMethod())) {
				// Only BM03 and BM04 get labels; any other non-empty code leaves the type view at
				// its layout default.
				if ("BM03".equals(medEntity.getOperationTherapyMethod())) {
					treattypeTV.setText("放疗");
				} else if ("BM04".equals(medEntity.getOperationTherapyMethod())) {
					treattypeTV.setText("化疗");
				}
			}

			// 治疗时间 和 治疗次数
			if ("BM03".equals(medEntity.getOperationTherapyMethod())) {
				// The count field depends on the method: BM03 reads RadioTherapyTimes and BM04
				// TherapyTimes. Both read the date from OperationTherapyDate; TreatmentDate is the
				// record's own date.
				if (!TextUtils.isEmpty(medEntity.getOperationTherapyDate())) {
					treattimeTV.setText(medEntity.getOperationTherapyDate());
				}
				if (!TextUtils.isEmpty(medEntity.getRadioTherapyTimes())) {
					treatcountTV.setText(medEntity.getRadioTherapyTimes()
							+ "次");
				}
			} else if ("BM04".equals(medEntity.getOperationTherapyMethod())) {
				if (!TextUtils.isEmpty(medEntity.getOperationTherapyDate())) {
					treattimeTV.setText(medEntity.getOperationTherapyDate());
				}
				if (!TextUtils.isEmpty(medEntity.getTherapyTimes())) {
					treatcountTV.setText(medEntity.getTherapyTimes() + "次");
				}
			}

		}
	}

	@Override
	protected void registerListener() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
	}

	public void onClick(View v) {
		// One Intent is built up front and used only by the branches that start another activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithData();
			break;
		case R.id.btn_right:
			save();
			break;

		// 治疗方式
		case R.id.afertreatmentlayout1:
			// The picker learns its caller through "from", and its answer comes back as request
			// code 1.
			intent.setClass(this, TreamentTypeActivity.class);
			intent.putExtra("from", "AftertreatmentActivity");
			startActivityForResult(intent, 1);
			break;
			
		// 治疗日期
		case R.id.afertreatmentlayout2:
			if (check()) {
				showDialog();
			}
			break;

		// 治疗次数
		case R.id.afertreatmentlayout3:
			if (check()) {
				intent.setClass(this, CaseGeneralInputActivity.class);
				// The type extra tells the input screen which count to edit; a method other than
				// BM03 or BM04 sends no type at all.
				if ("BM03".equals(medEntity.getOperationTherapyMethod()))
					intent.putExtra("type", "放疗次数");
				else if ("BM04".equals(medEntity.getOperationTherapyMethod()))
					intent.putExtra("type", "化疗次数");
				intent.putExtra("medical", medEntity);
				startActivityForResult(intent, 3);
			}
			break;

		// 方案
		case R.id.afertreatmentlayout4:
			if (check()) {
				intent.putExtra("type", "方案");
				intent.putExtra("medical", medEntity);
				intent.setClass(this, CaseGeneralInputActivity.class);
				startActivityForResult(intent, 3);
			}

			break;

		// 不良反应
		case R.id.afertreatmentlayout5:
			if (check()) {
				intent.putExtra("type", "不良反应");
				intent.putExtra("medical", medEntity);
				// Adverse reactions use the select screen rather than the input screen, but all
				// three share request code 3 and the same result handling.
				intent.setClass(this, CaseGeneralSelectActivity.class);
				startActivityForResult(intent, 3);
			}

			break;
		// 处理
		case R.id.afertreatmentlayout6:
			if (check()) {
				intent.putExtra("type", "处理");
				intent.putExtra("medical", medEntity);
				intent.setClass(this, CaseGeneralInputActivity.class);
				startActivityForResult(intent, 3);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 区分请求，RESULT_OK 表示有返回数据
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String dataStr = data.getStringExtra("data");
				String caseType = data.getStringExtra("type");
				treattypeTV.setText(dataStr);
				// Only the method code is stored; the date and count fields keep what they held,
				// and the count view is not refreshed here.
				medEntity.setOperationTherapyMethod(caseType);
				break;
			case 3:
				ArchiveMedical entity = (ArchiveMedical) data.getSerializableExtra("medical");
				// The returned entity replaces medEntity entirely; only the count view is
				// refreshed, since plan, reactions and handling are not displayed on this screen.
				medEntity = entity;
				// 显示放疗或化疗次数
				if ("BM03".equals(medEntity.getOperationTherapyMethod())) {
					if (!TextUtils.isEmpty(medEntity.getRadioTherapyTimes())) {
						treatcountTV.setText(medEntity.getRadioTherapyTimes()
								+ "次");
					}
				} else if ("BM04".equals(medEntity.getOperationTherapyMethod())) {
					if (!TextUtils.isEmpty(medEntity.getTherapyTimes())) {
						treatcountTV.setText(medEntity.getTherapyTimes()
								+ "次");
					}
				}
				break;
			}
		}
	}

	/**
	 * 选择治疗日期和时段
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialog() {
		// The dialog is shown first so its window exists, then that window's content is replaced
		// by the custom picker layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_time_picker);

		final DatePicker dpTime = (DatePicker) window.findViewById(R.id.archive_dp_date);
		final NumberPicker npTime = (NumberPicker) window.findViewById(R.id.archive_np_date);
		String[] time = { "上午", "下午" };
		npTime.setDisplayedValues(time);
		// Max then min limit the picker to the two labels: index 0 is 上午 and index 1 is 下午.
		npTime.setMaxValue(time.length - 1);
		npTime.setMinValue(0); // 最小值
		npTime.setValue(0); // 默认上午 0

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 日期不能晚于今天
		dpTime.setMaxDate(new Date().getTime());
		// 初始化为今天
		dpTime.init(year, month, day, null);

		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 拼接日期和时段，如 2014-9-9 上午
				int year = dpTime.getYear();
				int month = dpTime.getMonth();
				int day = dpTime.getDayOfMonth();
				// DatePicker months are zero-based, hence month + 1; month index 0 prints as "1",
				// and neither month nor day is zero-padded.
				String daystr = year + "-" + (month + 1) + "-" + day;
				if (npTime.getValue() == 0) {
					daystr += " 上午";
				} else {
					daystr += " 下午";
				}
				treattimeTV.setText(daystr);
				// The chosen date is kept as OperationTherapyDate for either method, the field
				// initData reads.
				if ("BM03".equals(medEntity.getOperationTherapyMethod())
						|| "BM04".equals(medEntity.getOperationTherapyMethod()))
					medEntity.setOperationTherapyDate(daystr);
				dlg.dismiss();

			}
		});

		// 取消按钮
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}
		});

	}

	/**
	 * 保存信息
	 **/
	private void save() {
		// The progress dialog stays up until handleMessage receives what 110, which dismisses it
		// whatever arg1 says.
		showProgressDialog("正在保存");
		RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
		params.put("subMsgType", "post");
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		// A failure while filling the object is only printed; the request is still sent with the
		// fields put before the failure.
		try {
			
			object.put("PatientID", medEntity.getPatientID());//病人ID
			object.put("MRID", medEntity.getMRID());//病历ID
			object.put("OperationTherapyMethod", medEntity.getOperationTherapyMethod());//术后方式
			// Only the IDs, the method and its date are sent. The counts are not part of this
			// payload.
			if ("BM03".equals(medEntity.getOperationTherapyMethod())
					|| "BM04".equals(medEntity.getOperationTherapyMethod()))
				object.put("OperationTherapyDate", medEntity.getOperationTherapyDate());//放疗或化疗时间
		} catch (Throwable e) {
			e.printStackTrace();
		}
		array.put(object);
		params.put("data", array);
		// The one-record array goes under "data" with version 2; the last argument, 110, is the
		// what value handleMessage matches.
		params.put("version", 2);
		request(handler, params, 110);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 110:
			dismissProgressDialog();
			// Only arg1 of 1 shows the toast and closes the screen; any other value leaves the
			// user here with the progress dialog gone.
			if (msg.arg1 == 1) {
				showToast("保存成功");
				Intent intent = new Intent();
				intent.putExtra("medical", medEntity);
				 setResult(RESULT_OK, intent);
				 finish();
			}

			break;

		default:
			break;
		}
		// Every message, 110 included, is passed on to the base handler as well.
		return super.handleMessage(msg);
	}

	// 判断是否选择了治疗方式
	private boolean check() {
		boolean is = true;
		// An empty method means none was picked yet, so the toast asks for one and the calling row
		// skips its action.
		if (TextUtils.isEmpty(medEntity.getOperationTherapyMethod())) {
			showToast("请先选择治疗方式");
			is = false;
		}
		return is;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes before the key is passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 处理手机返回
			finishWithData();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回并带回病历数据
	private void finishWithData() {
		// The entity is returned with RESULT_OK even when nothing was saved, so the caller also
		// receives local edits that were never posted.
		Intent intent = new Intent();
		intent.putExtra("medical", medEntity);
		setResult(RESULT_OK, intent);
		finish();
	}

}
