/*
 * Drives the detection tab: a carousel of the user's followed measurement types with their latest
 * values, a shake or tap that starts a device measurement, a result panel with Save and Cancel,
 * and a paged list of recent records for the selected type. onLazyLoad builds the carousel from
 * cache once and requests target thresholds and latest data. Selecting a carousel item sets type,
 * posts a type-change message that reconfigures the monitor, and either fetches the recent list or
 * reuses a per-type cached list. Device events arrive on the shared handler as what 1000 and are
 * routed by arg1 through handleMonitorMessage. A final reading waits in detectData until Save
 * uploads it, and the upload reply triggers fresh requests.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flow.FancyCoverFlow;
import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.sensor.shake.ShakeListener;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ToastUtil;
import com.gc.app.hc.device.common.MonitorConstants;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.GalleryDetectAdapter;
import com.gc.app.jsk.adapter.MonitorAdapter;
import com.gc.app.jsk.constant.HandlerConstant;
import com.gc.app.jsk.db.DBConstants;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.RecentDetectChild;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.TargetInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JsonAjaxService;
import com.gc.app.jsk.ui.activity.detect.DayReportActivity;
import com.gc.app.jsk.ui.activity.detect.HeartRateDetectActivity;
import com.gc.app.jsk.ui.activity.main.TipsViewActivity;
import com.gc.app.jsk.ui.activity.mine.MyProfileActivity;
import com.gc.app.jsk.ui.activity.mine.MyTargetActivity;
import com.gc.app.jsk.ui.view.AutoListView;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.DetectionResultView;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.MyCircleBarView1;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.MsgDialog;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.pulltozoomview.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DetectTabFragment extends BaseTabFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ShakeListener.OnShakeListener, EmptyContentView.EmptyViewClickListener
{
	/**
	 * Handler what codes owned by this fragment; handleMessage routes on them, while monitor
	 * events come in under what 1000 and go to handleMonitorMessage.
	 */
	private static final int MSG_WHAT_JSK_DETECT_NOT_FOUND = 5002;
	private static final int MSG_WHAT_JSK_DETECT_TYPE_CHANGE = 5001;
	private static final int MSG_WHAT_JSK_DETECT_LIST_DELETE = 1144;
	private static final int MSG_WHAT_JSK_DETECT_TARGET_INFO = 5004;
	private static final int MSG_WHAT_JSK_DETECT_LIST_INFO = 5005;

	/**
	 * Layout states accepted by setViewState; NODETECT and NODAT give the same layout, and any
	 * other value leaves the views as they are.
	 */
	private static final int RECENT_DETECT_NODAT = 211;
	private static final int RECENT_DETECT_NODETECT = 212;
	private static final int RECENT_DETECT_NOTODAY = 213;
	private static final int RECENT_DETECT_HAVETODAY = 214;
	private static final int RECENT_DETECT_LOAD = 215;
	private static final int RECENT_DETECT_DETECT_RESULT = 216;
	/**
	 * Request codes for startActivityForResult; MonitorConstants.REQUEST_ENABLE_BT is used
	 * separately for the Bluetooth enable request.
	 */
	private static final int REQUEST_CODE_ECG_DETECT = 0b1101111;
	/**
	 * Distinct request codes so onActivityResult can tell the ECG screen, the day report screen
	 * and the profile editor apart.
	 */
	private static final int REQUEST_CODE_INPUT = 0b1110000;
	private static final int REQUEST_CODE_PROFILE_EDIT = 0b1110001;
	/**
	 * Built in initData with this fragment's handler, so device callbacks are delivered back
	 * through handleMessage.
	 */
	private MonitorAdapter mMonitorAdapter;
	private GalleryDetectAdapter galleryAdapter;
	private BaseAdapter<RecentDetectChild> recentDetectAdapter;

	private ShakeListener mShakeListener;
	private Vibrator mVibrator;
	/**
	 * Counts search timeouts reported as arg1 9 without a pending reconnect; on the third one
	 * handleMonitorMessage resets it to 0 and shows help, and detectItemChanged also resets it.
	 */
	private int mScanCount = 0;

	private Button mBtnSetTarget;
	private Button mBtnSave;
	private Button mBtnCancel;
	private LinearLayout mLlDetectDetail;
	private LinearLayout mLlShake;
	private TextView mLlHelp;
	private TextView mTvDetectDesc;
	private TextView mTvDevices;
	private LinearLayout todayRecentLayout;
	private AutoListView listView;
	/**
	 * Backing list of galleryAdapter; it is cleared and refilled in place so the adapter sees the
	 * changes, and after each refill it holds at least one entry (an empty placeholder when
	 * nothing matches).
	 */
	private ArrayList<DetectionInfo> detectionInfos;
	private FancyCoverFlow galleryFlow;
	/**
	 * Currently selected carousel item; click handlers, the monitor message handler and the upload
	 * path all read it.
	 */
	private DetectionInfo detectionInfo;
	private DetectionResultView mDrvDetect;
	private TextView mTvTestingTime;
	private LinearLayout shopLinearLayout;
	private LinearLayout noDataLinearLayout;
	private TextView noDataTV;
	private EmptyContentView emptyContentView;
	private TextView monitorTV;
	private Dialog mDialogProfile;
	private ArrayList<TargetInfo> targetInfolist;
	/**
	 * Holds the last final reading from the device; each new final reading replaces its contents,
	 * and Save passes this same map to detectionDataAdd.
	 */
	private Map<String, Object> detectData = new HashMap<String, Object>();
	/**
	 * True until the first onLazyLoad, which makes the setup in that method run once.
	 */
	private boolean isOnLazyLoad = true;
	/**
	 * Page number sent as pageNum; page 1 replaces childList, any other page appends to it.
	 */
	private int currentPage = 1;
	private int pageLimit = 5;
	/**
	 * The recent-records adapter is built over this exact list, so it is always changed in place
	 * and never reassigned.
	 */
	private List<RecentDetectChild> childList = new ArrayList<RecentDetectChild>();
	/**
	 * Cleared once a page comes back empty or a later page returns fewer than pageLimit rows; the
	 * footer then only shows an all-loaded toast.
	 */
	private boolean isNeedLoadMore = true;
	/**
	 * Row position chosen in the delete dialog, read back when the delete reply arrives.
	 */
	private int deleteId;
	private ProgressBar progressBar;
	private TextView tvListViewFoot;
	private boolean haveToday;
	/**
	 * Type code of the selected item, such as "BP"; it decides which list is requested and how
	 * rows are drawn.
	 */
	private String type;
	/**
	 * Followed types joined with "|", for example "BG|BP|HW"; entries are filtered with a
	 * substring contains check.
	 */
	private String attentions;
	/**
	 * Set when the user opens the target screen, so onResume skips one latest-data request after
	 * the followed types change.
	 */
	private boolean gotoSetTarget = false;
	/**
	 * Per-type stale flags: true means the recent list for that type must be fetched; getTypeList
	 * clears the flag once a list is cached, and personInfoChanged sets them all back to true.
	 */
	private boolean BPRequest = true;
	private boolean BFRequest = true;
	private boolean BARequest = true;
	private boolean BGRequest = true;
	private boolean HWRequest = true;
	private boolean ECGRequest = true;
	/**
	 * Per-type copies of the recent list, filled by getTypeList and reused when the user swipes
	 * back to a type whose flag is cleared.
	 */
	private List<RecentDetectChild> BPList = new ArrayList<RecentDetectChild>();
	private List<RecentDetectChild> BAList = new ArrayList<RecentDetectChild>();
	private List<RecentDetectChild> BFList = new ArrayList<RecentDetectChild>();
	private List<RecentDetectChild> BGList = new ArrayList<RecentDetectChild>();
	private List<RecentDetectChild> ECGList = new ArrayList<RecentDetectChild>();
	private List<RecentDetectChild> HWList = new ArrayList<RecentDetectChild>();
	private View footView;
	private View headView;
	private View contentView;
	private PullToZoomScrollViewEx scrollView;
	/**
	 * Lookup tables filled lazily by distinguishKind: row i of msg belongs to kinds[i], and column
	 * j of msg, imageId and color belongs to the status code msg0[j].
	 */
	String[] kinds = null;
	String[] msg0 = null;
	int[] color = null;
	int[] imageId = null;
	String[][] msg = null;
	private DetectTabFragmentUtil detectTabFragmentUtil;

	@Override
	public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initPullZoomScrollView must run here because it fills the view fields that
		// registerListener and the handlers later use.
		View view = inflater.inflate(R.layout.fragment_tab_detect, null);
		scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view_detect);
		initPullZoomScrollView();
		return view;
	}

	@Override
	protected void initData()
	{
		// Passing the handler ties all monitor callbacks to this fragment's message loop.
		mMonitorAdapter = new MonitorAdapter(getActivity(), handler);
		mShakeListener = new ShakeListener(getActivity());
		detectTabFragmentUtil = new DetectTabFragmentUtil(getActivity());
	}

	@Override
	protected void onLazyLoad()
	{
		// Later calls do nothing; the carousel is built before the requests so galleryAdapter
		// exists when dealRequestLatestData runs.
		if (isOnLazyLoad)
		{
			isOnLazyLoad = false;
			detectTabFragmentUtil.showTipsView();
			initDetectDataAndGallery();
			requestTargetInfo();
			requestLatestData();
		}
	}

	@Override
	protected void registerListener()
	{
		galleryFlow.setOnItemSelectedListener(this);
		galleryFlow.setOnItemClickListener(this);
		mLlHelp.setOnClickListener(this);
		mLlShake.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnSetTarget.setOnClickListener(this);
		mLlDetectDetail.setOnClickListener(this);
		mTvDevices.setOnClickListener(this);
		shopLinearLayout.setOnClickListener(this);
		emptyContentView.setOnEmptyClickListener(this);
		mShakeListener.setOnShakeListener(this);
		// A long press on a recent record asks whether to delete it; returning false leaves the
		// press unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showIsExitDialog(position);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.detect_shop_layout:
			detectTabFragmentUtil.goShoping();
			break;
		case R.id.jsk_tv_supp_equ:
			detectTabFragmentUtil.checkDevice();
			break;

		case R.id.jsk_ll_shake:
			detectingHC();
			break;

		case R.id.jsk_ll_help:
			detectTabFragmentUtil.checkHelpTip();
			break;
		// Cancel throws away the shown result by switching back to the list layout that matches
		// haveToday; detectData keeps the reading but it is not uploaded.
		case R.id.jsk_btn_detect_cancel:
			if (haveToday)
			{
				setViewState(RECENT_DETECT_HAVETODAY);

			} else
			{
				setViewState(RECENT_DETECT_NOTODAY);
			}
			break;
		// Switches to the list layout at once instead of waiting for the upload; the upload reply
		// later refreshes the data.
		case R.id.jsk_btn_detect_save:
			detectionDataAdd(detectData);
			setViewState(RECENT_DETECT_HAVETODAY);
			break;

		case R.id.jsk_btn_attention_set:
			detectTabFragmentUtil.setMyTarget();
			// Lets onResume skip its latest-data request once, because returning from the target
			// screen changes the followed types.
			gotoSetTarget = true;
			break;

		case R.id.jsk_ll_detect_detail:
			detectTabFragmentUtil.checkDayReport(detectionInfo);
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches device events by arg1 and returns false only for an unknown code; each branch
	 * passes a status label to enableShake, which also decides whether the carousel may be swiped
	 * during a measurement.
	 */
	@SuppressWarnings("unchecked")
	public boolean handleMonitorMessage(Message msg)
	{
		switch (msg.arg1)
		{
		case 7:
			enableShake(false, "连接中");
			showCenterToast("连接中");
			break;
		// A positive arg2 means a reconnect is still pending, so only the label changes; otherwise
		// shaking is re-enabled and the failure is counted.
		case 9:
			int timeout_s = msg.arg2;
			if (timeout_s > 0)
			{
				enableShake(false, "重连中");
				break;
			}
			enableShake(true, "开始检测");
			// On every third failure the first-time help screen (type 2) is shown once per user,
			// and the device configuration dialog is shown after that.
			if (++mScanCount == 3)
			{
				mScanCount = 0;
				if (LocalSetting.getInstance().getIsFirstShakeFail(getUserID()))
				{
					Intent intent = new Intent(getActivity(), TipsViewActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					LocalSetting.getInstance().setIsFirstShakeFail(getUserID(), false);
				} else
				{
					showDeviceConfigDialog();
				}
			}
			break;

		case 22:
			enableShake(false, "搜索中");
			showToast("设备搜索中...");
			break;
		// After 3000 ms MSG_WHAT_JSK_DETECT_NOT_FOUND puts the shake prompt back into
		// mTvDetectDesc.
		case 16:
			enableShake(true, "设备未找到");
			if ("BA".equals(detectionInfo.detectionType))
			{
				mTvDetectDesc.setText("附近没有体脂称");
			} else
			{
				mTvDetectDesc.setText("设备未找到");
			}
			showToast("设备未找到, 请确定蓝牙设备已经打开");
			handler.sendEmptyMessageDelayed(MSG_WHAT_JSK_DETECT_NOT_FOUND, 3000);
			break;

		case 5:
			enableShake(false, "接收中");
			showCenterToast("接收中");
			break;

		case 3:
			if (mMonitorAdapter.hasDevice())
			{
				enableShake(true, "开始检测");
			} else
			{
				enableShake(false, "无设备");
				showToast("无设备");
			}
			break;

		// The object text is used as the label only when it is exactly three characters long;
		// anything else falls back to the default label.
		case 2:
			String text = "检测中";
			if (msg.obj != null)
			{
				text = msg.obj.toString();
				if (text.length() != 3)
				{
					text = "检测中";
				}
			}
			showCenterToast(text);
			enableShake(false, text);
			break;

		// A map containing "@tempData" is an intermediate reading shown on the selected carousel
		// circle; a map without it is the final reading.
		case 1:
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			if (data.containsKey("@tempData"))
			{
				if (data.containsKey("@tempMsg"))
				{
					showToast(data.get("@tempMsg").toString());
				}
				View curSelectView = galleryFlow.getSelectedView();
				// Assumes the selected carousel view contains the circle bar from the gallery item
				// layout.
				MyCircleBarView1 currentCircle = (MyCircleBarView1) curSelectView.findViewById(R.id.item_galleryflow_circlebar);
				currentCircle.setTopText(data.get("@tempData").toString(), true);
				Log.i(TAG, "完整测量值：" + data.get("@tempData").toString());

				enableShake(false, data.get("@tempData").toString());

			} else
			{
				enableShake(false, "已接收");
				UserInfo userInfo = getUserInfo();
				// The reading is tagged with the PID when the user has one, otherwise with the
				// UserID.
				if (!TextUtils.isEmpty(userInfo.PID))
				{
					data.put("PID", userInfo.PID);;
				} else
				{
					data.put("UID", userInfo.UserID);
				}
				// Final values are kept in detectData until Save uploads them.
				detectData.clear();
				// Copied into detectData rather than keeping the map reference, so later events
				// can't change what Save uploads.
				detectData.putAll(data);
				setViewState(RECENT_DETECT_DETECT_RESULT);
				detectionDataNotify(data);
				// Detection is stopped after the final reading, so each shake yields at most one
				// final result.
				mMonitorAdapter.stopDetecting();
			}
			break;

		// Error event: the message is shown only while a detection is running but is always
		// logged, then shaking is re-enabled if a device exists or the label asks for
		// configuration.
		case 4:
			galleryAdapter.notifyDataSetChanged();

			if (msg.obj != null)
			{
				String errMsg = (String) msg.obj;
				if (mMonitorAdapter.isDetecting())
				{
					showToast(errMsg);
				}
				Log.e("MonitorDriver", errMsg);
			}

			if (mMonitorAdapter.hasDevice())
			{
				mMonitorAdapter.stopDetecting();
				enableShake(true, "开始检测");
			} else
			{
				enableShake(false, "请配置");
			}
			break;

		default:
			return false;
		}
		return true;
	}

	@Override
	// 实现这个方法，防止处理了该方法之外的消息且父类也需要处理，比如网络请求消息处理
	public boolean handleMessage(Message msg)
	{
		// Every message closes the progress dialog. Most cases fall through to super.handleMessage
		// so the base class also sees them; upload replies and the not-found reset return true and
		// skip it, and monitor events return handleMonitorMessage's result.
		dismissProgressDialog();
		switch(msg.what){
		case HandlerConstant.MSG_WHAT_MAIN_DETECTION_LATEAST_DATA:
			if (msg.arg1 == 1 && msg.obj != null)
			{
				this.dealRequestLatestData(msg.obj.toString());
			}
			break;
		case MSG_WHAT_JSK_DETECT_LIST_DELETE:
			if (msg.arg1 == 1)
			{
				dealRequestDeleteData();
			}
			break;
		// Upload reply from detectionDataAdd: arg1 1 means success and refreshes both the latest
		// values and the recent list, while the error path sends -2.
		case HandlerConstant.MSG_WHAT_MAIN_REV_OR_UP_DATA:
			dismissProgressDialog();
			if (msg.arg1 == 1)
			{
				requestLatestData();
				refreshRecentDetectData();
			}
			// Restores the shake state from the monitor's current state; 1 allows shaking, 2 keeps
			// it locked, other values change nothing.
			switch (mMonitorAdapter.getDeviceState())
			{
			case 1:
				enableShake(true, "开始检测");
				break;
			case 2:
				enableShake(false, "检测中");
				break;
			}
			return true;
		case 1000:
			return this.handleMonitorMessage(msg);

		case MSG_WHAT_JSK_DETECT_TARGET_INFO:
			if (msg.arg1 == 1)
			{
				this.dealRequestTargetInfo(msg.obj.toString());
			}
			break;
		case MSG_WHAT_JSK_DETECT_TYPE_CHANGE:
			// Acts only when the message's type is still the selected one, so messages left from
			// fast swipes are ignored.
			if (detectionInfo.detectionType.equals((String) msg.obj))
			{
				detectItemChanged(detectionInfo);
			}
			break;

		case MSG_WHAT_JSK_DETECT_NOT_FOUND:
			mTvDetectDesc.setText("检测前摇一摇");
			return true;

		// On failure the empty view shows content 3; either way the footer's spinner is replaced
		// by its hint after 3 s.
		case MSG_WHAT_JSK_DETECT_LIST_INFO:
			if (msg.arg1 == 1)
			{
				dealRequestRecentDataList(msg.obj.toString());
			} else
			{
				emptyContentView.switchContent(3);
				setViewState(RECENT_DETECT_LOAD);
			}
			setListViewFootVisible();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 摇一摇
	 */
	@Override
	public void onShake()
	{
		// 这里加上不锁屏幕判断
		if (mIsVisible && this.notLockScreeen())
		{
			// Shake starts a measurement only while the tab is visible and the screen is on.
			detectingHC();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View convertView, int index, long rowId)
	{
		// Set to 0 here; refreshRecentDetectData sets it to 1, while on the cached path it stays 0
		// so the next footer click requests page 1.
		currentPage = 0;
		isNeedLoadMore = true;
		galleryAdapter.setSelectItem(index);
		detectionInfo = detectionInfos.get(index);
		type = detectionInfo.getDetectionType();
		// The chosen type is saved as the default; onResume and dealRequestLatestData read it back
		// to choose the carousel position.
		SharedPreferencesUtil.getInstance(getActivity()).putString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE, detectionInfo.detectionType);
		StringBuilder displayTxt = new StringBuilder();
		// 测量时间
		if (detectionInfo.detectionTime != null && detectionInfo.detectionTime.length() != 0)
		{
			Date et = TimeTool.parseDate(detectionInfo.detectionTime);
			displayTxt.append(TimeTool.formatDisplayTime(et));
			// 如果没有月则带上月份日期
			if (displayTxt.indexOf("月") == -1)
			{
				displayTxt.append(" ").append(TimeTool.formatDisplayTime2(et, "MM月dd日"));
			}
		}
		mTvTestingTime.setText(displayTxt);
		// Sent through the handler so detectItemChanged runs after this callback, and only if the
		// type is still selected.
		handler.obtainMessage(MSG_WHAT_JSK_DETECT_TYPE_CHANGE, detectionInfo.detectionType).sendToTarget();

		// After 500 ms the recent list is either fetched, when the type's stale flag is set, or
		// rebuilt from that type's cached list with the layout chosen from its first row.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (isNeedRequestRecentData())
				{
					refreshRecentDetectData();
				} else
				{
					childList.clear();
					if ("BA".equals(type))
					{
						BARequest = false;
						childList.addAll(BAList);
					} else if ("BP".equals(type))
					{
						BPRequest = false;
						childList.addAll(BPList);
					} else if ("BF".equals(type))
					{
						BFRequest = false;
						childList.addAll(BFList);
					} else if ("ECG".equals(type))
					{
						ECGRequest = false;
						childList.addAll(ECGList);
					} else if ("HW".equals(type))
					{
						HWRequest = false;
						childList.addAll(HWList);
					} else if ("BG".equals(type))
					{
						BGRequest = false;
						childList.addAll(BGList);
					}
					// 判断今天有没有检测过
					if (haveDetectedToday(childList))
					{
						setViewState(RECENT_DETECT_HAVETODAY);
					} else
					{
						setViewState(RECENT_DETECT_NOTODAY);
					}
					initRecentDetectAdapter();
				}
			}
		}, 500);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Reacts only to a tap on the item that is already selected; the position is taken modulo
		// the list size, so for example position 7 in a list of 3 maps to item 1.
		if (detectionInfo == detectionInfos.get(position % detectionInfos.size()))
		{
			// The empty placeholder has no type, so a tap on it opens the target screen where the
			// user picks followed types.
			if (detectionInfo.detectionType == null || detectionInfo.detectionType.length() == 0)
			{
				Intent intent = new Intent(getActivity(), MyTargetActivity.class);
				startActivity(intent);
			} else
			{
				Intent intent = new Intent(getActivity(), DayReportActivity.class);
				intent.putExtra("DetectionInfo", detectionInfos.get(position % detectionInfos.size()));
				startActivityForResult(intent, REQUEST_CODE_INPUT);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// When Bluetooth was turned on and an item is selected, the monitor is told and the
		// measurement is retried; any other answer tells the monitor Bluetooth stays off.
		case MonitorConstants.REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK && detectionInfo != null)
			{
				Log.i(TAG, "蓝牙成功激活");
				mMonitorAdapter.enableBT(true);

				enableShake(false, "蓝牙连接");

				detectingHC();
			} else
			{
				mMonitorAdapter.enableBT(false);
			}
			break;
		// The ECG screen and the day report screen both report RESULT_OK when data changed, so
		// both reload the latest values and the recent list.
		case REQUEST_CODE_ECG_DETECT:
			if (resultCode == Activity.RESULT_OK)
			{
				Log.e(TAG, "收到回传");
				requestLatestData();
				refreshRecentDetectData();
			}
			break;
		case REQUEST_CODE_INPUT:
			if (resultCode == Activity.RESULT_OK)
			{
				Log.e(TAG, "收到回传");
				requestLatestData();
				refreshRecentDetectData();
			}
			break;
		// After the profile is saved the measurement is retried, which runs the height check
		// again.
		case REQUEST_CODE_PROFILE_EDIT:
			if (resultCode == Activity.RESULT_OK)
			{
				detectingHC();
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		String detectionType = SharedPreferencesUtil.getInstance(getActivity()).getString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE);
		// 主动选择测量项目
		if (!TextUtils.isEmpty(type) && !detectionType.equals(type))
		{
			int position = galleryAdapter.getDefaultPosition(detectionType);
			galleryFlow.setSelection(position);
			type = detectionType;
		}

		// The followed types may have changed while the fragment was hidden; the earlier value
		// decides whether latest data must be requested.
		String att = DBManager.getCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, "BG|BP|HW|BF|BA|ECG");
		if (!TextUtils.isEmpty(attentions) && !att.equals(attentions))
		{
			attentions = att;
			if (gotoSetTarget)
			{
				gotoSetTarget = false;// 设置为false 防止设置多次关注项目，多次请求
				// This early return also skips the shake listener update below.
				return;
			}
			requestLatestData();// 关注项目改变
		}
		if (mIsVisible)
		{
			// setDeviceType returning 1 means the device is ready, so shaking is turned on; every
			// other result stops it.
			if (detectionInfo != null && mMonitorAdapter.setDeviceType(detectionInfo.detectionType) == 1)
			{
				mShakeListener.start();
			} else
			{
				mShakeListener.stop();
			}
		}
	}

	@Override
	protected void onInvisible()
	{
		super.onInvisible();
		if (null != mShakeListener)
		{
			mShakeListener.stop();
		}
		// A pending or running detection is reset when the tab is hidden.
		if (null != mMonitorAdapter && (mMonitorAdapter.isRequestDetecting() || mMonitorAdapter.isDetecting()))
		{
			mMonitorAdapter.reset();

		}
	}

	public void onPause()
	{
		super.onPause();
		mShakeListener.stop();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Unlike onInvisible, a running detection is kept here and only an idle monitor is reset.
		if (!mMonitorAdapter.isDetecting())
		{
			mMonitorAdapter.reset();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		mMonitorAdapter.reset();
	}

	/**
	 * 个人信息改变成功之后的回调
	 */
	public void personInfoChanged()
	{
		// All per-type stale flags are set so each type's list is fetched again with the new
		// profile.
		requestTargetInfo();
		requestLatestData();
		BPRequest = true;
		BARequest = true;
		BFRequest = true;
		BGRequest = true;
		ECGRequest = true;
		HWRequest = true;
		refreshRecentDetectData();
	}

	private void initPullZoomScrollView()
	{
		headView = LayoutInflater.from(getContext()).inflate(R.layout.activity_detect_tab_head, null, false);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_detect_tab_content, null, false);
		View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.activity_detect_tab_zoom, null, false);

		scrollView.setScrollContentView(contentView);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		// Zoom is off, so the header only scrolls; the header holds the carousel and shake
		// controls and the content holds the result and list views.
		scrollView.setZoomEnabled(false);
		initHeadView();
		initContentView();
	}

	private void initHeadView()
	{
		mTvDevices = (TextView) headView.findViewById(R.id.jsk_tv_supp_equ);
		mLlShake = (LinearLayout) headView.findViewById(R.id.jsk_ll_shake);
		mTvDetectDesc = (TextView) headView.findViewById(R.id.jsk_tv_start_detect);
		mLlHelp = (TextView) headView.findViewById(R.id.jsk_ll_help);
		galleryFlow = (FancyCoverFlow) headView.findViewById(R.id.gallery_detect);
		mTvTestingTime = (TextView) headView.findViewById(R.id.txt_testtime);
	}

	private void initContentView()
	{
		mDrvDetect = (DetectionResultView) contentView.findViewById(R.id.jsk_drv_detect);
		mBtnCancel = (Button) contentView.findViewById(R.id.jsk_btn_detect_cancel);
		mBtnSave = (Button) contentView.findViewById(R.id.jsk_btn_detect_save);
		mBtnSetTarget = (Button) contentView.findViewById(R.id.jsk_btn_attention_set);
		mLlDetectDetail = (LinearLayout) contentView.findViewById(R.id.jsk_ll_detect_detail);
		todayRecentLayout = (LinearLayout) contentView.findViewById(R.id.detect_in_head);
		noDataLinearLayout=(LinearLayout) contentView.findViewById(R.id.jsk_detect_nodata);
		noDataTV=(TextView) contentView.findViewById(R.id.detect_nodata_text);
		shopLinearLayout=(LinearLayout) contentView.findViewById(R.id.detect_shop_layout);
		monitorTV = (TextView) contentView.findViewById(R.id.detect_monitor_text);
		
		emptyContentView = (EmptyContentView) contentView.findViewById(R.id.emptyview);
		listView = (AutoListView) contentView.findViewById(R.id.jsk_list);
		footView = contentView.findViewById(R.id.foot_load_more);
		footViewAddListner();
	}

	private void footViewAddListner()
	{
		if (null != footView)
		{
			progressBar = (ProgressBar) footView.findViewById(R.id.xlistview_footer_progressbar);
			tvListViewFoot = (TextView) footView.findViewById(R.id.xlistview_footer_hint_textview);
			footView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					progressBar.setVisibility(View.VISIBLE);
					tvListViewFoot.setVisibility(View.INVISIBLE);
					// The page number is increased before isNeedLoadMore is checked, so it also
					// grows when no request is sent.
					currentPage++;
					if (isNeedLoadMore)
					{
						requestRecentDataList();
					} else
					{
						progressBar.setVisibility(View.INVISIBLE);
						tvListViewFoot.setVisibility(View.VISIBLE);
						ToastUtil.show(getActivity(), "已经加载全部数据");
					}
				}
			});
		}
	}

	private void showIsExitDialog(final int position)
	{
		new MsgDialog(getActivity(), "确定要删除吗？", "取消", "确定", new MsgDialog.PositveOnClickListener()
		{
			@Override
			public void onClick(Dialog dialog, View v)
			{
				dialog.dismiss();
				// deleteId is kept so dealRequestDeleteData can remove the same row once the
				// server confirms.
				requestDeleteData(position);
				deleteId = position;
			}
		}, new MsgDialog.NavigateOnClickListener()
		{
			@Override
			public void onClick(Dialog dialog, View v)
			{
				dialog.dismiss();
			}
		});
	}

	private void requestDeleteData(int position)
	{
		RequestMessage params = new RequestMessage("deleteData");
		params.put("userID", getUserInfo().UserID);
		params.put("msgType", "deleteData");
		params.put("detectionType", detectionInfo.detectionType);
		params.put("PID", LocalSetting.getInstance().getPID());
		// The row at this list position supplies the record id; the position comes from the long
		// press.
		params.put("dataID", childList.get(position).getResultID());
		request(handler, params, MSG_WHAT_JSK_DETECT_LIST_DELETE);
	}

	private void dealRequestDeleteData()
	{
		requestLatestData();
		// Removes the row locally rather than reloading, then copies the shorter list into the
		// per-type cache.
		childList.remove(deleteId % childList.size());
		this.getTypeList();
		// 判断今天有没有检测过效果
		if (childList.size() > 0)
		{
			// After the delete, the new first row decides whether today's layout is used; a first
			// row without a time triggers a reload, and an empty list shows the no-data panel.
			String deleteTime = childList.get(0).getDetectTime();
			if (!"".equals(deleteTime) && deleteTime != null)
			{
				haveToday = TimeTool.isSameDay(new Date(), TimeTool.parseDate(deleteTime));
				if (haveToday)
					setViewState(RECENT_DETECT_HAVETODAY);
				else
					setViewState(RECENT_DETECT_NOTODAY);
			} else
			{
				requestRecentDataList();
			}
		} else
		{
			setViewState(RECENT_DETECT_NODAT);
		}
		// The adapter was built over childList, so a notify is enough to redraw.
		recentDetectAdapter.notifyDataSetChanged();
	}

	private void initDetectDataAndGallery()
	{
		// Defaults to all six types when nothing is cached; the null check also writes that
		// default back to the cache.
		attentions = DBManager.getCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, "BG|BP|HW|BF|BA|ECG");
		if (null == attentions)
		{
			attentions = "BG|BP|HW|BF|BA|ECG";
			DBManager.putCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, attentions, 0);
		}
		detectionInfos = new ArrayList<DetectionInfo>();
		targetInfolist = new ArrayList<TargetInfo>();
		String cached = DBManager.getCache(LocalSetting.getInstance().getPID(), DBConstants.CACHE_ID_DETECTION_LATEST);
		if (null != cached)
		{
			detectionInfos.clear();
			// 从文件缓存中获取管理指标信息
			List<DetectionInfo> list = StringUtil.getJSONObjFromString(cached, new TypeToken<ArrayList<DetectionInfo>>()
			{
			}.getType());
			for (DetectionInfo detectionInfo : list)
			{
				// Only cached entries whose type is a substring of attentions are kept, so the
				// carousel shows followed types only.
				if (attentions.contains(detectionInfo.detectionType))
				{
					detectionInfos.add(detectionInfo);
				}
			}
		}
		// A placeholder entry keeps the carousel from being empty; its missing type sends a tap to
		// the target screen.
		if (detectionInfos.size() == 0)
		{
			DetectionInfo detectionInfo = new DetectionInfo();
			detectionInfos.add(detectionInfo);
		}

		if (galleryAdapter == null)
		{
			// Created once over detectionInfos, so later refills in place only need
			// notifyDataSetChanged.
			galleryAdapter = new GalleryDetectAdapter(getActivity(), detectionInfos, JSKApplication.sWidth);
			galleryFlow.setAdapter(galleryAdapter);
			galleryFlow.setUnselectedAlpha(1.0F);
			galleryFlow.setUnselectedSaturation(0.0F);
			galleryFlow.setUnselectedScale(0.2F);
			galleryFlow.setSpacing(-25);
			galleryFlow.setMaxRotation(0);
			galleryFlow.setScaleDownGravity(0.5F);
			galleryFlow.setActionDistance(Integer.MAX_VALUE);
		}
		String detectionType = SharedPreferencesUtil.getInstance(getActivity()).getString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE);
		// The carousel starts at the saved default type, and detectionInfo is set directly because
		// no selection callback has run yet.
		int position = galleryAdapter.getDefaultPosition(detectionType);
		galleryFlow.setSelection(position);
		detectionInfo = galleryAdapter.getItem(position);
	}

	/**
	 * 请求指标阈值信息
	 */
	private void requestTargetInfo()
	{
		RequestMessage reqMsg = new RequestMessage("targetInfo");
		reqMsg.put("PID", LocalSetting.getInstance().getPID());
		this.request(handler, reqMsg, MSG_WHAT_JSK_DETECT_TARGET_INFO);
	}

	private void dealRequestTargetInfo(String json)
	{
		List<TargetInfo> data = StringUtil.getJSONObjFromString(json, new TypeToken<List<TargetInfo>>()
		{
		}.getType());
		// A null parse keeps the previous target list, and the followed types are then rebuilt
		// from it.
		if (null != data)
		{
			targetInfolist.clear();
			targetInfolist.addAll(data);
		}
		StringBuilder sb = new StringBuilder("");
		int index = 0;
		for (TargetInfo targetInfo : targetInfolist)
		{
			if (targetInfo.isAttention)
			{
				// Joins followed types with "|"; for example followed BG and BP give "BG|BP".
				if (index != 0)
				{
					sb.append("|");
				}
				sb.append(targetInfo.detectionType);
				index++;
			}
		}
		// An empty target list falls back to all six types; both the list and the followed types
		// are cached under the PID.
		if (targetInfolist.size() == 0)
		{
			attentions = "BG|BP|HW|BF|BA|ECG";
		} else
		{
			attentions = sb.toString();
		}
		DBManager.putCache(LocalSetting.getInstance().getPID(), DBConstants.CACHE_ID_TARGET, gson.toJson(targetInfolist), 0);
		DBManager.putCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, attentions, 0);
	}

	public void requestLatestData()
	{
		// The followed types are read from cache on each call, so changes saved by
		// dealRequestTargetInfo are picked up.
		attentions = DBManager.getCache(LocalSetting.getInstance().getPID(), DBConstants.PREF_ID_ATTENTION_DEV, "BG|BP|HW|BF|BA|ECG");
		UserInfo userInfo = this.getUserInfo();
		if (null == userInfo)
		{
			showToast("未登录");
		} else
		{
			RequestMessage reqMsg = new RequestMessage("detectionLatestData");
			reqMsg.put("UserID", userInfo.UserID);
			reqMsg.put("PID", LocalSetting.getInstance().getPID());
			reqMsg.put("UserCard", userInfo.PIDCard);
			if (null == attentions)
			{
				attentions = "BG|BP|HW|BF|BA|ECG";
			}
			reqMsg.put("Attention", attentions);
			request(handler, reqMsg, HandlerConstant.MSG_WHAT_MAIN_DETECTION_LATEAST_DATA);
		}
	}

	private void dealRequestLatestData(String retStr)
	{
		try
		{
			List<DetectionInfo> list = StringUtil.getJSONObjFromString(retStr, new TypeToken<ArrayList<DetectionInfo>>()
																																				{
																																				}.getType());
			// A reply that does not parse to a list leaves the carousel unchanged; a valid reply
			// is cached raw for the next cold start.
			if (list != null)
			{
				detectionInfos.clear();
				DBManager.putCache(LocalSetting.getInstance().getPID(), DBConstants.CACHE_ID_DETECTION_LATEST, retStr, 0);
				for (DetectionInfo detectionInfo : list)
				{
					if (attentions.contains(detectionInfo.detectionType))
					{
						detectionInfos.add(detectionInfo);
					}
				}
				if (detectionInfos.size() == 0)
				{

					DetectionInfo detectionInfo = new DetectionInfo();
					detectionInfos.add(detectionInfo);
				}
				String displayTxt = "";
				// Reselects the saved default type after the refill because the list order may
				// have changed.
				String detectionType = SharedPreferencesUtil.getInstance(getActivity()).getString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE);
				int position = galleryAdapter.getDefaultPosition(detectionType);
				galleryAdapter.notifyDataSetChanged();
				detectionInfo = galleryAdapter.getItem(position);

				// 测量时间
				if (detectionInfo.detectionTime != null && detectionInfo.detectionTime.length() != 0)
				{
					Date et = TimeTool.parseDate(detectionInfo.detectionTime);
					displayTxt = TimeTool.formatDisplayTime(et);
				}
				mTvTestingTime.setText(displayTxt);
			}
		} catch (Exception e1)
		{
			// Any parse or lookup failure only shows a toast, leaving the carousel as it was.
			showToast("最新检测数据格式有错误！");
		}
	}

	/* 是否需要发请求获取最近检测 */
	private boolean isNeedRequestRecentData()
	{
		// && binds tighter than ||, so this is true exactly when the selected type's stale flag is
		// set; an empty or unknown type gives false.
		return "BP".equals(type) && BPRequest || "BA".equals(type) && BARequest || "BF".equals(type)
																																				&& BFRequest || "ECG".equals(type)
																																				&& ECGRequest || "HW".equals(type)
																																				&& HWRequest || "BG".equals(type)
				&& BGRequest;
	}

	private void setListViewFootVisible()
	{
		// Runs 3 s after every list reply, success or failure, to turn the footer spinner back
		// into its hint.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				progressBar.setVisibility(View.INVISIBLE);
				tvListViewFoot.setVisibility(View.VISIBLE);
			}
		}, 3000);
	}

	@Override
	public void refreshData()
	{
		// Retry from the empty view reloads the current page rather than resetting to page 1.
		emptyContentView.switchContent(1);
		requestRecentDataList();
	}

	@Override
	public void refreshNet()
	{
		NetWorkUtil.setNet(getActivity());
	}

	private void refreshRecentDetectData()
	{
		// Resets paging so the reply replaces childList and the layout state is recomputed.
		currentPage = 1;
		isNeedLoadMore = true;
		emptyContentView.switchContent(1);
		setViewState(RECENT_DETECT_LOAD);
		requestRecentDataList();
	}

	private void requestRecentDataList()
	{
		// Offline shows empty-view content 4; with no type selected nothing is sent and the view
		// stays as it is.
		if (!NetWorkUtil.isNetworkAvailable(getActivity()))
		{
			emptyContentView.switchContent(4);
			setViewState(RECENT_DETECT_LOAD);
		} else if (!TextUtils.isEmpty(this.type))
		{
			RequestMessage params = new RequestMessage("detectionData");
			params.put("userID", this.getUserID());
			params.put("pageLimit", pageLimit);
			params.put("msgType", "detectionData");
			params.put("pageNum", currentPage);
			params.put("detectionType", type);
			params.put("PID", LocalSetting.getInstance().getPID());
			params.put("version", 3);
			request(handler, params, MSG_WHAT_JSK_DETECT_LIST_INFO);
		}
	}

	private void dealRequestRecentDataList(String json)
	{
		List<RecentDetectChild> dataList = StringUtil.getJSONObjFromString(json, new TypeToken<ArrayList<RecentDetectChild>>()
		{
		}.getType());
		if (dataList != null && dataList.size() > 0)
		{
			// Page 1 replaces the list; a later page shorter than pageLimit stops further loading,
			// for example page 2 with 3 of 5 rows.
			if (currentPage == 1)
			{
				childList.clear();
			} else if (dataList.size() < pageLimit)
			{
				isNeedLoadMore = false;
			}
			childList.addAll(dataList);
			this.getTypeList();
			// 判断今天有没有检测过
			haveToday = haveDetectedToday(childList);
			// Only page 1 changes the layout, so appending a page keeps the current one.
			if (currentPage == 1)
			{
				if (haveToday)
					setViewState(RECENT_DETECT_HAVETODAY);
				else
					setViewState(RECENT_DETECT_NOTODAY);
			}
			initRecentDetectAdapter();
		} else
		{
			// An empty or unreadable page 1 shows the no-data panel with the selected item's name
			// and a device name matched to its type.
			if (currentPage == 1)
			{
				setViewState(RECENT_DETECT_NODAT);
				String monitorStr = "";
				if("BG".equals(detectionInfo.getDetectionType())){
					monitorStr="电子血糖仪";
				}else if("BP".equals(detectionInfo.getDetectionType())){
					monitorStr="电子血压计";
				}else if("BF".equals(detectionInfo.getDetectionType())){
					monitorStr="血脂测量仪";
				}else if("BA".equals(detectionInfo.getDetectionType())){
					monitorStr="智能体脂秤";
				}else if("HW".equals(detectionInfo.getDetectionType())){
					monitorStr="电子体重秤";
				}else if("ECG".equals(detectionInfo.getDetectionType())){
					monitorStr="Alive Cor ECG";
				}
				noDataTV.setText("亲，还没有做过"+detectionInfo.getDetectionName()+"的检测，");
				monitorTV.setText("没有"+monitorStr+"?亲，可");
			}
			// Any empty reply, on any page, stops further loading.
			isNeedLoadMore = false;
		}
	}

	private void getTypeList()
	{
		// Caches the current list under the selected type and clears that type's stale flag, so
		// onItemSelected can reuse it.
		if ("BA".equals(type))
		{
			BARequest = false;
			addList(BAList, childList);
		} else if ("BP".equals(type))
		{
			BPRequest = false;
			addList(BPList, childList);
		} else if ("BF".equals(type))
		{
			BFRequest = false;
			addList(BFList, childList);
		} else if ("ECG".equals(type))
		{
			ECGRequest = false;
			addList(ECGList, childList);
		} else if ("HW".equals(type))
		{
			HWRequest = false;
			addList(HWList, childList);
		} else if ("BG".equals(type))
		{
			BGRequest = false;
			addList(BGList, childList);
		}
	}

	private void addList(List<RecentDetectChild> list, List<RecentDetectChild> childList)
	{
		// Replaces the cached list's contents with the elements of childList; a null source just
		// leaves the list empty.
		if (list.size() > 0)
		{
			list.clear();
		}
		if (childList != null)
		{
			list.addAll(childList);
		}
	}

	private boolean haveDetectedToday(List<RecentDetectChild> list)
	{
		// Only the first row's time is checked, so the answer is today only if that row is from
		// today; an empty list or missing time gives false.
		if (list != null && list.size() > 0)
		{
			String date = list.get(0).getDetectTime();
			if (TextUtils.isEmpty(date))
				return false;
			else
			{
				return TimeTool.isSameDay(new Date(), TimeTool.parseDate(date));
			}
		}
		return false;
	}

	/**
	 *最近检测结果
	 */
	private void initRecentDetectAdapter()
	{
		// Built once over childList; later calls only notify because the list is mutated in place.
		if (recentDetectAdapter == null)
		{
			recentDetectAdapter = new BaseAdapter<RecentDetectChild>(getActivity(), childList, R.layout.item_day_detect_child)
			{

				@Override
				public void convert(ViewHolder holder, RecentDetectChild item)
				{
					int position = holder.getPosition();
					String date = TimeTool.formatDateString(item.getDetectTime(), "yyyy-MM-dd");
					String time = TimeTool.formatDateString(item.getDetectTime(), "HH:mm");
					// If the hour can't be parsed it stays 0, which picks the moon icon below.
					int hour = 00;
					try
					{
						hour = Integer.parseInt(TimeTool.formatDateString(item.getDetectTime(), "HH"));
					} catch (NumberFormatException e)
					{

						e.printStackTrace();
					}
					// The date header is shown only on the first row of each date, found by
					// getPositionForDate.
					if (position == getPositionForDate(date))
					{
						holder.setVisibility(R.id.detect_iv_date, View.VISIBLE);
						holder.setText(R.id.detect_iv_date, date);
					} else
					{
						holder.setVisibility(R.id.detect_iv_date, View.GONE);
					}
					// Hours 6 through 17 get the sun icon, all others the moon; for example 18:05
					// shows the moon.
					if (hour >= 6 && hour < 18)
					{
						holder.setImageResource(R.id.detect_iv_time, R.drawable.detect_sun);
					} else
					{
						holder.setImageResource(R.id.detect_iv_time, R.drawable.detect_moon);
					}
					holder.setText(R.id.detect_tv_time, time);

					String title1 = "";
					String title2 = "";
					String title3 = "";
					if ("BG".equals(type))
					{
						title1 = "血糖";
						holder.setVisibility(R.id.detect_ll_child1, View.GONE);
						holder.setVisibility(R.id.detect_ll_child2, View.GONE);
						// Values are rounded to whole numbers, so "5.6" shows as 6; see parseFloat
						// for unreadable values.
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));

					} else if ("BP".equals(type))
					{
						title1 = "收缩压";
						title2 = "舒张压";
						title3 = "脉搏";
						// Only blood pressure shows the second and third value blocks; the other
						// types hide them.
						holder.setVisibility(R.id.detect_ll_child1, View.VISIBLE);
						holder.setVisibility(R.id.detect_ll_child2, View.VISIBLE);
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
						holder.setText(R.id.tv_data2, String.valueOf(Math.round(parseFloat(item.getSecondData()))));
						holder.setText(R.id.tv_data3, String.valueOf(Math.round(parseFloat(item.getThirdData()))));

					} else if ("BF".equals(type))
					{
						title1 = "甘油三脂";
						holder.setVisibility(R.id.detect_ll_child1, View.GONE);
						holder.setVisibility(R.id.detect_ll_child2, View.GONE);
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
					} else if ("BA".equals(type))
					{
						title1 = "体脂肪";
						holder.setVisibility(R.id.detect_ll_child1, View.GONE);
						holder.setVisibility(R.id.detect_ll_child2, View.GONE);
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
					} else if ("HW".equals(type))
					{
						title1 = "BMI";
						holder.setVisibility(R.id.detect_ll_child1, View.GONE);
						holder.setVisibility(R.id.detect_ll_child2, View.GONE);
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
					} else if ("ECG".equals(type))
					{
						title1 = "心率";
						holder.setVisibility(R.id.detect_ll_child1, View.GONE);
						holder.setVisibility(R.id.detect_ll_child2, View.GONE);
						holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
					}

					holder.setText(R.id.tv_data1_title, title1);
					holder.setText(R.id.tv_data2_title, title2);
					holder.setText(R.id.tv_data3_title, title3);

					String status = item.getNormal();
					ImageView ivStandard = holder.getView(R.id.detect_iv_stand);
					TextView tvGrade = holder.getView(R.id.detect_tv_grade);
					TextView tvData1 = holder.getView(R.id.tv_data1);
					// Colors the first value and sets the status icon and text from the record's
					// status code.
					distinguishKind(ivStandard, tvGrade, tvData1, status, type);
				}

			};
			listView.setAdapter(recentDetectAdapter);
		} else
		{
			recentDetectAdapter.notifyDataSetChanged();
		}

	}

	private int getPositionForDate(String date)
	{
		// Linear scan returning the first index whose date matches, or -1 when none does.
		int position = -1;
		for (int i = 0; i < childList.size(); i++)
		{
			String newDate = TimeTool.formatDateString(childList.get(i).getDetectTime(), "yyyy-MM-dd");
			if (date.equals(newDate))
			{
				position = i;
				break;
			}
		}
		return position;
	}

	private void distinguishKind(ImageView iv, TextView tvMsg, TextView tvData, String status, String type)
	{
		// Reset to black first so a row whose status matches no code keeps plain text.
		tvData.setTextColor(Color.BLACK);
		if (color == null)
		{
			color = new int[]
			{ R.color.recent_detectview_error, R.color.recent_detectview_low, R.color.black, R.color.recent_detectview_low, R.color.recent_detectview_error };
		}
		if (imageId == null)
		{
			imageId = new int[]
			{ R.drawable.detect_error, R.drawable.detect_low, R.drawable.detect_normal, R.drawable.detect_low, R.drawable.detect_error };
		}
		if (msg0 == null)
		{
			msg0 = new String[]
			{ "l_error", "l_warn", "normal", "h_warn", "h_error" };
		}
		if (kinds == null)
		{
			kinds = new String[]
			{ "BG", "BP", "HW", "BA",
					"BF", "ECG" };
		}
		if (msg == null)
		{
			msg = new String[][]
			{ { "低血糖", "偏低", "正常", "偏高", "高血糖" },// 0 血糖
					{ "低血压", "偏低", "正常", "偏高", "高血压" },// 1血压
					{ "偏瘦", "偏瘦", "正常", "超重", "肥胖" },// 2体重
					{ "低脂肪", "偏低", "正常", "肥胖", "过于肥胖" },// 3
					{ "异常", "异常", "正常", "临界", "异常" }// 4
					, { "异常", "异常", "正常", "偏高", "异常" }// 5
			};
		}
		// For example type "BP" with status "h_warn" gives i = 1 and j = 3, so the low image, the
		// low color and msg[1][3] are used.
		for (int i = 0; i < kinds.length; i++)
		{
			if (type.equals(kinds[i]))
			{
				for (int j = 0; j < msg0.length; j++)
				{
					if (status != null && status.equals(msg0[j]))
					{
						iv.setVisibility(View.VISIBLE);
						tvMsg.setVisibility(View.VISIBLE);
						iv.setImageResource(imageId[j]);
						tvData.setTextColor(getResources().getColor(color[j]));
						tvMsg.setText(msg[i][j]);
					}
				}
			}
		}
	}

	private float parseFloat(String text)
	{
		// Unparsable text gives 0, and a parsed -1000 is also shown as 0.
		float value = 0;
		try
		{
			value = Float.parseFloat(text);
			if (value == -1000)
			{
				value = 0;
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	private void setViewState(int state)
	{
		// Each state sets all six views explicitly, so the final layout depends only on the state
		// given.
		if (RECENT_DETECT_NODETECT == state || RECENT_DETECT_NODAT == state)
		{
			todayRecentLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.GONE);
			mDrvDetect.setVisibility(View.GONE);
			noDataLinearLayout.setVisibility(View.VISIBLE);
		} else if (RECENT_DETECT_NOTODAY == state)
		{
			noDataLinearLayout.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.GONE);
			mDrvDetect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			todayRecentLayout.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
		} else if (RECENT_DETECT_HAVETODAY == state)
		{
			todayRecentLayout.setVisibility(View.GONE);
			noDataLinearLayout.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.GONE);
			mDrvDetect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
		}else if (RECENT_DETECT_LOAD == state)
		{
			todayRecentLayout.setVisibility(View.GONE);
			noDataLinearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			mDrvDetect.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.VISIBLE);
		}else if (RECENT_DETECT_DETECT_RESULT == state)
		{
			todayRecentLayout.setVisibility(View.GONE);
			noDataLinearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.GONE);
			mDrvDetect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据itemCode获取对象
	 * 
	 * @param targetInfos
	 * @param itemCode
	 * @return
	 */
	private TargetInfo getTargetInfo(List<TargetInfo> targetInfos, String itemCode)
	{
		// Returns the first target whose type matches, or null when none does; that null is passed
		// on to mDrvDetect.setData.
		for (TargetInfo info : targetInfos)
		{
			if (itemCode.equals(info.detectionType))
			{
				return info;
			}
		}
		return null;
	}

	/**
	 * 屏幕是否亮着
	 */
	private boolean notLockScreeen()
	{
		// isScreenOn reports whether the screen is on, which is what onShake checks before
		// starting.
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * 震动样式
	 */
	public void startVibrato()
	{
		if (null == mVibrator)
		{
			mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Android patterns alternate off and on times from an initial delay: three 200 ms pulses
		// each after a 500 ms pause, and -1 plays the pattern once.
		long[] pattern = new long[]
		{ 500, 200, 500, 200, 500, 200 };
		mVibrator.vibrate(pattern, -1);
	}

	/**
	 * 开启配置
	 */
	private void configDevice()
	{
		// Clears the saved device configuration, then starts detection so a new device can be
		// found; used by the dialog's new-device button.
		mMonitorAdapter.removeConfig();
		mMonitorAdapter.startDetecting(handler);
	}

	/**
	 * 使能摇一摇 text 内容是收到之前有的，不是用户点击改变的
	 */
	private void enableShake(boolean shakable, String text)
	{
		// Shaking on starts the listener; shaking off stops it only if it is running.
		if (shakable)
		{
			mShakeListener.start();
			if (text == null)
				text = "开始检测";
		} else if (mShakeListener.isRunning())
		{
			mShakeListener.stop();
		}

		// The carousel can be swiped only for the four idle labels; any other label, such as a
		// connecting or receiving status, locks it during a measurement.
		if (!"设备未找到".equals(text) && !"无设备".equals(text) && !"开始检测".equals(text) && !"搜索中".equals(text))
		{
			galleryFlow.setMoveable(false);
		} else
		{
			galleryFlow.setMoveable(true);
		}
	}

	/**
	 * 检测设备 发布测量指令，让各个设备开始测量
	 */
	private void detectingHC()
	{
		// Guards against a shake or callback arriving after the fragment is detached.
		if (getActivity() == null){
			return;
		}
		if (!needBindCell())
		{
			if (detectionInfo == null)
			{
				showToast("请选择检测指标");
				return;
			} else if ("ECG".equals(detectionInfo.detectionType))
			{
				Intent intent = new Intent(getActivity(), HeartRateDetectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ECG_DETECT);
			} else
			{
				if ("HW".equals(detectionInfo.detectionType) || "BA".equals(detectionInfo.detectionType))
				{
					String height = getUserInfo().Height;
					// Weight and body composition need a height; a missing, empty or "0."-prefixed
					// value opens the profile prompt instead of measuring.
					if (null == height || height.length() == 0 || height.startsWith("0."))
					{
						// Returns when the prompt is already showing, so repeated shakes don't
						// stack dialogs.
						if (mDialogProfile != null && mDialogProfile.isShowing())
							return;
						mDialogProfile = new AlertDialog.Builder(getActivity()).create();
						mDialogProfile.show();
						mDialogProfile.setContentView(R.layout.dialog_profile_edit);
						TextView msg = (TextView) mDialogProfile.findViewById(R.id.tv_dialog_profile_message);
						Button btnCancel = (Button) mDialogProfile.findViewById(R.id.btn_dialog_cancel);
						Button btnOk = (Button) mDialogProfile.findViewById(R.id.btn_dialog_ok);
						if ("HW".equals(detectionInfo.detectionType))
							msg.setText("检测体重需要完善您的身高信息。");
						else if ("BA".equals(detectionInfo.detectionType))
							msg.setText("检测人体成分需要完善您的身高信息。");

						btnCancel.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								mDialogProfile.dismiss();
								mDialogProfile = null;
							}
						});

						btnOk.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(getActivity(), MyProfileActivity.class);
								intent.putExtra("from", "main");
								startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
								mDialogProfile.dismiss();
								mDialogProfile = null;
							}
						});

						// Measurement stops here; it is retried from onActivityResult once the
						// profile editor returns RESULT_OK.
						return;
					}
				}

				// If Bluetooth is off, ask to turn it on first. The answer comes back as request
				// REQUEST_ENABLE_BT.
				if (mMonitorAdapter.needBluetooth() && mMonitorAdapter.getBluetoothAdapter() != null && !mMonitorAdapter.getBluetoothAdapter().isEnabled())
				{
					// Shaking stays on while the system asks to turn Bluetooth on;
					// onActivityResult retries afterwards.
					enableShake(true, "准备中");
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, MonitorConstants.REQUEST_ENABLE_BT);
				} else if (mMonitorAdapter.startDetecting(handler))
				{
					startVibrato();
					enableShake(false, "连接中");
				} else
				{
					enableShake(false, "搜索中");
				}
			}
		}
	}

	/**
	 * 上传 检测数据
	 */
	public void detectionDataAdd(final Map<String, Object> data)
	{
		showProgressDialog("检测到新数据");
		UserInfo userInfo = getUserInfo();
		// Adds the SDK level, brand and model joined by "/" plus user identity fields to the same
		// map passed in, usually detectData.
		data.put("UserAgent", Build.VERSION.SDK_INT + "/" + Build.BRAND + "/" + Build.MODEL);
		data.put("PIDCard", userInfo.PIDCard);
		data.put("PSex", userInfo.PSex);
		data.put("PName", userInfo.NickName);
		data.put("PID", LocalSetting.getInstance().getPID());
		// The reading is stored locally under its DeviceType before the upload, so it is kept in
		// the local store even if the upload fails.
		DBManager.addData(LocalSetting.getInstance().getPID(), (String) data.get("DeviceType"), new JSONObject(data).toString());
		DBManager.uploadData(LocalSetting.getInstance().getPID(), getActivity(), new JsonAjaxService.CallBack<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject result)
			{
				// Both callbacks post MSG_WHAT_MAIN_REV_OR_UP_DATA, with arg1 1 on success and -2
				// on error, which handleMessage uses to refresh.
				handler.obtainMessage(HandlerConstant.MSG_WHAT_MAIN_REV_OR_UP_DATA, 1, 0, data).sendToTarget();
			}

			@Override
			public void onError(Throwable t, String retCode)
			{
				handler.obtainMessage(HandlerConstant.MSG_WHAT_MAIN_REV_OR_UP_DATA, -2, 0, data).sendToTarget();
				showToast("保存检测数据错误！");
			}
		});
	}

	/**
	 * @param data
	 * 检测数据提醒
	 */
	private void detectionDataNotify(Map<String, Object> data)
	{
		try
		{
			String deviceType = (String) data.get("DeviceType");
			// Only a reading from the selected type updates the result view; readings of other
			// types are dropped.
			if (detectionInfo.detectionType.equals(deviceType))
			{
				Object rawValue = null;
				if ("BP".equals(deviceType))
				{
					// Each type reads its main value from its own key; blood pressure also stores
					// diastolic and pulse values as the second and third values.
					rawValue = data.get("SBP");
					Object dbp = data.get("DBP");
					Object pulse = data.get("Pulse");
					detectionInfo.secondValue = Float.valueOf(dbp.toString());
					detectionInfo.thirdValue = Float.valueOf(pulse.toString());
				} else if ("BF".equals(deviceType))
				{
					rawValue = data.get("GT");
				} else if ("BA".equals(deviceType))
				{
					rawValue = data.get("BodyFatRate");
				} else if ("BG".equals(deviceType))
				{
					rawValue = data.get("BG");
				} else if ("HW".equals(deviceType))
				{
					rawValue = data.get("Weight");
				} else if ("ECG".equals(deviceType))
				{
					rawValue = data.get("PkgData");
					if (rawValue != null)
					{
						Log.i(TAG, rawValue.toString());
					}
				}
				if ("HC-201B".equals(data.get("DeviceModel")))
				{

				}
				// A missing main value hides the result view and reports failure instead of
				// showing stale numbers.
				if (rawValue == null)
				{
					mDrvDetect.setVisibility(View.GONE);
					showCenterToast("检测数据失败");
				} else
				{
					mTvTestingTime.setText("刚刚");
					detectionInfo.detectionTime = TimeTool.getDateTimeString(new Date());
					// The old value moves to previousValue and the change is its absolute
					// difference; for example 120 then 128 gives 8.
					detectionInfo.previousValue = detectionInfo.firstValue;
					detectionInfo.firstValue = Float.valueOf(rawValue.toString());
					float value = Math.abs(detectionInfo.previousValue - detectionInfo.firstValue);
					Log.i(TAG, value + "");
					showCenterToast("检测到新数据");
					mDrvDetect.setData(detectionInfo, getTargetInfo(targetInfolist, deviceType), value);
					// The carousel is redrawn here only when the new value equals the previous
					// one.
					if (detectionInfo.previousValue.equals(detectionInfo.firstValue))
					{
						galleryAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e)
		{
			// Any failure, such as a missing or non-numeric value, is only logged and the result
			// view is left as it was.
			Log.e(this.getClass().getSimpleName(), "MSG_WHAT_MAIN_REV_OR_UP_DATA.ERROR: data=" + data, e);
		}
	}

	/**
	 * 检测项已经被改变
	 * 
	 * @param detectionInfo
	 */
	protected void detectItemChanged(DetectionInfo detectionInfo)
	{
		// A new type starts with a fresh timeout count.
		mScanCount = 0;
		String detectionType = detectionInfo.detectionType;
		int state = mMonitorAdapter.setDeviceType(detectionType);
		switch (state)
		{
		case -1:
			enableShake(false, "无设备");
			break;
		case 0:
			enableShake(false, "请配置");
			showToast("请重新配置检测设备");
			break;
		// Only the ready state keeps the shake listener running; every other state, including
		// unknown ones, reaches the stop below.
		case 1:
			enableShake(true, "开始检测");
			mShakeListener.start();
			return;
		case 2:
			enableShake(false, "检测中");
			break;
		}
		mShakeListener.stop();
	}

	/**
	 * 配置设备对话框
	 */
	private void showDeviceConfigDialog()
	{
		// "稍后再测" only closes the dialog, while "换新设备了" clears the device configuration and
		// searches again through configDevice.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("无法连接检测设备").setMessage("如您未打开检测设备，请立即开启，然后再试；\n" + "如您换设备了，请重新配置！");

		builder.setPositiveButton("稍后再测", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setNegativeButton("换新设备了", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				configDevice();
			}
		});
		builder.create().show();
	}
}
