/*
 * Feeds a Gallery of circular progress gauges built from DetectionInfo entries, repeating the list
 * endlessly when it is long enough. getCount reports a huge count, getItem and getView fold
 * positions back with a modulus, and getDefaultPosition picks a start near the middle of that
 * range that lands on a wanted type. Each row is resized on every bind depending on whether it is
 * the position stored by setSelectItem, and its readings are formatted the same way as in
 * GalleryDetectAdapter.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.ui.view.MyCircleBarView1;
import com.gc.app.jsk.util.BaseTool;

import java.util.List;

public class GalleryFlowAdapter extends BaseAdapter {

	private Context mContext;
	
	private LayoutInflater inflater;
	
	private List<DetectionInfo> mDetectionInfos;
	
	/**
	 * Width that row sizes derive from: the selected row is w / 2.5 square, the others w / 5.
	 */
	private int w;
	
	private int selectItem = -1;
	
	public GalleryFlowAdapter(Context mContext, List<DetectionInfo> mArchiveInfos, int w) {
		super();
		this.mContext = mContext;
		this.mDetectionInfos = mArchiveInfos;
		this.w = w;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// 数量少于3个或第一项没有检测类型时不循环滚动
		if(mDetectionInfos.size() < 3 || TextUtils.isEmpty(mDetectionInfos.get(0).detectionType)) {
			return mDetectionInfos.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public DetectionInfo getItem(int position) {
		// Positions past the real size wrap, e.g. position 7 with 5 entries returns entry 2; an
		// empty list uses 1 so the divisor is never zero.
		int realPosition = 1;
		if(mDetectionInfos.size() != 0) {
			realPosition = mDetectionInfos.size();
		}
		return mDetectionInfos.get(position % realPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_galleryflow, null);
			ViewHolder holder = new ViewHolder();
			holder.myCircleBarView1 = (MyCircleBarView1) convertView.findViewById(R.id.item_galleryflow_circlebar);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		boolean isSelect = false;
		// Layout params are reset on every bind because a recycled view may have been the selected
		// row before.
		if(selectItem == position) {
			isSelect = true;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(w / 2.5), (int)(w / 2.5));
			holder.myCircleBarView1.setLayoutParams(params);
		} else {
			isSelect = false;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w/5, w/5);
			// With w = 1080 an unselected gauge is 216 px square with a 432 - 270 = 162 px top
			// margin, which lowers it beside the 432 px selected gauge.
			int marginTop = (int)(w / 2.5) - w /4;
			params.setMargins(0, marginTop, 0, 0);
			holder.myCircleBarView1.setLayoutParams(params);
		}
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
		// A string form containing -1000 marks a missing reading, and the gauge is then marked as
		// having no data.
		if(String.valueOf(detectionInfo.firstValue).indexOf("-1000") == -1) {//有数据
			topTxt = String.valueOf(detectionInfo.firstValue);
			if("BP".equals(detectionInfo.detectionType) || "ECG".equals(detectionInfo.detectionType)) {
				// 去除小数点
				topTxt = topTxt.substring(0, topTxt.indexOf('.'));
			}
			if(String.valueOf(detectionInfo.previousValue).indexOf("-1000") != -1) {
			} else {
				float tempF = detectionInfo.firstValue - detectionInfo.previousValue;
				if(tempF > 0) {
					bottomTxt = "↑" + BaseTool.getDoubleByString(String.valueOf(tempF));
					if("BP".equals(detectionInfo.detectionType) || "ECG".equals(detectionInfo.detectionType)) {
						bottomTxt = bottomTxt.substring(0, bottomTxt.indexOf('.'));
					}
				} else if(tempF < 0) {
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
	
	public int getDefaultPosition(String detectionType) {
		// Starts near Integer.MAX_VALUE / 2 so the Gallery can scroll far both ways, then rounds
		// down to a multiple of the list size so that adding i lands on entry i. With 5 entries,
		// 1073741823 % 5 = 3 gives 1073741820, and a match at index 2 returns 1073741822. An empty
		// list makes the modulus throw ArithmeticException; a null or unmatched type returns the
		// entry-0 position.
		int defaultPosition = Integer.MAX_VALUE / 2;
		int realPosition = defaultPosition % mDetectionInfos.size();
		defaultPosition -= realPosition;
		for(int i=0;i<mDetectionInfos.size();i++) {
			if(detectionType != null) {
				if(detectionType.equals(mDetectionInfos.get(i).detectionType)) {
					defaultPosition += i;
					break;
				}
			}
		}
		return defaultPosition;
	}
	
	public void setSelectItem(int position) {
		if(selectItem != position) {
			selectItem = position;
			notifyDataSetChanged();
		}
	}
}
