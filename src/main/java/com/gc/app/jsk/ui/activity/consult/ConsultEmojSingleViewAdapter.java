/*
 * Shows one page of the emoji grid. Each item is the name of a drawable, looked up by name when
 * its cell is bound and shown in the cell's image. A cell is inflated only when the list passes no
 * view to reuse.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.gc.app.jsk.R;

import java.util.List;

/**
 * 一页表情宫格：每格按文件名（ee_1 …、delete_expression）显示表情图
 */
public class ConsultEmojSingleViewAdapter extends ArrayAdapter<String> {

	public ConsultEmojSingleViewAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_emoj_single, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// getIdentifier searches this package's drawables by the item's name. A name with no match
		// gives 0, and that 0 is passed to setImageResource as it is.
		int resId = getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
