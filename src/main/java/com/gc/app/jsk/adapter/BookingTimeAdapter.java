/*
 * Shows the bookable time slots in a grid, one text cell per string, using item_booking_time as
 * the cell layout.
 */
package com.gc.app.jsk.adapter;

import android.app.Activity;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时段宫格：当天可约的时间段
 */
public class BookingTimeAdapter extends BaseAdapter<String> {

	public BookingTimeAdapter(Activity activity) {
		super(activity, new ArrayList<String>(), R.layout.item_booking_time);
	}

	public void setList(List<String> times) {
		// The adapter keeps the caller's list itself, not a copy, then asks the view to redraw.
		mList = times;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder helper, String time) {
		helper.setText(R.id.item_booking_time, time);
	}
}
