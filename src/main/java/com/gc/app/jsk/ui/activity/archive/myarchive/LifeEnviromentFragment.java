/*
 * Lists the five living-environment categories and opens LifeEnviromentActivity for the one
 * tapped, passing its label as "type" along with the current archive record. The labels must match
 * the activity's own label array exactly, because the activity finds the page by string. The
 * record comes in through setBean. When the activity returns RESULT_OK, the saved record it sends
 * back replaces the one held here, so later taps edit the updated copy.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.annotation.SuppressLint;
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

public class LifeEnviromentFragment extends BaseFragment{
	private ArchiveRecord mRecord;
	
	private ListView mListView;
	
	/**
	 * Filled only while empty, so repeated initData calls do not add the labels twice.
	 */
	private List<String> list=new ArrayList<String>();
	
	@SuppressLint("InflateParams")
	@Override
	protected View initComponent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.archive_listview_only, null);
		mListView=(ListView)view.findViewById(R.id.archive_list_only);
		
		return view;
	}

	@Override
	protected void initData() {
		if(list.size()==0){
			list.add("厨房排风设施");
			list.add("燃料类型");
			list.add("饮水");
			list.add("厕所");
			list.add("禽畜栏");
		}
		
		mListView.setAdapter(new BaseAdapter<String>(mContext, list, R.layout.all_tv_leftindicator) {
			@Override
			public void convert(ViewHolder helper, String item) {
				TextView tv=(TextView)helper.getView(R.id.tv_content_archive);	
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
				Intent intent=new Intent(getActivity(),LifeEnviromentActivity.class);
				
				// The label text is also the key the activity looks up to choose its page.
				intent.putExtra("type", list.get(position));
				// mRecord is null if setBean was never called, and in that case the activity's
				// save reports failure.
				intent.putExtra("archiverecord", mRecord);
				
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 matches the startActivityForResult call above. A return without RESULT_OK
		// keeps the current record.
		if(requestCode==0){
			if(resultCode==getActivity().RESULT_OK)
				mRecord=(ArchiveRecord)data.getExtras().getSerializable("archiverecord");
		}
	}
	
	public void setBean(ArchiveRecord record){
		mRecord=record;
	}
	
	
}
