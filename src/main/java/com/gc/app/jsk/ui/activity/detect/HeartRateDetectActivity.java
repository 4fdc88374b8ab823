/*
 * Runs a live ECG heart-rate measurement screen on top of an EcgRecorder, which reports recording
 * progress, heart rate, signal state and mains noise back through the listener callbacks
 * implemented here. Callbacks only touch the UI while the activity is resumed, and several of them
 * post numbered messages to the handler, which handleMessage routes. When acquisition stops with
 * exactly 30 recorded seconds and a positive heart rate, a dialog offers an upload. Confirming it
 * sends a screenshot of the ECG view first, then a record that uses the returned object key.
 * Acquisition starts on resume and on regaining window focus, and stops on pause, destroy, back
 * and loss of focus.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdabex.ecgmonitor.ac.EcgFile;
import com.evdabex.ecgmonitor.ac.EcgRecorder;
import com.evdabex.ecgmonitor.common.OnEcgRecordingListener;
import com.evdabex.ecgmonitor.common.OnWinFocusChangeListener;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.Helper;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.EcgProgressTimer;
import com.gc.app.jsk.ui.view.EcgRealTimeView;
import com.gc.app.jsk.util.EcgEffectsConfigMgr;
import com.gc.app.jsk.util.LocalSetting;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HeartRateDetectActivity extends BaseActivity implements Handler.Callback,
	OnEcgRecordingListener, OnWinFocusChangeListener {

	/**
	 * Request code for the image upload; its reply reaches handleMessage with arg1 == 1 on
	 * success.
	 */
	private final static int MSG_WHAT_REQ_UPLOAD_HEAD = 1;
	
	/** 定时器时间间隔 */
	private final int duration = 30;
	
	private ViewGroup layout_status;
	private EcgRecorder ecgRecorder;
	private EcgRealTimeView view_ecgrealtime;
	private TextView lbl_heartrate;
	private TextView lbl_elapsedtime;
	private ProgressBar pbar_rec;
	private ImageView img_heartbeat;
	private EcgProgressTimer progress_timer;
	private Animation anim_slide_in_top;
	private Animation anim_slide_out_top;
	private View layout_mainsnoise_msg, rec_view;
	
	/**
	 * Created on the first prompt and reused for every later prompt, so the listeners attached at
	 * creation stay in effect.
	 */
	private Dialog mDialog;
	//心跳
	float heart_rate = 0;
	
	/**
	 * Created with this activity as its callback, so both the recorder's messages and network
	 * replies arrive in handleMessage.
	 */
	protected Handler handler;
	
	/**
	 * Hides the heartbeat icon; onHeartrateChanged posts it 150 ms after each beat so the icon
	 * flashes.
	 */
	private final Runnable task_hideHeartrateImg = new Runnable() {
		public void run() {
			img_heartbeat.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_main_heart_rate);
		
		// Must exist before the recorder is built, because the recorder receives this handler.
		handler = new Handler(this);
		
		try {
			ecgRecorder = new EcgRecorder(this, handler, getPackageManager().getPackageInfo(getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without package info the recorder is still created, with null in its place.
			ecgRecorder = new EcgRecorder(this, handler, null);
		}
		
		view_ecgrealtime = (EcgRealTimeView) findViewById(R.id.view_ecgrealtime);
		
		view_ecgrealtime.setOnWinFocusChangeListener(this);
		ecgRecorder.setEcgRealTimeView(view_ecgrealtime);
		
		ecgRecorder.setDebugAudio(true);
		
		// Reads the filter choice from default shared preferences, false if never set.
		boolean isEnhanced_filter = getPreferences().getBoolean("ecg_enhanced_filter", false);
		
		ecgRecorder.setIsEnhancedFilter(isEnhanced_filter);
		
		initEcgComponent();
		reset(false);
	}

	private void initEcgComponent() {
		layout_status = (ViewGroup)findViewById(R.id.layout_status);
		lbl_heartrate = (TextView)findViewById(R.id.lbl_heartrate);
		img_heartbeat = (ImageView)findViewById(R.id.img_heartbeat);
		lbl_elapsedtime = (TextView)findViewById(R.id.lbl_elapsedtime);
		lbl_elapsedtime.setTypeface(null, Typeface.NORMAL);
		rec_view = findViewById(R.id.rec_view);
		// A recording overlay that is GONE in the layout is dropped, and every later animation of
		// it is skipped through the null checks.
		if (rec_view.getVisibility() == View.GONE) {
			rec_view = null;
		}
		pbar_rec = (ProgressBar)findViewById(R.id.pbar_rec);
		progress_timer = (EcgProgressTimer)findViewById(R.id.progress_timer);
		
		// The mains-noise message is inflated and attached over the content view, so show and
		// hide change the visible view.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View mainsnoiseView = LayoutInflater.from(this).inflate(R.layout.layout_ecg_mainsnoise_msg, content, false);
		content.addView(mainsnoiseView);
		layout_mainsnoise_msg = mainsnoiseView.findViewById(R.id.layout_mainsnoise_msg);
		// Starts hidden without animation so the message appears only when mains noise is
		// reported.
		hide_mainsnoise_Msg(false);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void registerListener() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set before starting so the recorder callbacks triggered by starting are not ignored.
		isOnResume = true;
		if(isOnResume) {
			startEcgAcquisition();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared first so callbacks arriving during and after the stop leave the UI alone.
		isOnResume = false;
		if (ecgRecorder.isRecording()) {
			stopEcgAcquisition();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ecgRecorder.isRecording()) {
			stopEcgAcquisition();
		}
	}
	
	/**
	 * True while the recorder reports signal; onBackPressed uses it to decide between leaving and
	 * stopping.
	 */
	private boolean bECGSignal = false;
	private boolean canStartRecording = true;
	/**
	 * Seconds recorded so far as last reported by setElapsedtime; reset to 0 when a recording
	 * starts.
	 */
	private double elapsedtime = 0;
	/**
	 * Stops the upload prompt from appearing twice for one measurement; set when the prompt shows
	 * and cleared on cancel or after a successful upload.
	 */
	private boolean collectSucess = false;
	
	private boolean isOnResume = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (ecgRecorder.isRecording()) {
				stopEcgAcquisition();
			}
			finishActivity();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With signal present the first back press only stops recording, which clears the flag
		// while recording, so a second press finishes.
		if (bECGSignal == false) {
			finish();
		} else {
			Toast.makeText(HeartRateDetectActivity.this, "再按一次退出数据采集界面", Toast.LENGTH_LONG).show();
			stopEcgAcquisition();
		}
	}
	
	
	private void log(Object o) {
		if (o != null) {
			Log.d(TAG, o.toString());
		}
	}
	
	private SharedPreferences getPreferences() {
		
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, including the log-only ones, so any open progress dialog closes.
		dismissProgressDialog();
		switch (msg.what) {
		case MSG_WHAT_REQ_UPLOAD_HEAD:
			if (msg.arg1 == 1) {
				// Success reply: the image key under "objKey" is passed on to create the
				// measurement record.
				Map imgMapUrl = StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
				String imgStr = String.valueOf(imgMapUrl.get("objKey"));
				detectionDataAdd(imgStr);
			} else {
				// On failure the prompt reappears, and confirming it restarts from the image
				// upload.
				showTipDialog("提示：", "上传失败，是否重新上传?", HeartRateDetectActivity.this);
			}
			break;
			
		// testingDataAdd
		case 102:
			if (msg.arg1 == 1) {
				collectSucess = false;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showTipDialog("提示：", "上传失败，是否重新上传?", HeartRateDetectActivity.this);
			}
			break;
			
			
		case 1001:
			Log.e(TAG, "start Ecg Acquisition");
			break;
		case 1002:
			Log.e(TAG, "stop Ecg Acquisition");
			
			// Example: a stop at elapsedtime 30 with heart rate 72 prompts the upload once; a stop
			// at 12 seconds, or with rate 0, restarts acquisition instead.
			if (elapsedtime == 30 && heart_rate>0 && !collectSucess) {
				collectSucess = true;
				showTipDialog("提示：", "数据检测成功，是否上传？", HeartRateDetectActivity.this);
			} else {
				startEcgAcquisition();
			}
			
			break;
		case 1000:
			if (msg.obj != null) {
				log(msg.obj);
			} else if (msg.arg1 != -1) {
				log("," + msg.arg1);
			}
			return true;
		case 1003:
			if (msg != null) {
				Log.i(TAG, msg.obj.toString());
			}
			return true;
		}
		
		// Upload, record and start/stop messages return false while the log messages 1000 and 1003
		// return true.
		return false;
	}
	
	@Override
	public void onEcgRecorderRecordingStarted(boolean b) {
		Log.e(TAG, "接口实现onEcgRecorderRecordingStarted");
		if (isOnResume) {
			if (b) {
				/** 设置默认界面 */
				progress_timer.setVisibility(View.GONE);
				pbar_rec.setProgress(0);
				lbl_elapsedtime.setText(String.format("%02d:%02d", 0, 0));
				elapsedtime = 0;
				// The progress bar is shown only when the recorder has a positive target duration,
				// which setElapsedtime divides by.
				pbar_rec.setVisibility(ecgRecorder.getRecordingDuration() > 0 ? View.VISIBLE : View.GONE);
				
				lbl_elapsedtime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ecg_reddot, 0, 0, 0);

				if (rec_view != null) {
					rec_view.animate().cancel();
					rec_view.animate().setStartDelay(0);
					rec_view.animate().setDuration(1000);
					rec_view.animate().alpha(1);
				}
			} else {
				if (rec_view != null) {
					// When recording did not start the overlay is made fully transparent at once
					// but left VISIBLE so it can fade in later.
					rec_view.animate().setStartDelay(0).setDuration(0).alpha(0f);
					rec_view.setAlpha(0f);
					rec_view.setVisibility(View.VISIBLE);
				}
				img_heartbeat.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	@Override
	public void onStartEcgAcq() {
		Log.e(TAG, "接口实现onStartEcgAcq");
		if (isOnResume) {
			handler.obtainMessage(1001, "start Ecg Acquisition").sendToTarget();
			showHeartrate("--");
		}
	}

	@Override
	public void onSignalStrengthChanged(int status) {
	}

	@Override
	public void onEcgRecorderDataAcquisitionStateChanged(boolean newStatus) {
		Log.e(TAG, "接口实现onEcgRecorderDataAcquisitionStateChanged");
		if (isOnResume) {
			handler.obtainMessage(1000, "newStatus => " + newStatus).sendToTarget();
			if (newStatus) {
				onAcqStateOn();
			} else {
				onAcqStateOff();
			}
		}
	}

	@Override
	public void setProgress(int progress, boolean visible) {
		Log.e(TAG, "接口实现setProgress");
		if (isOnResume) {
			if (visible) {
				// Visibility and progress are written only when they differ from the current
				// value.
				if (progress_timer.getVisibility() != View.VISIBLE) {
					progress_timer.setVisibility(View.VISIBLE);
				}
				
			} else {
				if (progress_timer.getVisibility() != View.INVISIBLE) {
					progress_timer.setVisibility(View.INVISIBLE);
				}
			}
			if (progress_timer.getProgress() != progress) {
				progress_timer.setProgress(progress);
			}
		}
	}

	@Override
	public void setHeartrate(int heartrate) {
		Log.e(TAG, "接口实现setHeartrate");
		if (isOnResume) {
			heart_rate = heartrate;
			Log.e(TAG, "setHeartrate心跳平均值：" + heart_rate);
			
			String s;
			// Zero or negative rates show "--" instead of a number.
			if (heartrate <= 0) {
				s = "--";
			} else {
				s = Integer.toString(heartrate);
			}
			if (lbl_heartrate.getText() != s) {
				lbl_heartrate.setText(s);
			}
		}
	}
	
	@Override
	public void onHeartrateChanged() {
		Log.e(TAG, "接口实现onHeartrateChanged");
		if (isOnResume) {
			img_heartbeat.setVisibility(View.VISIBLE);
			// Removing the pending hide before reposting keeps the icon visible while beats arrive
			// within 150 ms of each other.
			handler.removeCallbacks(task_hideHeartrateImg);
			handler.postDelayed(task_hideHeartrateImg, 150);
		}
	}

	@Override
	public void setElapsedtime(int elapsedtime) {
		Log.e(TAG, "接口实现setElapsedtime");
		if (isOnResume) {
			// Example: 75 seconds gives h 0, m 1, s 15 and shows "01:15"; hours are computed but
			// not displayed. With a 30-second duration, 15 seconds sets progress to 100*15/30 =
			// 50.
			int h = elapsedtime/3600;
			int m = (elapsedtime - h*3600)/60;
			int s = elapsedtime - m*60 - h*3600;
			lbl_elapsedtime.setText(String.format("%02d:%02d", m, s));
			if (ecgRecorder.getRecordingDuration() > 0) {
				pbar_rec.setProgress(100*elapsedtime/ecgRecorder.getRecordingDuration());
			}
			if (elapsedtime >= ecgRecorder.getElapsedtime()) {
				//如果达到了最小录制时长，更改时间显示颜色
				lbl_elapsedtime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ecg_greendot, 0, 0, 0);
			}
			this.elapsedtime = elapsedtime;
			Log.e(TAG, "elapsedtime时间：" + this.elapsedtime);
		}
	}

	@Override
	public void onStopEcgAcq(Object data) {
		Log.e(TAG, "接口实现onStopEcgAcq");
		if (isOnResume) {
			// handleMessage then either offers the upload or restarts acquisition.
			handler.obtainMessage(1002, "stop Ecg Acquisition").sendToTarget();
		}
	}

	@Override
	public void onPreExecute() {
		Log.i(TAG, "接口实现onPreExecute()");
	}

	@Override
	public long saveEcgToDB(EcgFile ecgFile) {
		Log.i(TAG, "接口实现saveEcgToDB");
		// Only the file's heart rate is kept; nothing is stored and 0 is returned as the row id.
		heart_rate = ecgFile.getHeartRate();
		return 0;
	}
	
	@Override
	public void onSavedEcg(long newRowId) {
		Log.i(TAG, "接口实现onSavedEcg");
	}

	@Override
	public void onMainsnoise(boolean show_mainsnoise_Msg, boolean b) {
		Log.i(TAG, "接口实现onMainsnoise");
		if (show_mainsnoise_Msg) {
			show_mainsnoise_Msg(b);
		} else {
			hide_mainsnoise_Msg(b);
		}
	}

	@Override
	public void onAudioData(int ch, short value, short[] frame, int value_width,
			Object tag) {
		Log.i(TAG, "接口实现onAudioData");
	}
	
	/**
	 * 重置页面状态
	 */
	private void reset(boolean deleteFile) {
		// Called once during setup to put the labels, icon, overlay and timer into their idle
		// state.
		ecgRecorder.resetEnhancedFilter();
		lbl_heartrate.setText("---");
		img_heartbeat.setVisibility(View.INVISIBLE);
		
		if (rec_view != null) {
			rec_view.animate().setStartDelay(0);
			rec_view.animate().setDuration(0);
			rec_view.animate().alpha(0f);
			rec_view.setAlpha(0f);
			rec_view.setVisibility(View.VISIBLE);
		}
		progress_timer.setVisibility(View.GONE);
	}
	
	/**
	 * 开始采集数据
	 */
	public void startEcgAcquisition() {
		// Starts only when the recorder is idle, after clearing a leftover mains-noise message and
		// its flag, and keeps the screen on while recording.
		if (canStartRecording) {
			Log.d(TAG, "startEcgAcquisition ..." + (ecgRecorder.isRecording()?" isRecording":""));
			if (!ecgRecorder.isRecording()) {
				showHeartrate("--");
				if (ecgRecorder.isEcgMainsNoisy()) {
					hide_mainsnoise_Msg(true);
					ecgRecorder.setEcgMainsNoisy(false);
				}
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				ecgRecorder.startRecording();
			}
		}
	}
	/**
	 * 暂停采集数据
	 */
	public void stopEcgAcquisition() {
		Log.d(TAG, "stopEcgAcquisition ...");
		// Effects are reset and the signal flag cleared only if a recording was actually running.
		if (ecgRecorder != null && ecgRecorder.isRecording()) {
			EcgEffectsConfigMgr.getInstance().reset(this);
			this.setECGSignal(false);
			ecgRecorder.stopRecording();
			if (ecgRecorder.isEcgMainsNoisy()) {
				hide_mainsnoise_Msg(true);
				ecgRecorder.setEcgMainsNoisy(false);
			}
		}
		//页面未结束时清除屏幕常亮标志
		if (!isFinishing()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void animateTransparent(final View v) {
		// Hides the view at once with GONE whenever it is visible or not fully transparent; no
		// animation runs.
		if (v.getAlpha() > 0f || v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onWinFocusChanged(boolean hasWindowFocus) {
		// 页面焦点改变
		Log.d(TAG, "hasWindowFocus: " + hasWindowFocus);
		
		// Acquisition resumes only when this window has focus and this activity is the top
		// activity; every other case stops it.
		if (hasWindowFocus && getClass().getName().equals(Helper.getTopActivityName(this))) {
			startEcgAcquisition();
		} else {
			// 将处于后台时应该暂停采集数据
			stopEcgAcquisition();
		}
	}
	
	public void setECGSignal(boolean bl) {
		bECGSignal = bl;
	}
	
	void showHeartrate(String s) {
		if (lbl_heartrate.getText() != s) {
			lbl_heartrate.setText(s);
		}
	}
	
	/**
	 * 接收到数据状态更改为有数据
	 */
	private void onAcqStateOn() {
		// Marks signal present so back presses stop recording instead of leaving.
		setECGSignal(true);
		EcgEffectsConfigMgr.getInstance().turnOff(this);
		layout_status.animate().cancel();
		layout_status.animate().y(0);
		layout_status.animate().alpha(1);
		Log.i("EcgRealTimeFragment", "AcqStateOn");
		
		SharedPreferences prefs = this.getPreferences();
		
		// The duration preference is stored as a string, default "30"; a non-numeric value makes
		// parseInt throw.
		int recording_duration = Integer.parseInt(prefs.getString("recording_duration", String.valueOf(30)));
		
		ecgRecorder.setRecordingDuration(recording_duration);
		
		// Mains frequency is read as an int preference, 50 if unset.
		int mains_freq = prefs.getInt("mains_freq",50);	
		ecgRecorder.setMainsFreq(mains_freq);
		
		//隐藏手势提示图片
		animateTransparent((ImageView)findViewById(R.id.ecg_imageHands));
		
		if (rec_view != null) {
			rec_view.animate().cancel();
			rec_view.animate().setStartDelay(0);
			rec_view.animate().setDuration(200);
			rec_view.animate().alpha(0f);
		}
	}
	/**
	 * 接收到数据状态更改为无数据
	 */
	private void onAcqStateOff() {
		// The effects and signal flag are reset only if the effects manager has left its initial
		// state.
		if (!EcgEffectsConfigMgr.getInstance().isInitialState()) {
			this.setECGSignal(false);
			EcgEffectsConfigMgr.getInstance().reset(this);
		}
		
		animateTransparent((ImageView)findViewById(R.id.ecg_imageHands));
		
		if (rec_view != null) {
			rec_view.animate().cancel();
			// The overlay waits 4.5 s and then fades out over 2 s, unlike the 200 ms fade when
			// signal arrives.
			rec_view.animate().setStartDelay(4500);
			rec_view.animate().setDuration(2000);
			rec_view.animate().alpha(0f);
		}
		progress_timer.setVisibility(View.GONE);
	}
	
	private void show_mainsnoise_Msg(boolean animation) {
		
		// Without the inflated message view the warning falls back to a toast.
		if (layout_mainsnoise_msg == null) {
			Toast.makeText(this, "检测前，请拔掉充电器、远离电源插座及其它电子设备", Toast.LENGTH_LONG).show();
		} else {
			((TextView)layout_mainsnoise_msg.findViewById(R.id.message)).setText("检测前，请拔掉充电器、远离电源插座及其它电子设备");
			
			if (animation) {
				if (anim_slide_in_top == null) {
					// The slide animation is loaded once and cached for later shows.
					anim_slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
				}
				layout_mainsnoise_msg.startAnimation(anim_slide_in_top);
			}
			layout_mainsnoise_msg.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void hide_mainsnoise_Msg(boolean animation) {
		if (layout_mainsnoise_msg != null) {
			if (animation) {
				if (anim_slide_out_top == null) {
					anim_slide_out_top = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
				}
				layout_mainsnoise_msg.startAnimation(anim_slide_out_top);
			}
			// Hiding is a no-op when the message view is absent.
			layout_mainsnoise_msg.setVisibility(View.GONE);
		}
	}
	
	private void uploadPic() {
		showProgressDialog("数据上传中...");
		//将心电图截图转为字符串
		String imgStr = BitmapUtil.getImageStr(view_ecgrealtime.saveBitmap());
		
		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", imgStr);
		// The image is named by the local PID.
		params.put("PicName", LocalSetting.getInstance().getPID());
 		
		request(handler, params, MSG_WHAT_REQ_UPLOAD_HEAD);
	}
	
	public void detectionDataAdd(String imgStr) {
		showProgressDialog("数据上传中...");
		UserInfo userInfo = getUserInfo();
		
		JSONArray data = new JSONArray();
		JSONObject item = new JSONObject();
		try {
			item.put("PID", LocalSetting.getInstance().getPID());
			// HR is sent as the float's text, so a rate of 72 becomes "72.0".
			item.put("HR", String.valueOf(heart_rate));
			item.put("PSex", userInfo.PSex);
			item.put("PName", userInfo.NickName);
			item.put("DeviceType", "ECG");
			item.put("EcgImgPath", imgStr);
			item.put("MachineNo", "");
			// Times are Unix seconds; TestingTime is sent as a string, createTime and ts as
			// numbers.
			item.put("TestingTime", System.currentTimeMillis()/1000 + "");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		data.put(item);
		
		RequestMessage params = new RequestMessage("testingDataAdd");
		params.put("createTime", System.currentTimeMillis()/1000);
		params.put("msgType", "testingDataAdd");
		params.put("ts", System.currentTimeMillis()/1000);
		params.put("data", data);
		
		request(handler, params, 102);
	}
	
	private void showTipDialog(String title, String content, Context context) {
		// A reused dialog only gets new title and text, and is not shown again while already
		// visible.
		if(mDialog != null) {
			if(!mDialog.isShowing()) {
				Window window = mDialog.getWindow();
				TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
				TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);
				text_dialog_title.setText(title);
				txt_dialog_content.setText(content);
				mDialog.show();
			}
			return;
		}
		mDialog = new AlertDialog.Builder(context).create();		
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Dismissing the prompt by cancel allows a later stop at 30 seconds to prompt
				// again.
				collectSucess = false;
			}
		});
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);
		text_dialog_title.setText(title);
		txt_dialog_content.setText(content);
		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				// cancel() also runs the cancel listener, which clears collectSucess before the
				// upload begins.
				mDialog.cancel();
				uploadPic();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining clears the guard so the next full measurement can prompt again.
				collectSucess = false;
				mDialog.dismiss();
				mDialog.cancel();
			}
		});
	}
	
}
