/*
 * Shows a half-screen popup that lists archive records and marks one as selected with a checkbox.
 * The host calls setList to supply records and setSelectItem to mark one. Tapping a row moves the
 * mark and reports the index and record to ArchivePopListener. The edit and add controls start
 * PersonInfoActivity for a result through the host activity, and the done button closes the popup.
 * switchViewByRequest swaps between the progress bar and the list while data loads.
 */
package com.gc.app.jsk.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.archive.PersonInfoActivity;
import com.gc.app.jsk.util.ImageLoaderUtil;

import java.util.List;

/**
 * 切换档案弹出界面
 */
public class ArchivePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Activity activity;
	private LayoutInflater inflater;
	private ArchivePopListener listener;

	private ListView archiveListView;
	private ProgressBar archiveProgressBar;
	Button addBtn, dealBtn;
	ImageView editImg;

	private List<ArchiveRecord> archiveList;
	private BaseAdapter<ArchiveRecord> archiveAdapter;
	/**
	 * -1 means no row is checked; requestEditArchive reads archiveList at this index, so a row
	 * must be selected before the edit icon is used.
	 */
	private int selectPosition = -1;

	public ArchivePopupWindow(final Activity activity, ArchivePopListener listener) {
		this.activity = activity;
		this.listener = listener;
		inflater = LayoutInflater.from(activity);

		View view = inflater.inflate(R.layout.popupwindow_switch_archive, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is half of JSKApplication.sHeight, while width fills the parent.
		this.setHeight(JSKApplication.sHeight / 2);
		this.setFocusable(true);
		this.setBackgroundDrawable(null);
		this.setOutsideTouchable(false);
		this.update();
		// Restores full opacity on the host window whenever the popup closes.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		initView(view);

	}

	public void initView(View view) {

		archiveListView = (ListView) view.findViewById(R.id.consult_main_list);
		archiveProgressBar = (ProgressBar) view.findViewById(R.id.consult_main_prgressBar);
		editImg=(ImageView)view.findViewById(R.id.consult_main_edit);
		addBtn=(Button)view.findViewById(R.id.consult_main_add_archive);
		dealBtn=(Button)view.findViewById(R.id.consult_main_archiveSucess);
		
		archiveListView.setOnItemClickListener(this);
		editImg.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		dealBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consult_main_edit:
			requestEditArchive();
			break;
		case R.id.consult_main_add_archive:
			requestAddArchive();
			break;
		case R.id.consult_main_archiveSucess:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves the check mark first, then reports the tapped index and its record to the host.
		setSelectItem(position);
		listener.setArchiveSelectItem(position, archiveList.get(position));
	}

	/**
	 * Must be called before setSelectItem, because the adapter that setSelectItem refreshes is
	 * only created here.
	 */
	public void setList(List<ArchiveRecord> list) {
		this.archiveList = list;
		initAdapter();
	}

	/**
	 * The first call builds the adapter over the current list and installs the empty-state view.
	 * Later calls only refresh, so the adapter keeps the list object passed first, and later
	 * changes appear only if they are made to that object.
	 */
	private void initAdapter() {
		if (archiveAdapter == null) {
			archiveAdapter = new BaseAdapter<ArchiveRecord>(activity, archiveList, R.layout.item_archive_list) {
				@Override
				public void convert(ViewHolder holder, final ArchiveRecord item) {
					// The holder's position is compared with selectPosition to decide which row
					// shows as checked.
					final int position = holder.getPosition();

					String url = item.getHeadImage();
					// With no head image URL, the default drawable is decoded directly. Otherwise
					// the relative path is appended to the image server base, with the default as
					// placeholder.
					if(url==null||url.length()==0){
						holder.setImageBitmap(R.id.archive_iv_head, BitmapFactory.decodeResource(activity.getResources(), R.drawable.sign_head_default));
					}else{
						ImageLoaderUtil.displayImage(mContext, RequestURL.getImgServerURL() + url, (ImageView) holder.getView(R.id.archive_iv_head), R.drawable.sign_head_default);
					}
					holder.setText(R.id.archive_tv_name, item.getPName());
					// Example: sex "AX01" with age "30" gives "(男 30)"; an unknown sex code and an
					// empty age give "()".
					String sexAndAge = "";
					if ("AX01".equals(item.getPSex())) {
						sexAndAge += "男";
					} else if ("AX02".equals(item.getPSex())) {
						sexAndAge += "女";
					}
					if (!TextUtils.isEmpty(item.getPAge())) {
						sexAndAge += " " + item.getPAge();
					}
					holder.setText(R.id.archive_tv_sex, "(" + sexAndAge + ")");

					
					// Every row shows the select icon, checked only at selectPosition; binding the
					// checked row calls the listener again, so each redraw repeats that callback.
					holder.setVisibility(R.id.archive_iv_select, View.VISIBLE);
					if (selectPosition == position) {
						((ImageView) holder.getView(R.id.archive_iv_select)).setImageResource(R.drawable.check_box_checked);
						listener.setArchiveSelectItem(position, archiveList.get(position));
					} else {
						((ImageView) holder.getView(R.id.archive_iv_select)).setImageResource(R.drawable.check_box_uncheck);
					}
				}

			};
		

			archiveListView.setAdapter(archiveAdapter);

			View emptyView = inflater.inflate(R.layout.empty_list_layout, null);
			ImageView emptyIv = (ImageView) emptyView.findViewById(R.id.empty_iv_img);
			emptyIv.setVisibility(View.GONE);
			TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv_content);
			emptyTv.setText("暂无档案成员");
			archiveListView.setEmptyView(emptyView);
			
		} else {
			archiveAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows so only the new index shows as checked.
	 */
	public void setSelectItem(int position) {
		selectPosition = position;
		archiveAdapter.notifyDataSetChanged();

	}

	/**
	 * Mode 1 shows only the progress bar, 2 only the list, and 3 hides both; other values change
	 * nothing.
	 */
	public void switchViewByRequest(int mode) {
		switch (mode) {
		case 1:
			archiveProgressBar.setVisibility(View.VISIBLE);
			archiveListView.setVisibility(View.GONE);
			break;
		case 2:
			archiveProgressBar.setVisibility(View.GONE);
			archiveListView.setVisibility(View.VISIBLE);
			break;
		case 3:
			archiveProgressBar.setVisibility(View.GONE);
			archiveListView.setVisibility(View.GONE);
			break;
		}
	}
	
    private void requestEditArchive(){
    	// Passes the selected record under "archiverecord". Request code 1603 (1604 for add) lets
    	// the host's onActivityResult tell the two launches apart.
    	Intent intent=new Intent(activity, PersonInfoActivity.class).putExtra("archiverecord", archiveList.get(selectPosition));
    	activity.startActivityForResult(intent,1603);
    }
    
    private void requestAddArchive(){
    	Intent intent=new Intent(activity, PersonInfoActivity.class);
    	intent.putExtra("from", "newperson");
    	activity.startActivityForResult(intent,1604);
    }

	/**
	 * Receives the selected index and record, both on row taps and whenever the checked row is
	 * rebound.
	 */
	public interface ArchivePopListener {
		void setArchiveSelectItem(int position, ArchiveRecord record);
	}

}
