/*
 * Shows a fixed list of six basic-info category labels and opens BaseArchiveActivity for the
 * tapped one. The label goes along as "type", together with the current ArchiveRecord. The record
 * is first supplied by setBean. Whenever a record comes back with RESULT_OK it replaces the held
 * one, so each later tap sends the edited copy.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoFragment extends BaseFragment {
	private List<String> mDatas = new ArrayList<String>();
	private ArchiveRecord mRecord;
	private ListView mListView;


	@SuppressLint("InflateParams")
	@Override
	protected View initComponent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.archive_listview_only, null);
		mListView = (ListView) view.findViewById(R.id.archive_list_only);
		return view;
	}

	@Override
	protected void initData() {
		// The labels are added only when the list is empty, so running initData again on the same
		// instance does not duplicate the six rows.
		if (mDatas.size() == 0) {
			mDatas.add("血型");
			mDatas.add("药物过敏史");
			mDatas.add("暴露史");
			mDatas.add("残疾情况");
			mDatas.add("遗传病史");
			mDatas.add("婚育史");
		}

		mListView.setAdapter(new BaseAdapter<String>(mContext, mDatas,
				R.layout.all_tv_leftindicator) {

			@Override
			public void convert(ViewHolder holder, String item) {
				TextView tv = (TextView) holder.getView(R.id.tv_content_archive);
				tv.setText(item);
			}
		});
	}

	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						BaseArchiveActivity.class);
				// The label text itself is the "type" value, so the receiving screen has to
				// recognise these exact strings.
				intent.putExtra("type", mDatas.get(position));
				intent.putExtra("archiverecord", mRecord);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onClick(View view) {

	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call above. A cancelled or failed edit
		// leaves the previous record in place for the next tap.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			mRecord = (ArchiveRecord) data.getExtras().getSerializable(
					"archiverecord");
		} 
	}

	/**
	 * Has to be called before a row is tapped, or the launched activity receives no record.
	 */
	public void setBean(ArchiveRecord bean) {
		this.mRecord = bean;
	}

}
