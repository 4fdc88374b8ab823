/*
 * A compound view that shows one health measurement's result and lets the user cancel or save it.
 * Construction inflates the layout and caches its child views, and setData must come after that
 * because it writes into those cached views. setData formats the reading from a DetectionInfo and
 * shows either the target panel or the set-a-target panel, depending on whether a TargetInfo is
 * given. setOnClickListener sends both button clicks to a single callback, identified by index.
 */
package com.gc.app.jsk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.TargetInfo;

public class DetectionResultView extends LinearLayout {

	/**
	 * Kept from the last call that passed a non-null detection; both target branches in setData
	 * read its detectionType and doctorSug.
	 */
	private DetectionInfo mDetectionInfo;
	
	private TextView mTvDetectTime;
	private TextView mTvDetectValue;
	private TextView mTvHeartRate;
	private LinearLayout mLlUnSetTarget;
	private TextView mTvSetTargetTips; 
	private LinearLayout mLlSettedTarget;
	private TextView mTvAttentionVal; 
	private TextView mTvAttentionUnit; 
	private TextView mTvDetectSuggestion; 
	private ImageView mIvMesgShow;
	private Button mBtnCancel;
	private Button mBtnSave;
	
	public DetectionResultView(Context context) {
		this(context, null);
	}
	
	public DetectionResultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public DetectionResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
 
	/**
	 * Inflating with this as the root attaches the layout's children directly, so the findViewById
	 * lookups below can only run after inflation.
	 */
	private void initView() {
		inflate(getContext(), R.layout.view_detect_result, this);
		mTvDetectTime = (TextView) findViewById(R.id.jsk_tv_detect_time);
		mTvDetectValue = (TextView) findViewById(R.id.jsk_tv_detect_value);
		mTvHeartRate = (TextView) findViewById(R.id.jsk_tv_heart_rate);
		mLlUnSetTarget = (LinearLayout) findViewById(R.id.jsk_ll_unset_attention);
		mTvSetTargetTips = (TextView) findViewById(R.id.jsk_tv_set_target_tips);
		mLlSettedTarget = (LinearLayout) findViewById(R.id.jsk_ll_setted_attention);
		mTvAttentionVal = (TextView) findViewById(R.id.jsk_tv_attention_val);
		mTvAttentionUnit = (TextView) findViewById(R.id.jsk_tv_attention_unit);
		mTvDetectSuggestion = (TextView) findViewById(R.id.jsk_tv_detect_suggestion);
		mIvMesgShow = (ImageView) findViewById(R.id.jsk_iv_mesg_show);
		mBtnCancel = (Button) findViewById(R.id.jsk_btn_detect_cancel);
		mBtnSave = (Button) findViewById(R.id.jsk_btn_detect_save);
	}

	@SuppressLint("NewApi")
	public void setData(DetectionInfo detectionInfo, TargetInfo targetInfo, float value) {
		
		if (detectionInfo != null) {
			this.mDetectionInfo = detectionInfo;
			mTvDetectTime.setText(mDetectionInfo.detectionTime);
			float firstVaue = mDetectionInfo.firstValue;
			float secondValue = mDetectionInfo.secondValue;
			float thirdValue = mDetectionInfo.thirdValue;
			// For BP both values are cast to int, which truncates: firstValue 120.7, secondValue
			// 80.2 and unit "mmHg" display as "120/80mmHg".
			if ("BP".equals(mDetectionInfo.detectionType)) {
				mTvDetectValue.setText(String.valueOf((int)firstVaue + "/" + String.valueOf((int)secondValue)) 
						+ mDetectionInfo.detectionUnit);
				// Heart-rate text and icon are set only when thirdValue differs from -1000;
				// otherwise they keep their previous contents.
				if (-1000 != thirdValue) {
					mTvHeartRate.setText((int)thirdValue + "bpm");
					mIvMesgShow.setBackground(getResources().getDrawable(R.drawable.heart));
				}
			}else {
				// Other types show only firstValue, truncated, plus the unit, so 5.9 with "mmol/L"
				// shows "5mmol/L".
				mTvDetectValue.setText(String.valueOf((int)firstVaue + mDetectionInfo.detectionUnit));
			}
			
		}
		// Exactly one of the two target panels is visible after this branch.
		if (targetInfo != null) {
			mLlUnSetTarget.setVisibility(View.GONE);
			mLlSettedTarget.setVisibility(View.VISIBLE);
			// Math.round on a float returns an int, so 6.5 shows as "7".
			mTvAttentionVal.setText(String.valueOf(Math.round(targetInfo.targetValue)));
			mTvAttentionUnit.setText("(" + targetInfo.itemName + ")");
			//医生建议
			if (mDetectionInfo.doctorSug == null || "".equals(mDetectionInfo.doctorSug)) {
				
			}else {
				mTvDetectSuggestion.setText(mDetectionInfo.doctorSug);
			}
		}else {
			mLlUnSetTarget.setVisibility(View.VISIBLE);
			mLlSettedTarget.setVisibility(View.GONE);
			// A type not listed here leaves the tip text unchanged.
			if ("BA".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_ba));
			} else if ("BF".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_bf));
			} else if ("BG".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_bg));
			} else if ("BP".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_bp));
			} else if ("HW".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_hw));
			} else if ("ECG".equals(mDetectionInfo.detectionType)) {
				mTvSetTargetTips.setText(getResources().getString(R.string.txt_set_target_tips_ecg));
			}
		}
	}
	

	/**
	 * Takes a different parameter type, so this overloads rather than overrides
	 * View.setOnClickListener and never touches this view's own click listener; calling it again
	 * replaces both button listeners.
	 */
	public void setOnClickListener(final OnButtonClickListener l) {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				l.onClick(0);
			}
		});
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				l.onClick(1);
			}
		});
	}
	
	/**
	 * Index 0 means cancel and 1 means save.
	 */
	public interface OnButtonClickListener{
		public void onClick(int index);
	}
}
