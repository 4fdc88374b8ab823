/*
 * Lists the five family-history categories and opens FamilyHistoryActivity on the tapped one. The
 * label goes along as "type", together with the ArchiveRecord set through setBean. When the
 * activity returns RESULT_OK for request 0, its saved record replaces the held one, so later taps
 * edit the updated copy.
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

public class FamilyHistoryFragment extends BaseFragment {
	private ArchiveRecord mRecord;
	private ListView mListView;

	private List<String> list = new ArrayList<String>();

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
		// Filled only once per instance. The five labels have to match, in order and text, the
		// mString array in FamilyHistoryActivity, which looks "type" up there to pick the panel
		// and the title.
		if (list.size() == 0) {
			list.add("父亲所患疾病");
			list.add("母亲所患疾病");
			list.add("兄弟姐妹所患疾病");
			list.add("子女所患疾病");
			list.add("早发血管");
		}

		mListView.setAdapter(new BaseAdapter<String>(mContext, list,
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
						FamilyHistoryActivity.class);
				// The tapped label is sent as-is; the activity's section lookup depends on it
				// being one of its known labels.
				intent.putExtra("type", list.get(position));
				intent.putExtra("archiverecord", mRecord);
				startActivityForResult(intent, 0);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent carries the record under the same "archiverecord" key that was used
		// when starting the activity.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				mRecord = (ArchiveRecord) data.getExtras().getSerializable(
						"archiverecord");
			}
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Has to be called before a list tap for the activity to receive a record; with none, the
	 * activity's save step reports failure.
	 */
	public void setBean(ArchiveRecord bean) {
		this.mRecord = bean;
	}

}
