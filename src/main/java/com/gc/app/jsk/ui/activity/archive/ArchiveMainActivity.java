/*
 * Shows the family's health archives as a cover-flow gallery above a two-tab pager, with an
 * electronic medical record tab and a check record tab, and keeps both tab fragments pointed at
 * whichever archive is centred. initComponent builds the views and pager, initData creates the
 * fragments, reopens the saved tab and requests the archive list, and the reply in handleMessage
 * fills list and the gallery adapter. Centring an archive, adding a person or deleting an archive
 * updates mPatientID and PID and passes them to the fragments through setIsSwitch. Screens started
 * for a result report back through onActivityResult, which patches list in place before refreshing
 * the gallery.
 */
package com.gc.app.jsk.ui.activity.archive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flow.FancyCoverFlow;
import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.GalleryArchiveAdapter;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.archive.myarchive.ArchiveInfoActivity;
import com.gc.app.jsk.ui.activity.archive.tab.CheckRecordFragment;
import com.gc.app.jsk.ui.activity.archive.tab.ErmFragment;
import com.gc.app.jsk.ui.view.MyHorizontalScrollView;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.MsgDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveMainActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * These codes tag the replies passed to handleMessage, so the archive list reply and the
	 * delete reply can be told apart.
	 */
	private static final int MSG_WHAT_ARCHIVE_MEDICAL_RECORD = 0x1004;
	private static final int MSG_WHAT_ARCHIVE_DELET = 0x10CC;
	// 切换档案请求码
	private static final int REQUEST_CODE_SWITCH_ARCHIVE = 0x1005;
	// 添加病例请求码
	private static final int REQUEST_CODE_ADDCASE = 0x1006;
	// 从我的档案返回请求码
	private static final int REQUEST_CODE_MYARCHIVE = 0x1007;
	// 添加人员信息
	private static final int REQUEST_CODE_PERSON_INFO = 0x1068;
	private GalleryArchiveAdapter galleryAdapter;
	private Button mTvSubmit;
	private TextView mTvTitle;
	/**
	 * Holds the archive records handed to the gallery adapter; each change here is followed by
	 * notifyDataSetChanged so the gallery redraws.
	 */
	private List<ArchiveRecord> list;
	private FancyCoverFlow gallery;
	private ViewPager mViewPager;
	private RelativeLayout mRlAddCase;
	/**
	 * The selected tab is static and outlives this activity instance; tabPosition reopens the
	 * last tab.
	 */
	private MyHorizontalScrollView mHsView;
	private static int tabPosition = 0;
	private String[] mTabTitle = { "电子病历", "检测记录" };
	/**
	 * The order must match mTabTitle: index 0 is ErmFragment and index 1 is CheckRecordFragment.
	 * The pager takes its pages from this list but its count from mTabTitle.length.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ErmFragment ermFragment;
	private CheckRecordFragment checKFragment;
	/**
	 * mPatientID and PID name the current archive; PID starts as the logged-in user's PID in
	 * initData and is replaced whenever an archive is centred or added.
	 */
	private String mPatientID = "";
	private String PID = "";
	private ArchiveRecord archiveRecord = null;
	/**
	 * Set by deletArchive so the delete reply knows which list entry to remove.
	 */
	private int deleteIndex;

	@Override
	protected void initComponent() {
		setContentView(R.layout.archive_main);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvSubmit = (Button) findViewById(R.id.btn_right);
		mTvSubmit.setVisibility(View.VISIBLE);
		gallery = (FancyCoverFlow) findViewById(R.id.gallery_archive_main);
		mRlAddCase = (RelativeLayout) findViewById(R.id.rl_add_case);
		mHsView = (MyHorizontalScrollView) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// getItem reads mFragments, which initData fills.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new MyOnPagerChangeListener());
		// With only two pages, a limit of one keeps both fragments alive while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(1);

	}

	@Override
	protected void initData() {
		mTvTitle.setText("家庭健康档案");
		mTvSubmit.setText("添加档案");
		PID = LocalSetting.getInstance().getUserInfo().getPID();
		mHsView.setSomeParam(mViewPager, null, null, mTabTitle,
				mTabTitle.length, this);
		ermFragment = new ErmFragment();
		checKFragment = new CheckRecordFragment();
		mFragments.add(ermFragment);
		mFragments.add(checKFragment);

		mHsView.performLabelClick(tabPosition);

		requetHealthRecord();
	}

	/**
	 *  健康档案列表
	 */
	private void requetHealthRecord() {

		// Pipe-separated fields the server returns for each record; handleMessage parses them into
		// ArchiveRecord objects.
		String outputFields = "PID|PatientID|NickName|PName|PSex|PAge|RelationType";
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.put("subMsgType", "get");
		// Only the first page of at most 20 records is requested, newest first by CreateDate; no
		// further pages are fetched.
		params.put("pageLimit", 20);
		params.put("pageNum", 1);
		params.put("fields", "");
		params.put("outputFields", outputFields);
		params.put("sortKey", "CreateDate desc");
		params.put("version", 2);
		request(handler, params, MSG_WHAT_ARCHIVE_MEDICAL_RECORD);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);// 从左侧滑入，从右侧滑出
			break;
		case R.id.btn_right:
			// 添加人员信息 ， 结束后刷新档案列表
			Intent i = new Intent(this, PersonInfoActivity.class);
			i.putExtra("from", "newperson");
			// The new person comes back as REQUEST_CODE_PERSON_INFO in onActivityResult, which
			// adds it to the gallery.
			startActivityForResult(i, REQUEST_CODE_PERSON_INFO);
			break;
		case R.id.rl_add_case:
			Intent intent = new Intent(this, AddCaseActivity.class);
			// The centred archive's ids go along, so the new case belongs to that archive.
			intent.putExtra("mPatientID", mPatientID);
			intent.putExtra("PID", PID);
			startActivityForResult(intent, REQUEST_CODE_ADDCASE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_PERSON_INFO:
			if (resultCode == RESULT_OK) {
				ArchiveRecord mRecord = (ArchiveRecord) data.getExtras()
						.getSerializable("recordentity");
				if (list == null) {
					list = new ArrayList<ArchiveRecord>();
				}
				// Inserting at index 0 puts the new archive first, matching the newest-first order
				// of the list request.
				list.add(0, mRecord);
				// 刷新当前档案列表
				initGarallyAdapter(list);
				mPatientID = mRecord.getPatientID();
				PID = mRecord.getPID();
				ermFragment.setIsSwitch(true, mPatientID);
				checKFragment.setIsSwitch(true, mPatientID, PID);
			}
			break;
		case REQUEST_CODE_ADDCASE:
			if (resultCode == RESULT_OK) {
				// Only the medical record tab reloads, with the unchanged mPatientID.
				ermFragment.setIsSwitch(true, mPatientID);
			}
			break;
		case REQUEST_CODE_MYARCHIVE:
			if (resultCode == RESULT_OK) {
				archiveRecord = (ArchiveRecord) data.getExtras()
						.getSerializable("recordentity");

				// The edited record replaces the entry with the same PID at the same index, so
				// gallery order is kept; if no PID matches, list is unchanged but the adapter is
				// still notified.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getPID().equals(archiveRecord.getPID())) {
						list.remove(i);
						list.add(i, archiveRecord);
						break;
					}
				}

				galleryAdapter.notifyDataSetChanged();
			}

			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_WHAT_ARCHIVE_MEDICAL_RECORD:
			dismissProgressDialog();
			// arg1 of 1 marks a successful reply; success returns true here, while failure breaks
			// out to super.handleMessage.
			if (msg.arg1 == 1) {

				String retStr = msg.obj.toString();
				list = (List<ArchiveRecord>) StringUtil.getJSONObjFromString(
						retStr, new TypeToken<List<ArchiveRecord>>() {
						}.getType());
				// An empty or unparsable reply leaves the adapter unset; later clicks that use
				// galleryAdapter or list assume at least one record arrived.
				if (list != null && list.size() > 0) {
					initGarallyAdapter(list);
				}

				return true;
			}
			break;

		case MSG_WHAT_ARCHIVE_DELET: // 删除档案
			if (msg.arg1 == 1) {
				showCenterToast("删除成功");
				// The record is removed at once, but the gallery refresh and the switch to the
				// next archive run one second later on handler.
				list.remove(deleteIndex);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						galleryAdapter.notifyDataSetChanged();
						// 删除后居中的是原来的下一个档案, 现在位于 deleteIndex
						if (!list.isEmpty()) {
							updateSickCase(deleteIndex);
						}
					}
				}, 1000);
			} 
			break;
		}
		return super.handleMessage(msg);
	}

	private void initGarallyAdapter(List<ArchiveRecord> list) {
		// The adapter and its display settings are set up only on the first call; later calls just
		// notify it of changes.
		if (null == galleryAdapter) {
			galleryAdapter = new GalleryArchiveAdapter(this, list,
					JSKApplication.sWidth);
			gallery.setAdapter(galleryAdapter);

			gallery.setUnselectedAlpha(1.0f);
			gallery.setUnselectedSaturation(0.0f);
			gallery.setUnselectedScale(0.5f);
			gallery.setSpacing(10);
			gallery.setMaxRotation(60);
			gallery.setScaleDownGravity(0.5f);
			gallery.setActionDistance(Integer.MAX_VALUE);
		} else {
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerListener() {
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		mRlAddCase.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The gallery position is wrapped onto the list: position 5 over 3 records opens index 2.
		ArchiveRecord archiveRecord = list.get(position % list.size());
		Intent i = new Intent(this, ArchiveInfoActivity.class);
		i.putExtra("PID", archiveRecord.getPID());
		startActivityForResult(i, REQUEST_CODE_MYARCHIVE);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter learns the selected position before the fragments are switched to that
		// archive.
		galleryAdapter.setSelectItem(position);
		updateSickCase(position);
	}

	private void updateSickCase(int position) {
		// Same wrap as in onItemClick: position 7 over a list of 3 selects index 1. This throws if
		// the list is empty, so the delayed refresh after a delete checks first.
		ArchiveRecord archiveRecord = list.get(position % list.size());
		if(archiveRecord!=null){
			mPatientID = archiveRecord.getPatientID();
			PID = archiveRecord.getPID();
			// ErmFragment gets both a direct reload and the switch flag, while CheckRecordFragment
			// gets only the switch with both ids.
			ermFragment.requestMedicalRecord(mPatientID);
			mPatientID = archiveRecord.getPatientID();
			ermFragment.setIsSwitch(true, mPatientID);
			checKFragment.setIsSwitch(true,mPatientID,PID);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Serves the two tab fragments from mFragments in their list order.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mTabTitle.length;
		}
	}

	class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab strip in step when the user swipes between pages.
			mHsView.performLabelClick(arg0);
		}
	}

	/**
	 * Sends a delete request whose data is a one-element JSON array holding the PatientID and PID
	 * of list[index]; list itself stays unchanged until the success reply arrives.
	 */
	public void deletArchive(int index) {
		this.deleteIndex = index;
		JSONArray array = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			data.put("PatientID", list.get(index).getPatientID());
			data.put("PID", list.get(index).getPID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(data);
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.setSubMsgType("delete");
		params.put("data", array);
		params.put("version", 2);
		request(handler, params, MSG_WHAT_ARCHIVE_DELET);
	}

	/**
	 * Asks for confirmation first; only the positive button calls deletArchive, and both buttons
	 * close the dialog.
	 */
	public void showDeleteDalog(final int index) {
		new MsgDialog(this, "确定要删除档案吗？", "取消", "确定",
				new MsgDialog.PositveOnClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						deletArchive(index);
						dialog.dismiss();
					}
				}, new MsgDialog.NavigateOnClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				});

	}
}
