/*
 * Shows recommended doctors, one DoctorScrollView per RecommedDoctor, each built with the
 * department flag and content text given at construction.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gc.app.jsk.entity.RecommedDoctor;
import com.gc.app.jsk.ui.view.DoctorScrollView;

import java.util.List;

public class HallDoctorListAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<RecommedDoctor> mList;
	
	private DoctorScrollView doctorScrollView;
	
	private DoctorScrollView.OnViewClickListener mListener;
	
	private String mContent;
	
	private boolean mIsDepShow;
	
	/**
	 * Leaves the content null and the department flag false.
	 */
	public HallDoctorListAdapter(Context mContext, List<RecommedDoctor> list) {
		super();
		this.mContext = mContext;
		this.mList = list;
	}
	
	public HallDoctorListAdapter(Context mContext, List<RecommedDoctor> list, String content, boolean isDepShow) {
		super();
		this.mContext = mContext;
		this.mList = list;
		this.mContent = content;
		this.mIsDepShow = isDepShow;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored, so rows are not recycled
		// and this field holds only the last row built.
		doctorScrollView = new DoctorScrollView(mContext, mIsDepShow, mContent);
		doctorScrollView.setData(mList.get(position));
		doctorScrollView.setOnViewClickListener(mListener);
		return doctorScrollView;
	}

	/**
	 * Only rows built after this call get the listener, so set it before the list first draws or
	 * refresh afterwards.
	 */
	public void setOnViewClickListener(DoctorScrollView.OnViewClickListener listener) {
		this.mListener = listener;
	}
	
}
