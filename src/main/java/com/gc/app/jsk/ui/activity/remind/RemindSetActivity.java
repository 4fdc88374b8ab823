/*
 * Shows the user's reminder subscriptions in three groups: medication (RT10), monitoring (RT15)
 * and wellness (RT20 or RT25). Each group appears as a count label and a dropdown popup under its
 * header. initData sends one "remindSubs" get request per group, and handleMessage parses each
 * reply into that group's list, updates the count label and refreshes the adapter. Popups are
 * built on first tap, sized by setWidth, and open only when the count label is not zero. Delete
 * asks for confirmation, sends a one-item delete and reloads page 1 on success. Add and edit open
 * RemindAddActivity, and onActivityResult reloads the affected group.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RemindEntity;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the hooks of BaseActivity: initComponent binds views, initData sets labels, sizes and
 * adapters and starts loading, and handleMessage receives request replies by request code.
 */
public class RemindSetActivity extends BaseActivity {
	private PopupWindow mPopWindowMedical;// 服药
	private PopupWindow mPopWindowMonnitor;// 检测
	private PopupWindow mPopWindowYS;// 养生
	private TextView mTvYSCnt;// 养生提醒条数
	private TextView mTvTitle;
	private Button mTvSubmit;// 新增
	private ImageView mIvMedical;// 服药上下箭头
	private ImageView mIvMonitor;// 检测上下箭头
	private ImageView mIvYS;// 养生上下箭头
	private View mVMedicalD;// 服药下，为了定位
	private View mVMonitorD;// 检测下，为了定位
	private View mVYSD;// 养生下，为了定位
	private TextView mTvMedicalCnt;// 服药提醒条数
	private TextView mTvMonitorCnt;// 监测提醒条数
	/**
	 * Each list is handed to its adapter by reference and is changed in place by handleMessage, so
	 * the popup lists see new data after notifyDataSetChanged.
	 */
	private List<RemindEntity> listmedical = new ArrayList<RemindEntity>();
	private List<RemindEntity> listmonitor = new ArrayList<RemindEntity>();
	private List<RemindEntity> listYS = new ArrayList<RemindEntity>();
	private BaseAdapter<RemindEntity> medicalAdapter;
	private BaseAdapter<RemindEntity> monitorAdapter;
	private BaseAdapter<RemindEntity> YSAdapter;
	/**
	 * Every list request sends pageNum and pageLimit; when pageNum is 1 the reply replaces the
	 * group's list instead of being appended to it.
	 */
	private int pageLimit = 20;// 每页显示条数
	private int pageNum = 1;// 当前页号
	/**
	 * Pipe-separated columns asked of the server for each reminder; CreateDate is what the
	 * wellness rows display.
	 */
	private String outputFields = "RemindSubsID|RemindTime|RemindContent|RemindType|RemindDays|DescField1|DescField2|DescField3|CreateDate";
	/**
	 * Newest subscriptions come first.
	 */
	private String sortKey = "CreateDate desc";
	/**
	 * Request codes come back as msg.what in handleMessage and choose which group a reply belongs
	 * to.
	 */
	private final static int REQ_MEDICAL_LIST = 4013;
	private final static int REQ_MONITOR_LIST = 4014;
	private final static int REQ_YS_LIST = 4015;
	private final static int REQ_MEDICAL_REMIND_DELETE = 4016;
	private final static int REQ_MONITOR_REMIND_DELETE = 4017;
	private final static int REQ_YS_REMIND_DELETE = 4018;
	/**
	 * Filled by setWidth and read when each popup is created and shown.
	 */
	private int xoffset;
	private int width;
	private int PopupWidth;

	/**
	 * Result codes for startActivityForResult; onActivityResult uses them to reload only the group
	 * that changed.
	 */
	private static final int FOR_RESULT_EDIT_MEDICAL = 4019;
	private static final int FOR_RESULT_EDIT_MONITOR = 4020;
	private static final int FOR_RESULT_EDIT_YS = 4021;
	private static final int FOR_RESULT_ADD_REMIND = 4022;

	@Override
	protected void initComponent() {
		// The layout must be set before any findViewById below, or the lookups find nothing.
		setContentView(R.layout.activity_remind_set);
		mTvMedicalCnt = (TextView) findViewById(R.id.remind_tv_medical_cnt);
		mTvMonitorCnt = (TextView) findViewById(R.id.remind_tv_monitor_cnt);
		mTvYSCnt = (TextView) findViewById(R.id.remind_tv_ys_cnt);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvSubmit = (Button) findViewById(R.id.btn_right);
		// The right header button is shown here; initData labels it as the add button.
		mTvSubmit.setVisibility(View.VISIBLE);
		mIvMedical = (ImageView) findViewById(R.id.remind_iv_medical);
		mIvMonitor = (ImageView) findViewById(R.id.remind_iv_monitor);
		mIvYS = (ImageView) findViewById(R.id.remind_iv_ys);
		mVMedicalD = findViewById(R.id.remind_v_medicalDown);
		mVMonitorD = findViewById(R.id.remind_v_monitorDown);
		mVYSD = findViewById(R.id.remind_v_YSDown);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Handles the header buttons and the three arrow icons. Each arrow closes the other two
		// popups first, so at most one group is open at a time.
		switch (v.getId()) {
		case R.id.btn_right:
			// 新增
			Intent intent = new Intent(RemindSetActivity.this, RemindAddActivity.class);
			startActivityForResult(intent, FOR_RESULT_ADD_REMIND);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.remind_iv_medical:
			// 弹出服药提醒
			if (mPopWindowMonnitor != null && mPopWindowMonnitor.isShowing()) {
				mPopWindowMonnitor.dismiss();
			}
			if (mPopWindowYS != null && mPopWindowYS.isShowing()) {
				mPopWindowYS.dismiss();
			}
			// Popups are created lazily, so initData must already have set PopupWidth and the
			// adapter.
			if (mPopWindowMedical == null) {
				initPopMedical();
			}
			if (mPopWindowMedical.isShowing()) {
				mPopWindowMedical.dismiss();
				mIvMedical.setImageResource(R.drawable.sign_arrow_down);
			} else {
				// The label reads like "3条"; splitting on 条 gives "3", which parses to 3, so the
				// popup opens. "0条" gives 0 and it stays closed.
				String s = mTvMedicalCnt.getText().toString();
				String cntstr[] = s.split("条");
				// 服药提醒有条数，才显示
				if (Integer.valueOf(cntstr[0]) != 0) {
					mPopWindowMedical.showAsDropDown(mVMedicalD, xoffset, 0);
					mIvMedical.setImageResource(R.drawable.sign_arrow_up);
				}
			}
			break;
		case R.id.remind_iv_monitor:
			// 弹出检测提醒
			if (mPopWindowMedical != null && mPopWindowMedical.isShowing()) {
				mPopWindowMedical.dismiss();
			}
			if (mPopWindowYS != null && mPopWindowYS.isShowing()) {
				mPopWindowYS.dismiss();
			}
			if (mPopWindowMonnitor == null) {
				initPopMonitor();
			}
			if (mPopWindowMonnitor.isShowing()) {
				mPopWindowMonnitor.dismiss();
				mIvMonitor.setImageResource(R.drawable.sign_arrow_down);
			} else {
				// 弹出来是检测提醒，有条数，才显示
				String s = mTvMonitorCnt.getText().toString();
				// Only a zero count yields a label starting with "0": "0条" stays closed, while
				// "10条" starts with "1" and opens.
				if (!s.startsWith("0")) {
					mPopWindowMonnitor.showAsDropDown(mVMonitorD, xoffset, 0);
					mIvMonitor.setImageResource(R.drawable.sign_arrow_up);
				}
			}
			break;
		case R.id.remind_iv_ys:
			// 弹出养生提醒
			if (mPopWindowMedical != null && mPopWindowMedical.isShowing()) {
				mPopWindowMedical.dismiss();
			}
			if (mPopWindowMonnitor != null && mPopWindowMonnitor.isShowing()) {
				mPopWindowMonnitor.dismiss();
			}
			if (mPopWindowYS == null) {
				initPopYS();
			}
			if (mPopWindowYS.isShowing()) {
				mPopWindowYS.dismiss();
				mIvYS.setImageResource(R.drawable.sign_arrow_down);
			} else {
				String s = mTvYSCnt.getText().toString();
				// 养生提醒有条数，才显示
				if (!s.startsWith("0")) {
					mPopWindowYS.showAsDropDown(mVYSD, xoffset, 0);
					mIvYS.setImageResource(R.drawable.sign_arrow_up);
				}
			}
			break;
		default:
			break;
		}
	}

	// 宽度
	public void setWidth() {
		// Example: a 1080-pixel-wide screen gives PopupWidth 972 and xoffset (1080 - 972) / 2 =
		// 54, so the popup is centred under its anchor view.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		PopupWidth = (int) (width * 0.9);
		xoffset = (width - PopupWidth) / 2;// 设置x轴偏移量
	}

	@Override
	protected void initData() {
		mTvTitle.setText("设置");
		mTvSubmit.setText("新增");
		// Must run before any popup is created, because the popup size is fixed at construction.
		setWidth();
		// handleMessage calls notifyDataSetChanged on the adapters assigned below, so they must
		// exist before any list reply is handled.
		getMedicalList();
		getMonitorList();
		getYSList();
		// 服药提醒
		medicalAdapter = new BaseAdapter<RemindEntity>(this, listmedical, R.layout.item_pop_remind) {
			@Override
			public void convert(ViewHolder holder, final RemindEntity item) {
				// Shows DescField1, a space, then DescField2 and DescField3 joined with no
				// separator.
				holder.setText(R.id.remind_tv_title, item.getDescField1() + " " + item.getDescField2()
						+ item.getDescField3());
				holder.setText(R.id.remind_tv_time, item.getRemindTime());
				ImageView iv1 = (ImageView) holder.getView(R.id.remind_iv_delete);
				iv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// showDialog passes 1 for OK and 0 for cancel; only OK deletes.
						showDialog("提示", "是否删除提醒？", RemindSetActivity.this, new OnButtonClickListener() {
							@Override
							public void onClick(int value) {
								if (value == 1) {
									deleteMedicalRemind(item);
								}
							}
						});
					}
				});
				ImageView iv2 = (ImageView) holder.getView(R.id.remind_iv_edit);
				iv2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindSetActivity.this, RemindAddActivity.class);
						// The tapped entity goes to RemindAddActivity under "remindEntity". The
						// result code makes onActivityResult reload only the medication list.
						intent.putExtra("remindEntity", item);
						startActivityForResult(intent, FOR_RESULT_EDIT_MEDICAL);
					}
				});
			}
		};
		// 检测提醒
		monitorAdapter = new BaseAdapter<RemindEntity>(this, listmonitor, R.layout.item_pop_remind) {
			@Override
			public void convert(ViewHolder holder, final RemindEntity item) {
				// Monitoring rows show only DescField1 as their title.
				holder.setText(R.id.remind_tv_title, item.getDescField1());
				holder.setText(R.id.remind_tv_time, item.getRemindTime());
				ImageView iv1 = (ImageView) holder.getView(R.id.remind_iv_delete);
				iv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog("提示", "是否删除提醒？", RemindSetActivity.this, new OnButtonClickListener() {
							@Override
							public void onClick(int value) {
								if (value == 1) {
									deleteMonitorRemind(item);
								}
							}
						});
					}
				});
				ImageView iv2 = (ImageView) holder.getView(R.id.remind_iv_edit);
				iv2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindSetActivity.this, RemindAddActivity.class);
						intent.putExtra("remindEntity", item);
						startActivityForResult(intent, FOR_RESULT_EDIT_MONITOR);
					}
				});
			}
		};
		// 养生提醒
		YSAdapter = new BaseAdapter<RemindEntity>(this, listYS, R.layout.item_pop_remind) {
			@Override
			public void convert(ViewHolder holder, final RemindEntity item) {
				// RT20 rows get the 12-period wellness title; any other type in this list, which
				// the query limits to RT25, gets the 24-solar-term title.
				if ("RT20".equals(item.getRemindType())) {
					holder.setText(R.id.remind_tv_title, "12时辰养生");
				} else {
					holder.setText(R.id.remind_tv_title, "24节气养生");
				}
				// Wellness rows show the creation time, not RemindTime, reformatted by TimeTool
				// from the yyyy-MM-dd HH:mm:ss pattern.
				holder.setText(R.id.remind_tv_time, TimeTool.formatDisplayTime(item.getCreateDate(),
						"yyyy-MM-dd HH:mm:ss"));
				ImageView iv1 = (ImageView) holder.getView(R.id.remind_iv_delete);
				iv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog("提示", "是否删除提醒？", RemindSetActivity.this, new OnButtonClickListener() {
							@Override
							public void onClick(int value) {
								if (value == 1) {
									deleteYSRemind(item);
								}
							}
						});
					}
				});
				ImageView iv2 = (ImageView) holder.getView(R.id.remind_iv_edit);
				iv2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RemindSetActivity.this, RemindAddActivity.class);
						intent.putExtra("remindEntity", item);
						startActivityForResult(intent, FOR_RESULT_EDIT_YS);
					}
				});
			}
		};
	}

	@Override
	protected void registerListener() {

	}

	/**
	 * 回调更新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resetting to page 1 makes the reload replace the group's list rather than append a
		// second copy of it.
		pageNum = 1;
		// A cancelled or failed return reloads nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 编辑服药提醒
			case FOR_RESULT_EDIT_MEDICAL:
				getMedicalList();
				break;
			// 编辑检测提醒
			case FOR_RESULT_EDIT_MONITOR:
				getMonitorList();
				break;
			// 编辑养生提醒
			case FOR_RESULT_EDIT_YS:
				getYSList();
				break;
			// 新增健康提醒
			case FOR_RESULT_ADD_REMIND:
				// The add screen must return the new entity under "remindEntity"; its RemindType
				// picks the group to reload, and any other type reloads nothing.
				RemindEntity r = (RemindEntity) data.getSerializableExtra("remindEntity");
				if ("RT10".equals(r.getRemindType())) {// 服药类型
					getMedicalList();
				} else if ("RT15".equals(r.getRemindType())) {// 检测类型
					getMonitorList();
				} else if ("RT20".equals(r.getRemindType()) || "RT25".equals(r.getRemindType())) {
					// 节气，时辰养生
					getYSList();
				}
				break;
			default:
				break;
			}
		}
		// Always passes the result on to BaseActivity after the group reloads have been requested.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 弹出服药提醒
	private void initPopMedical() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_remind, null);
		mPopWindowMedical = new PopupWindow(view, PopupWidth, LayoutParams.WRAP_CONTENT);
		// Touches outside the popup close it; the dismiss listener then resets the arrow, however
		// the popup was closed.
		mPopWindowMedical.setFocusable(false);
		mPopWindowMedical.setOutsideTouchable(true);
		mPopWindowMedical.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mIvMedical.setImageResource(R.drawable.sign_arrow_down);
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.lv_remind);
		// The adapter is shared with handleMessage, so later list updates show up in this popup
		// without rebuilding it.
		listview.setAdapter(medicalAdapter);
	}

	// 弹出检测提醒
	private void initPopMonitor() {
		// Same shape as initPopMedical, bound to the monitoring adapter and arrow.
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_remind, null);
		mPopWindowMonnitor = new PopupWindow(view, PopupWidth, LayoutParams.WRAP_CONTENT);
		mPopWindowMonnitor.setOutsideTouchable(true);
		mPopWindowMonnitor.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mIvMonitor.setImageResource(R.drawable.sign_arrow_down);
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.lv_remind);
		listview.setAdapter(monitorAdapter);
	}

	// 弹出养生提醒
	private void initPopYS() {
		// Same shape as initPopMedical, bound to the wellness adapter and arrow.
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_remind, null);
		mPopWindowYS = new PopupWindow(view, PopupWidth, LayoutParams.WRAP_CONTENT);
		mPopWindowYS.setFocusable(false);
		mPopWindowYS.setOutsideTouchable(true);
		mPopWindowYS.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mIvYS.setImageResource(R.drawable.sign_arrow_down);
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.lv_remind);
		listview.setAdapter(YSAdapter);
	}

	/**
	 * Builds a custom confirm dialog and reports the chosen button to listener as an int.
	 */
	public void showDialog(String title, String content, Context context, final OnButtonClickListener listener) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() runs before setContentView so the window already exists when its content is
		// replaced with my_dialog.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);
		text_dialog_title.setText(title);
		txt_dialog_content.setText(content);
		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		// Dismisses before calling the listener, so a delete request is sent only after the dialog
		// has closed.
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				listener.onClick(1);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
				listener.onClick(0);
			}
		});
	}

	/**
	 * Callback for showDialog: 1 means OK, 0 means cancel.
	 */
	private static interface OnButtonClickListener {
		public void onClick(int value);
	}

	/**
	 * Asks for one page of medication reminders; the "fields" filter limits RemindType to RT10.
	 */
	private void getMedicalList() {
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("get");
		reqMsg.put("pageNum", pageNum);
		reqMsg.put("pageLimit", pageLimit);
		reqMsg.put("outputFields", outputFields);
		reqMsg.put("sortKey", sortKey);
		reqMsg.put("fields", "RemindType|RT10");
		request(handler, reqMsg, REQ_MEDICAL_LIST);
	}

	/**
	 * Same request as getMedicalList, filtered to RemindType RT15 and answered under
	 * REQ_MONITOR_LIST.
	 */
	private void getMonitorList() {
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("get");
		reqMsg.put("pageNum", pageNum);
		reqMsg.put("pageLimit", pageLimit);
		reqMsg.put("outputFields", outputFields);
		reqMsg.put("sortKey", sortKey);
		reqMsg.put("fields", "RemindType|RT15");
		request(handler, reqMsg, REQ_MONITOR_LIST);
	}

	private void getYSList() {
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("get");
		reqMsg.put("pageNum", pageNum);
		reqMsg.put("pageLimit", pageLimit);
		reqMsg.put("outputFields", outputFields);
		reqMsg.put("sortKey", sortKey);
		// One request covers both wellness types through an in-list filter on RemindType.
		reqMsg.put("fields", "RemindType|in ('RT20','RT25')");
		request(handler, reqMsg, REQ_YS_LIST);
	}

	/**
	 * Sends the single entity as a one-element JSON array, serialised by the gson instance from
	 * BaseActivity, in a "delete" sub-message.
	 */
	private void deleteMedicalRemind(RemindEntity item) {
		List<RemindEntity> list = new ArrayList<RemindEntity>();
		list.add(item);
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("delete");
		reqMsg.put("data", gson.toJson(list));
		request(handler, reqMsg, REQ_MEDICAL_REMIND_DELETE);
	}

	/**
	 * Same one-element delete as deleteMedicalRemind, answered under REQ_MONITOR_REMIND_DELETE.
	 */
	private void deleteMonitorRemind(RemindEntity item) {
		List<RemindEntity> list = new ArrayList<RemindEntity>();
		list.add(item);
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("delete");
		reqMsg.put("data", gson.toJson(list));
		request(handler, reqMsg, REQ_MONITOR_REMIND_DELETE);
	}

	/**
	 * Same one-element delete as deleteMedicalRemind, answered under REQ_YS_REMIND_DELETE.
	 */
	private void deleteYSRemind(RemindEntity item) {
		List<RemindEntity> list = new ArrayList<RemindEntity>();
		list.add(item);
		RequestMessage reqMsg = new RequestMessage("remindSubs");
		reqMsg.setSubMsgType("delete");
		reqMsg.put("data", gson.toJson(list));
		request(handler, reqMsg, REQ_YS_REMIND_DELETE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For every request code, arg1 of 1 means success; any other value leaves lists and labels
		// untouched.
		switch (msg.what) {
		case REQ_MEDICAL_LIST:// 服药提醒
			if (msg.arg1 == 1) {
				// msg.obj holds the JSON array text, parsed into a typed list through the
				// TypeToken.
				List<RemindEntity> data = (List<RemindEntity>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<List<RemindEntity>>() {
						}.getType());
				if (pageNum == 1) {
					listmedical.clear();
				}
				// A null or empty reply on page 1 leaves the list empty, so the label becomes
				// "0条".
				if (data != null && data.size() > 0) {
					listmedical.addAll(data);
				}
				// Writes the "<n>条" text that onClick later parses to decide whether the popup may
				// open.
				mTvMedicalCnt.setText(listmedical.size() + "条");
				// If the group has just become empty, its open popup is closed.
				changeCount(listmedical.size(), mPopWindowMedical);
				medicalAdapter.notifyDataSetChanged();
			}
			break;
		case REQ_MONITOR_LIST:// 检测提醒
			if (msg.arg1 == 1) {
				// Same parse-and-refresh steps as the medication case, using the monitoring list,
				// label and popup.
				List<RemindEntity> data = (List<RemindEntity>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<List<RemindEntity>>() {
						}.getType());
				if (pageNum == 1) {
					listmonitor.clear();
				}
				if (data != null && data.size() > 0) {
					listmonitor.addAll(data);
				}
				mTvMonitorCnt.setText(listmonitor.size() + "条");
				changeCount(listmonitor.size(), mPopWindowMonnitor);
				monitorAdapter.notifyDataSetChanged();
			}
			break;
		case REQ_YS_LIST:// 养生提醒
			if (msg.arg1 == 1) {
				// Same parse-and-refresh steps as the medication case, using the wellness list,
				// label and popup.
				List<RemindEntity> data = (List<RemindEntity>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<List<RemindEntity>>() {
						}.getType());
				if (pageNum == 1) {
					listYS.clear();
				}
				if (data != null && data.size() > 0) {
					listYS.addAll(data);
				}
				mTvYSCnt.setText(listYS.size() + "条");
				changeCount(listYS.size(), mPopWindowYS);
				YSAdapter.notifyDataSetChanged();
			}
			break;
		case REQ_MEDICAL_REMIND_DELETE:// 服药提醒删除
			if (msg.arg1 == 1) {
				// After a successful delete the whole group is fetched again from page 1, not
				// edited locally.
				pageNum = 1;
				getMedicalList();
			}
			break;
		case REQ_MONITOR_REMIND_DELETE:// 检测提醒删除
			if (msg.arg1 == 1) {
				pageNum = 1;
				getMonitorList();
			}
			break;
		case REQ_YS_REMIND_DELETE:// 养生提醒删除
			if (msg.arg1 == 1) {
				pageNum = 1;
				getYSList();
			}
			break;
		}
		// Every message, handled here or not, is passed on to BaseActivity.
		return super.handleMessage(msg);
	}

	/**
	 * 切换小箭头
	 */
	public void changeCount(int count, PopupWindow p) {
		// Acts only when the count is zero and the popup has been created. Dismissing also fires
		// that popup's own dismiss listener, which resets its group's arrow.
		if (count == 0) {
			if (p != null) {
				p.dismiss();
				mIvYS.setImageResource(R.drawable.sign_arrow_down);
			}
		}
	}
}
