/*
 * Shows the past-history categories of an archive record as a list and opens PastHistoryActivity
 * for the tapped one. It sends the tapped label as "type" together with the current record. The
 * record is supplied through setBean. It is replaced by the one returned in the "archiverecord"
 * extra whenever that activity finishes with RESULT_OK, so each later tap starts from the most
 * recently saved copy.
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

/**
 * 既往史
 *
 */
public class PastFragment extends BaseFragment {
	private ArchiveRecord mRecord;
	
	private ListView mListView;
	
	/**
	 * Built once on the first initData. A tapped row's position indexes this list to pick the
	 * label that is sent.
	 */
	private List<String> list=new ArrayList<String>();
	
	protected static final int REQUEST_CODE_PAST=0x6E;
	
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
			list.add("疾病");
			list.add("疾病诊断");
			list.add("手术");
			list.add("外伤");
			list.add("输血");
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
				Intent intent=new Intent(getActivity(),PastHistoryActivity.class);
				// The row's label text is passed as-is as the "type" extra.
				intent.putExtra("type",list.get(position));
				// Null here if setBean has not been called before the tap.
				intent.putExtra("archiverecord", mRecord);
				// Request code 0 is the value onActivityResult checks for.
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
		
		if(requestCode==0){
			// On RESULT_OK the returned intent is expected to carry the record under
			// "archiverecord"; any other result code keeps the current record.
			if(resultCode==getActivity().RESULT_OK)
				mRecord=(ArchiveRecord)data.getExtras().getSerializable("archiverecord");
		}
	}
	
	public void setBean(ArchiveRecord record){
		mRecord=record;
	}
	
}
