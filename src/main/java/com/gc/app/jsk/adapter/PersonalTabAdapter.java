/*
 * Fills each personal-centre grid cell with an icon and a title. An item whose type is null or
 * empty is drawn as a blank cell, so the grid rows stay full.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.PersonalTabBean;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.List;

/**
 * 个人中心宫格：图标加标题；type 为空的是补位的空白格
 */
public class PersonalTabAdapter extends BaseAdapter<PersonalTabBean> {

	public PersonalTabAdapter(Context context, List<PersonalTabBean> list) {
		super(context, list, R.layout.item_personal_tab);
	}

	@Override
	public void convert(ViewHolder helper, PersonalTabBean item) {
		boolean blank = TextUtils.isEmpty(item.getType());
		// INVISIBLE rather than GONE keeps the icon's space, so a blank cell stays the same size
		// as the others.
		helper.setVisibility(R.id.item_personal_tab_icon, blank ? View.INVISIBLE : View.VISIBLE);
		helper.setText(R.id.item_personal_tab_title, blank ? "" : item.getTitle());
		// Blank cells skip setting the icon. A recycled view keeps its old image, but the icon is
		// hidden.
		if (!blank) {
			helper.setImageResource(R.id.item_personal_tab_icon, item.getResId());
		}
	}
}
