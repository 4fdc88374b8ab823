/*
 * Hosts the app's main screen: a ViewPager of four tab fragments, kept in step with the tab
 * buttons and title bar by switchTab, plus a popup member list opened from the title bar's right
 * button. The member list is fetched on a thread pool through request, and the reply comes back
 * through mHandler as MSG_WHAT_JSK_SWITCH_PID. dealRequestPersonInfo rebuilds mList from the reply
 * and adds a placeholder "add member" entry as the last item. The selected PID is shared through
 * the PID field and LocalSetting, and dealData keeps the selected record out of the list in
 * mCurrRecord. A broadcast receiver adds new records or jumps to the detect tab, and the back key
 * must be pressed twice within two seconds to exit.
 */
package com.gc.app.jsk.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.archive.PersonInfoActivity;
import com.gc.app.jsk.ui.fragment.tabs.DetectTabFragment;
import com.gc.app.jsk.ui.fragment.tabs.PersonalTabFragment;
import com.gc.app.jsk.ui.fragment.tabs.PridocTabFragment;
import com.gc.app.jsk.ui.fragment.tabs.ServiceTabFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.TitleBarView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.BaseTool;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.UpdateVersion;
import com.gc.app.jsk.util.ViewPagerScroller;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements Handler.Callback {
	public static final int REQUEST_CODE_ADD_NEW_RECORD = 1004;
	private static final int MSG_WHAT_JSK_SWITCH_PID = 5;
	private TitleBarView mTitleBar;
	private Button mBtnRight;
	private ViewPager mViewPager;
	/**
	 * Static, so it is shared by every instance; the first back press sets it and a timer task
	 * clears it 2000 ms later.
	 */
	private static Boolean isQuit = false;
	/**
	 * Its tasks run on the Timer's own thread, not the UI thread.
	 */
	private Timer mTimer = new Timer();

	/**
	 * Tab ids are indexes into fragmentList, mTabs and mTitles, so all four arrays must keep the
	 * same order.
	 */
	private static final int TAB_MENU_ID_SERVICE = 0;
	public static final int TAB_MENU_ID_PRIDOC = 1;
	private static final int TAB_MENU_ID_DETECT = 2;
	private static final int TAB_MENU_ID_PERSONAL = 3;

	private DetectTabFragment detectTabFragment;
	private PridocTabFragment pridocTabFragment;
	private PersonalTabFragment personalTabFragment;
	private ServiceTabFragment serviceTabFragment;
	public static final String PUT_ARCHIVERECORD = "putrecord";
	public static final String INTENT_DETECT = "detect";

	private RelativeLayout[] mTabs = new RelativeLayout[4];
	/**
	 * The title for the personal tab is empty because switchTab hides the title bar on that tab.
	 */
	private String[] mTitles = { "服务", "私人医生", "检测", "" };
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private Handler mHandler;
	/**
	 * Backs the popup adapter. After a fetch, the last entry is a placeholder with a null PID, and
	 * the currently selected record is removed and held in mCurrRecord.
	 */
	private List<ArchiveRecord> mList = new ArrayList<ArchiveRecord>();
	private BaseAdapter<ArchiveRecord> mAdapter;
	private ArchiveRecord mCurrRecord;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_main);
		mTitleBar = (TitleBarView) findViewById(R.id.main_tbv_title_bar);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.title_bar_btn_right);
		mViewPager = (ViewPager) findViewById(R.id.main_vp_container);
		mTabs[0] = (RelativeLayout) findViewById(R.id.main_tab_menu_service);
		mTabs[1] = (RelativeLayout) findViewById(R.id.main_tab_menu_priDoc);
		mTabs[2] = (RelativeLayout) findViewById(R.id.main_tab_menu_detect);
		mTabs[3] = (RelativeLayout) findViewById(R.id.main_tab_menu_personal);
		// The receiver registered here is unregistered in onDestroy.
		registBroadcast();
		checkUpdate();
	}

	@Override
	protected void initData() {
		((JSKApplication) getApplication()).pullActivity(this);
		// The Handler takes the current thread's looper, so handleMessage runs there.
		// requestPersonInfos passes mHandler, so the member list can only be fetched after this
		// line has run.
		mHandler = new Handler(this);
		initWidgetEvent();
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_menu_service:
			switchTab(TAB_MENU_ID_SERVICE);
			break;
		case R.id.main_tab_menu_priDoc:
			switchTab(TAB_MENU_ID_PRIDOC);
			break;
		case R.id.main_tab_menu_detect:
			switchTab(TAB_MENU_ID_DETECT);
			break;
		case R.id.main_tab_menu_personal:
			switchTab(TAB_MENU_ID_PERSONAL);
			break;
		case R.id.title_bar_btn_right:

			// The first click fetches the list, and that reply opens the popup; later clicks reuse
			// the cached list without a new request.
			if (mList==null||mList.size() <= 0) {
				requestPersonInfos();
			}else
			{
				showPopupWindow();
			}

			break;
		}
	}

	/** 注册广播 **/
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PUT_ARCHIVERECORD);
		filter.addAction(INTENT_DETECT);
		registerReceiver(receiver, filter);
	}

	private void initWidgetEvent() {
		serviceTabFragment = new ServiceTabFragment();
		pridocTabFragment = new PridocTabFragment();
		detectTabFragment = new DetectTabFragment();
		personalTabFragment = new PersonalTabFragment();
		fragmentList.add(serviceTabFragment);
		fragmentList.add(pridocTabFragment);
		fragmentList.add(detectTabFragment);
		fragmentList.add(personalTabFragment);

		FragmentPagerAdapter mPagerAdapter = new MainActivity.FragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// With four pages, a limit of 4 keeps every fragment alive instead of recreating it on
		// swipe.
		mViewPager.setOffscreenPageLimit(4);
		setViewPagerScrollSpeed();
		switchTab(TAB_MENU_ID_SERVICE);
		LocalSetting lset = LocalSetting.getInstance();
		if (lset != null && lset.getUserInfo() != null) {
			mBtnRight.setText(lset.getUserInfo().NickName);
			Drawable drawable = getResources().getDrawable(R.drawable.sign_arrow_down_01);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mBtnRight.setCompoundDrawables(null, null, drawable, null);
		}

		// The adapter shares mList, so every change to the list needs notifyDataSetChanged.
		mAdapter = new BaseAdapter<ArchiveRecord>(this, mList, R.layout.item_text_only) {
			@Override
			public void convert(ViewHolder holder, ArchiveRecord item) {
				holder.setText(R.id.tv_item_list, item.getPName());
			}
		};

		if (lset != null && lset.getUserInfo() != null) {
			// PID starts as the logged-in user's id; with no user info it stays an empty string.
			PID = lset.getUserInfo().getPID();
			LocalSetting.getInstance().setPID(PID);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_JSK_SWITCH_PID:
			// Only arg1 == 1 with a payload counts as a usable reply; anything else is silently
			// ignored.
			if (msg.arg1 == 1 && msg.obj != null) {
				dealRequestPersonInfo(msg.obj.toString());
			}
			break;

		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ADD_NEW_RECORD && resultCode == RESULT_OK) {
			// The new record's PID becomes the stored PID, and requestPersonInfos then rebuilds
			// the list and reopens the popup.
			ArchiveRecord record = (ArchiveRecord) data.getSerializableExtra("recordentity");

			if (record != null) {
				LocalSetting.getInstance().setPID(record.getPID());
			}
			requestPersonInfos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void switchTab(int position) {
		// Positions outside 0..3 are ignored, so nothing changes.
		if (position >= fragmentList.size() || position < 0) {
			return;
		}

		mTitleBar.setTitle(mTitles[position]);
		// Only the detect tab (2) shows the right member button, and the personal tab hides the
		// whole title bar.
		if (position == 0) {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.setRightBtnVisibility(View.GONE);
		}
		else if (position == 1) {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.setRightBtnVisibility(View.GONE);
		}
		else if (position == 2) {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.setRightBtnVisibility(View.VISIBLE);
		}
		else {
			mTitleBar.setVisibility(View.GONE);
			mTitleBar.setRightBtnVisibility(View.GONE);
		}

		mViewPager.setCurrentItem(position);

		for (int i = 0; i < mTabs.length; i++) {
			// Clearing every tab first guarantees that exactly one tab is marked selected.
			mTabs[i].setSelected(false);
		}
		mTabs[position].setSelected(true);
	}

	// 侧边栏
	private PopupWindow window;

	@SuppressLint("RtlHardcoded")
	private void showPopupWindow() {
		// 加载布局，设置其他属性
		if (window == null) {
			// The popup is built once and reused; later calls only show it again at the button.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			// The width is 30% of the screen: on a screen 1080 px wide this gives 324 px.
			double widthset = width * 0.3;

			window = new PopupWindow((int) widthset, ViewGroup.LayoutParams.WRAP_CONTENT);
			ListView mListView = (ListView) getLayoutInflater().inflate(R.layout.listview_only, null);
			// Alpha 220 out of 255 makes the list background slightly translucent.
			mListView.getBackground().setAlpha(220);
			// 设置宽高
			mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new MyOnItemClick());
			window.setContentView(mListView);
			window.setFocusable(true);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(false);
			window.setAnimationStyle(-1);
		}

		int[] location = new int[2];
		mBtnRight.getLocationOnScreen(location);
		// 窗体显示在屏幕右上方，位于右侧按钮下方
		window.showAtLocation(mTitleBar, Gravity.TOP | Gravity.RIGHT, 15, location[1] + mBtnRight.getHeight() - 10);
	}

	class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last item is the placeholder, so clicking it opens the new-member screen for a
			// result instead of selecting a record.
			if (position == mList.size() - 1) {// 最后一项为新增家庭成员
				Intent intent = new Intent(MainActivity.this, PersonInfoActivity.class);
				intent.putExtra("from", "newperson");
				startActivityForResult(intent, REQUEST_CODE_ADD_NEW_RECORD);
			}
			else {
				ArchiveRecord archiveRecord = mList.get(position);
				// LocalSetting is updated, and the detect tab refreshed, only when the selected
				// PID differs from the stored one.
				PID = archiveRecord.getPID();
				mBtnRight.setText(archiveRecord.getPName());
				if (PID != null && !PID.equals(LocalSetting.getInstance().getPID())) {
					LocalSetting.getInstance().setPID(PID);
					if (detectTabFragment != null && detectTabFragment.getUserVisibleHint()) {// 只有检测界面才需要刷新视图
						detectTabFragment.personInfoChanged();
					}
				}
				// Puts the previous selection back into the list and takes the newly selected
				// record out.
				dealData();
			}
			// The popup is dismissed in both branches.
			window.dismiss();
		}

	}

	class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		public FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PUT_ARCHIVERECORD.equals(action)) {
				// Keeps the placeholder last. For example, [A, B, placeholder] becomes [A, B, new,
				// placeholder]; if the list is empty or its last entry has a PID, the record is
				// simply appended.
				ArchiveRecord bean = (ArchiveRecord) intent.getExtras().getSerializable("recordentity");
				if (!mList.isEmpty() && mList.get(mList.size() - 1).getPID() == null) {// 保持新增家庭成员为最后一项
					mList.add(mList.size() - 1, bean);
				} else {
					mList.add(bean);
				}
				mAdapter.notifyDataSetChanged();
			} else if (INTENT_DETECT.equals(action)) {
				switchTab(TAB_MENU_ID_DETECT);
			}
		}
	};
/**
 * Starts empty and is overwritten by the user's PID in initWidgetEvent or by a selection in the
 * popup.
 */
private String PID="";
	private void requestPersonInfos() {
		// Asks for the first page of up to 20 records, newest by CreateDate first, returning only
		// the PID, PatientID and PName fields.
		String outputFields = "PID|PatientID|PName";
		RequestMessage requestMessage = new RequestMessage("healthRecordAdd");
		requestMessage.put("subMsgType", "get");
		requestMessage.put("pageLimit", 20);
		requestMessage.put("pageNum", 1);
		requestMessage.put("fields", "");
		requestMessage.put("outputFields", outputFields);
		requestMessage.put("sortKey", "CreateDate desc");
		requestMessage.put("version", 2);

		request(mHandler, requestMessage, MSG_WHAT_JSK_SWITCH_PID);
	}

	@SuppressWarnings("unchecked")
	private void dealRequestPersonInfo(String string) {
		// Gson's TypeToken keeps the generic list type. If parsing returns null, the list, adapter
		// and popup are left unchanged.
		List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil.getJSONObjFromString(string, new TypeToken<List<ArchiveRecord>>() {
		}.getType());

		if (list != null) {
			mList.clear();
			mList.addAll(list);
			// The placeholder has no PID. The receiver and the click handler both rely on it being
			// the last entry.
			ArchiveRecord record = new ArchiveRecord();
			record.setPName("新增家庭成员 +");
			mList.add(record);

			dealData();
			mAdapter.notifyDataSetChanged();
			showPopupWindow();
		}
	}

	public void request(Handler handler, HashMap<String, Object> params, int what) {
		// Without a network there is only a toast: no request is made, no message is sent, and the
		// popup does not appear.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			// The handler and the what code go to the runnable, so the reply can come back as that
			// message.
			ThreadPoolUtils.execute(new JsonRunnable(handler, JskRequestURL.getUserServerURL(), params, LocalSetting.getAccessToken(), what));
		}
	}

	private void dealData() {

		// If the previous selection is missing from a fresh list, it is put back before the
		// placeholder. For example, with [A, C, placeholder] and mCurrRecord B, the list becomes
		// [A, C, B, placeholder].
		if (mCurrRecord != null) {
			boolean isExist = false;
			for (ArchiveRecord record : mList) {
				if (record != null && record.getPID() != null && record.getPID().equals(mCurrRecord.getPID())) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				mList.add(mList.size() - 1, mCurrRecord);
			}
		}
		// Removes the record that matches PID and remembers it. For example, with PID B, [A, B, C,
		// placeholder] becomes [A, C, placeholder] and mCurrRecord becomes B.
		for (ArchiveRecord record : mList) {
			if (PID.equals(record.getPID())) {
				// The loop breaks right after the removal, so the iterator is never advanced over
				// the changed list.
				mList.remove(record);
				mCurrRecord = record;
				break;
			}
		}
	}

	// 在设置ViewPager切换效果的关键代码中，利用了反射机制，让我们访问到系统的类
	private void setViewPagerScrollSpeed() {
		try {
			// Reflection swaps ViewPager's private mScroller for a ViewPagerScroller; if any step
			// fails, the default scroller is kept without notice.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private void checkUpdate() {
		// The check runs when there is no cached version info or its TS is more than 24 hours old
		// (86,400,000 ms).
		if (UpdateVersion.getVersionInfo() == null || UpdateVersion.getVersionInfo().TS < System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
			UpdateVersion.checkUpdate(this, false);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast, consumes the key and arms the 2-second reset; a
			// second press inside that window pops all activities, and false lets the default back
			// handling go on.
			if (!MainActivity.isQuit) {
				MainActivity.isQuit = true;
				BaseTool.showToast(MainActivity.this, "再按一次返回键退出程序");
				TimerTask task = null;
				task = new TimerTask() {
					@Override
					public void run() {
						MainActivity.isQuit = false;
					}
				};
				mTimer.schedule(task, 2000);
				return true;
			} else {
				((JSKApplication) getApplication()).popAllActivity();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the application's exit() is called.
		unregisterReceiver(receiver);
		((JSKApplication) getApplicationContext()).exit();
	}

}
