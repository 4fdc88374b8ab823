/*
 * Shows a grid of images loaded from URL strings, one cell per entry.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片宫格：按地址显示一组图片
 */
public class CommonGridAdapter extends BaseAdapter<String> {

	public CommonGridAdapter(Context context) {
		super(context, new ArrayList<String>(), R.layout.item_common_grid);
	}

	public void setList(List<String> list) {
		// Replaces the list reference and triggers a redraw. Later changes to that list show up on
		// the next refresh.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder helper, String url) {
		// Passes R.drawable.image_loading to setImageByUrl together with the URL.
		helper.setImageByUrl(R.id.item_common_grid_img, url, R.drawable.image_loading);
	}
}
