/*
 * Feeds a cover-flow strip of circular progress gauges, one per DetectionInfo in the supplied
 * list. getCoverFlowItem inflates or recycles a square item, then turns the entry's current and
 * previous values into a top reading, a change arrow and a unit label, and passes these and the
 * progress to the gauge. setSelectItem records one highlighted position and refreshes the strip
 * only when it changes. getDefaultPosition finds a starting index from a detection type code.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.flow.FancyCoverFlowAdapter;
import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.ui.view.MyCircleBarView1;
import com.gc.app.jsk.util.BaseTool;

import java.util.List;

public class GalleryDetectAdapter extends FancyCoverFlowAdapter {

	private Context mContext;
	
	private LayoutInflater inflater;
	
	/**
	 * Kept by reference, so changes the caller makes to the list show after notifyDataSetChanged.
	 */
	private List<DetectionInfo> mDetectionInfos;
	
	private int w;
	
	/**
	 * -1 means no item is highlighted; getCoverFlowItem compares this with each position it binds.
	 */
	private int selectItem = -1;

	private DetectionInfo detectionInfo;
	
	public GalleryDetectAdapter(Context mContext, List<DetectionInfo> mArchiveInfos, int w) {
		super();
		this.mContext = mContext;
		this.mDetectionInfos = mArchiveInfos;
		this.w = w;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public DetectionInfo getItem(int position) {
		return mDetectionInfos.get(position);
	}

	@Override
	public int getCount() {
		return mDetectionInfos.size();
	}

	@Override
	public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_galleryflow, null);
			// The item is square at the screen width divided by 2.5, e.g. a 1080 px width gives
			// 432 x 432. It is set only on inflation because recycled views keep it.
			Gallery.LayoutParams params = new Gallery.LayoutParams((int)(JSKApplication.sWidth / 2.5), (int)(JSKApplication.sWidth / 2.5));
			convertView.setLayoutParams(params);
			ViewHolder holder = new ViewHolder();
			holder.myCircleBarView1 = (MyCircleBarView1) convertView.findViewById(R.id.item_galleryflow_circlebar);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		boolean isSelect = false;
		if(selectItem == position) {
			isSelect = true;
		}
		// An empty list uses 1 as the divisor so the modulus never divides by zero; otherwise any
		// position maps onto an existing entry.
		int realPosition = 1;
		if(mDetectionInfos.size() != 0) {
			realPosition = mDetectionInfos.size();
		}
		DetectionInfo detectionInfo = mDetectionInfos.get(position % realPosition);
		holder.myCircleBarView1.setName(detectionInfo.detectionName);
		String topTxt = "未检测";
		String bottomTxt = "";
		// 没有检测类型时提示关注
		if(detectionInfo.detectionType == null || detectionInfo.detectionType.length() == 0) {
			topTxt = "请关注";
		}
		// A first value whose decimal string contains -1000 counts as no reading: the default top
		// text stays and the gauge is marked as having no data.
		if(String.valueOf(detectionInfo.firstValue).indexOf("-1000") == -1) {//有数据
			topTxt = String.valueOf(detectionInfo.firstValue);
			// For BP and ECG the text is cut at the first dot, e.g. 120.0 becomes 120.
			if("BP".equals(detectionInfo.detectionType) || "ECG".equals(detectionInfo.detectionType)) {
				// 去除小数点
				topTxt = topTxt.substring(0, topTxt.indexOf('.'));
			}
			// Change text is built only when the previous value is also a reading; equal values
			// leave it empty.
			if(String.valueOf(detectionInfo.previousValue).indexOf("-1000") != -1) {
			} else {
				float tempF = detectionInfo.firstValue - detectionInfo.previousValue;
				if(tempF > 0) {
					bottomTxt = "↑" + BaseTool.getDoubleByString(String.valueOf(tempF));
					if("BP".equals(detectionInfo.detectionType) || "ECG".equals(detectionInfo.detectionType)) {
						bottomTxt = bottomTxt.substring(0, bottomTxt.indexOf('.'));
					}
				} else if(tempF < 0) {
					// The sign is dropped because the arrow shows the direction; on a decrease
					// only BP is cut at the dot.
					bottomTxt = "↓" + BaseTool.getDoubleByString(String.valueOf(-tempF));
					if("BP".equals(detectionInfo.detectionType)) {
						bottomTxt = bottomTxt.substring(0, bottomTxt.indexOf('.'));
					}
				}
			}
			holder.myCircleBarView1.setHasData(true);
		} else {
			holder.myCircleBarView1.setHasData(false);
		}
		
		holder.myCircleBarView1.setTopText(topTxt);
		holder.myCircleBarView1.setBottomText(bottomTxt);
		String unitText = "";
		if(detectionInfo.detectionUnit != null && detectionInfo.detectionUnit.length() != 0) {
			unitText = " (" + detectionInfo.detectionUnit + ")";
		}
		holder.myCircleBarView1.setUnitTxt(unitText);
		holder.myCircleBarView1.setSelect(isSelect);
		holder.myCircleBarView1.setProgress(detectionInfo.progress, true);	
		return convertView;
	}
	
	class ViewHolder {		
		MyCircleBarView1 myCircleBarView1;
	}
	
	/**
	 * Returns the index of the first entry whose type equals itemCode, or 0 when the code is null,
	 * empty or not found.
	 */
	public int getDefaultPosition(String itemCode) {
		if(!TextUtils.isEmpty(itemCode)) {
			for(int i=0;i<mDetectionInfos.size();i++) {
				if(itemCode.equals(mDetectionInfos.get(i).getDetectionType())) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Selecting the same position again skips the refresh.
	 */
	public void setSelectItem(int position) {
		if(selectItem != position) {
			selectItem = position;
			notifyDataSetChanged();
		}
	}
}
