/*
 * Binds each activity entry to a list row built from the item layout. The row hides its like,
 * follow, frame and intro views, shows the title and time, and loads a picture.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.view.View;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ActInfo;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.MyProgressImageView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;

import java.util.List;

public class ActListViewAdapter extends BaseAdapter<ActInfo> {

	public ActListViewAdapter(Context context, List<ActInfo> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ActInfo item) {
		// Visibility is set again on every bind, so a row never shows these views, whatever state
		// it had before.
		helper.setVisibility(R.id.btn_like, View.GONE);
		helper.setVisibility(R.id.ic_follow, View.GONE);
		helper.setVisibility(R.id.follow_count, View.GONE);
		helper.setVisibility(R.id.poi_frame, View.GONE);
		helper.setVisibility(R.id.poi_intro, View.GONE);
		
		helper.setText(R.id.poi_title, item.ActivityTitle);
		helper.setText(R.id.act_tv_act_time, item.ActivityTime);
		
		// Only the first picture URL is used. A null or empty URL list leaves url null, and that
		// value is still passed to the image loader.
		String url = null;
		
		if(item.ActivityURL!=null && item.ActivityURL.size()>0){
			url = item.ActivityURL.get(0);
		}
		
		// The poi_pic view must be a MyProgressImageView, or this cast throws ClassCastException.
		// The image goes into its inner image view, and the drawable is given as the placeholder
		// shown on failure.
		ImageLoaderUtil.displayImage(null,
				url,
                ((MyProgressImageView) helper.getView(R.id.poi_pic)).getImageView(),
                R.drawable.default_failed_loading_placeholder);
	}

}
