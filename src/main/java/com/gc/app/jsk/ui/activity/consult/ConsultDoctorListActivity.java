/*
 * Shows a pageable list of doctors that offer an online consultation service, or only doctors
 * running a free clinic when the launching intent carries the flag "free". Area, hospital and
 * department drop-down filters sit above the list. At start it requests the filter lists
 * ("doctorLS"), fills the three popup lists and caches the raw reply per user. Each filter pick,
 * resume or pull gesture then sends "doctorLSList" with the filter IDs held in searchmap and the
 * current page. Both replies return through handleMessage, keyed by DoctorList_REQUEST and
 * DoctorLS_REQUEST, and setData merges each doctor page into mList after getDoctorList drops
 * doctors without the needed service.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBConstants;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.AreaEntity;
import com.gc.app.jsk.entity.DeptCatEntity;
import com.gc.app.jsk.entity.DoctServer;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.DoctorLSEntity;
import com.gc.app.jsk.entity.HospEntity;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 医生列表-在线咨询
 */
public class ConsultDoctorListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>, EmptyContentView.EmptyViewClickListener{
	private TextView mTitle;
	/**
	 * Doctors shown in the list; entries are added only through getDoctorList, so every one has
	 * non-null service data, which the row adapter relies on for the price and red-packet fields.
	 */
	private List<DoctorInfo> mList;
	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter<DoctorInfo> mAdapter;
	private TextView	tv_area_name,tv_hosp_name,tv_deptCat_name;
	private PopupWindow	mPopupWindowArea, mPopupWindowHosp, mPopupWindowDeptCat;
	private List<AreaEntity> areaList;
	private BaseAdapter<AreaEntity> areaAdapter;
	private AreaEntity	areaEntity;
	private List<HospEntity> hospList;
	private BaseAdapter<HospEntity> hospAdapter;
	private HospEntity hospEntity;
	private List<DeptCatEntity> deptCatList;
	private BaseAdapter<DeptCatEntity> deptCatAdapter;
	private DeptCatEntity deptCatEntity;
	/**
	 * What codes of the two requests; handleMessage switches on them to tell a doctor page from
	 * the filter-list reply.
	 */
	private static final int	DoctorList_REQUEST = 0;
	private static final int	DoctorLS_REQUEST = 1;
	/**
	 * Current filter IDs under the keys areaID, hospitalID and deptCatID; a missing key means no
	 * filter, and requestDoctorList then sends null for that field.
	 */
	private Map<String, Object>	searchmap = new HashMap<String, Object>();
	/**
	 * 1-based page sent to the server; reset to 1 on every filter pick, resume and pull-down, and
	 * advanced by pull-up.
	 */
	private int currentPage = 1;
	private int pageCount = 20;
	/**
	 * True until the first doctor-list request, which alone shows the progress dialog.
	 */
	private boolean isFirstReq = true;
	private EmptyContentView emptyContentView;
	private View 			  v_bottom_line;
	/**
	 * Screen size in pixels, read once in initData and used to size every popup.
	 */
	private int 			  mWidth, mHeight;
	private String			  mIsFreeDiagnose = "F";//是否为义诊列表
	private LinearLayout	  screenLayout;
	/**
	 * Set after a filter pick so the next non-null reply replaces mList instead of appending to
	 * it; setData clears the flag once it has done so.
	 */
	private boolean isScreen = false;
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_consulting_doctor_list_free);
		
//		***********************公共标题*****************************
		mTitle = (TextView) findViewById(R.id.text_title);
		
		v_bottom_line		= findViewById(R.id.v_bottom_line);
		tv_area_name		= (TextView) findViewById(R.id.tv_area_name);
		tv_hosp_name		= (TextView) findViewById(R.id.tv_hosp_name);
		tv_deptCat_name		= (TextView) findViewById(R.id.tv_deptCat_name);
		screenLayout        = (LinearLayout) findViewById(R.id.activity_doctor_list_free_head);
		emptyContentView	= (EmptyContentView) findViewById(R.id.emptyview);
		
//		***************医生列表*****************************
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		PullToRefreshUtil.configure(mPullToRefreshListView, 4);
	}

	@Override
	protected void initData() {
		Intent	intent = this.getIntent();
		mTitle.setText(intent.getStringExtra("title"));
		
		if("free".equals(intent.getStringExtra("flag"))){
			mIsFreeDiagnose = "T";//是否为义诊列表
		}else{
			mIsFreeDiagnose = "F";//是否为在线咨询列表
		}
		// The doctor adapter is built over this list here; later calls to initAdapter only send a
		// data-changed notice.
		mList = new ArrayList<DoctorInfo>();
		initAdapter();
		
		areaList = new ArrayList<AreaEntity>();
		hospList = new ArrayList<HospEntity>();
		deptCatList = new ArrayList<DeptCatEntity>();
		// Every popup takes the full screen width and 2/5 of its height, e.g. a 1920 px tall
		// screen gives 768 px popups.
		DisplayMetrics outMetrics = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
		mWidth = outMetrics.widthPixels;
		mHeight = outMetrics.heightPixels;
		// Starts the filter-list request; its reply in handleMessage fills areaList, hospList and
		// deptCatList, the lists the three adapters below are built over.
		requestDoctorLS();
		
		areaAdapter = new BaseAdapter<AreaEntity>(this, areaList, R.layout.item_area_list) {
			@Override
			public void convert(ViewHolder holder, AreaEntity item) {
				holder.setText(R.id.tv_area_name, item.getAreaName());			
			}	
		};
		hospAdapter = new BaseAdapter<HospEntity>(this, hospList, R.layout.item_hosp_list) {
			@Override
			public void convert(ViewHolder holder, HospEntity item) {
				holder.setText(R.id.tv_hosp_name, item.getHospName());			
			}	
		};
		deptCatAdapter = new BaseAdapter<DeptCatEntity>(this, deptCatList, R.layout.item_deptcat_list) {
			@Override
			public void convert(ViewHolder holder, DeptCatEntity item) {
				holder.setText(R.id.tv_deptcat_name, item.getDeptCatName());			
			}	
		};
	}

	/**
	 * Creates the doctor adapter and attaches it to the pull-to-refresh list on the first call;
	 * afterwards the adapter already wraps mList, so setData only needs a refresh notice after
	 * changing it.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new BaseAdapter<DoctorInfo>(this, mList, R.layout.item_doctor_list_new) {
				@Override
				public void convert(ViewHolder holder,DoctorInfo item) {
					holder.setText(R.id.doctors_tv_name, item.getDoctorName());
					holder.setText(R.id.doctors_tv_title, item.getTitle());
					DoctServer doctServ = item.getDoctServData();
					TextView countView = (TextView) holder.getView(R.id.doctors_tv_free_count);
					
					// The quota badge shows only when the service data marks a free clinic; e.g. a
					// free count of 3 reads "剩余3个名额" in red, while 0 turns the badge grey with the
					// full notice.
					if(doctServ != null && "T".equals(doctServ.getIsFreeDiagnose())){
						countView.setVisibility(View.VISIBLE);
						if(doctServ.getFreeCount() == 0){
							countView.setBackgroundResource(R.drawable.free_count_gone);
							countView.setText("义诊已满");
							countView.setTextColor(getResources().getColor(R.color.text_color_grey));
						}else{
							countView.setBackgroundResource(R.drawable.free_count);
							countView.setText("剩余"+doctServ.getFreeCount()+"个名额");
							countView.setTextColor(getResources().getColor(R.color.text_color_red));
						}
					}else{
						countView.setVisibility(View.GONE);
					}
					
					holder.setText(R.id.doctors_tv_hospital, item.getHospialName());
					holder.setText(R.id.doctors_tv_deptcat, item.getDeptCatName());
					holder.setText(R.id.doctors_tv_skilled, "擅长：" + item.getSkilled());
					holder.setText(R.id.doctors_tv_consultcount, "咨询量 " + item.getConsultCount());
					// Service data is not null-checked here because getDoctorList keeps only
					// doctors that have it; the text is the discounted price with the yuan suffix.
					holder.setText(R.id.doctors_tv_txt_price, item.getDoctServData().getDiscPrice().toString() + "元");
					String url = item.getPhoto();
					// A missing or empty photo URL uses the bundled default head image instead of
					// a network load.
					if(url != null && url.length() != 0)
						ImageLoaderUtil.displayImage(mContext, url,(ImageView) holder.getView(R.id.doctors_iv_head),R.drawable.sign_head_default);
					else
						holder.setImageBitmap(R.id.doctors_iv_head, BitmapFactory.decodeResource(getResources(),R.drawable.sign_head_default));
					
					if("ST20".equals(item.getServerStatus())){  //在线
						holder.setImageBitmap(R.id.doctor_online_status,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.doctor_online));
					}else{
						holder.setImageBitmap(R.id.doctor_online_status,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.doctor_offline));
					}
					// INVISIBLE rather than GONE keeps the red-packet badge's layout space when
					// the doctor does not support it.
					holder.setVisibility(R.id.doctors_tv_redpaper, "T".equals(item.getDoctServData().getIsSupportRedEvp())?View.VISIBLE:View.INVISIBLE);
				}
			};
			mPullToRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the area popup on first use; picking a row sets the area filter, narrows or restores
	 * the hospital and department lists from the cached filter reply, resets to page 1 and
	 * reloads.
	 */
	private void initPopupWindowArea() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_area, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_select_area);
		mPopupWindowArea = new PopupWindow(view, mWidth, mHeight * 2 / 5);
		mPopupWindowArea.setOutsideTouchable(true);
		mPopupWindowArea.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by outside touches.
		mPopupWindowArea.setBackgroundDrawable(new BitmapDrawable());
		listView.setAdapter(areaAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaEntity = areaList.get(position);
				tv_area_name.setText(areaEntity.getAreaName());
				searchmap.put("areaID", areaEntity.getAreaID());
				// A new area drops the hospital and department filters and resets both labels.
				searchmap.remove("hospitalID");
				searchmap.remove("deptCatID");
				tv_hosp_name.setText("医院");
				tv_deptCat_name.setText("科室");
				// Reads the cached doctorLS reply for this user instead of sending a new request;
				// with no cache, data is null and each rebuilt list holds only its default row.
				String retStr = DBManager.getCache(getUserID(), DBConstants.CACHE_ID_DoctorLS, "");
				DoctorLSEntity data = (DoctorLSEntity) StringUtil.getJSONObjFromString(retStr, DoctorLSEntity.class);
				// The hospital list is rebuilt from the full list, then hospitals of other areas
				// are removed; the default entry (area 0) stays as row 0.
				hospList.clear();
				hospList.add(HospEntity.getDefaultInstance());
				if(data != null){
					hospList.addAll(data.getHospList());
				}
				Iterator<HospEntity> it = hospList.iterator();
				while (it.hasNext()) {
					hospEntity = it.next();
					// Example: with area 5 chosen, a hospital of area 7 is removed, while the
					// default row (area 0) and the hospitals of area 5 stay.
					if(hospEntity.getAreaID() != 0 && areaEntity.getAreaID() != hospEntity.getAreaID()){
						it.remove();
					}
				}
				// Row 0 is the default entry: the area filter is dropped and both the area and
				// hospital lists are rebuilt in full, undoing the filtering just done above.
				if(position == 0){
					searchmap.remove("areaID");
					areaList.clear();
					hospList.clear();
					areaList.add(AreaEntity.getDefaultInstance());
					hospList.add(HospEntity.getDefaultInstance());
					if(data != null){
						areaList.addAll(data.getAreaList());
						hospList.addAll(data.getHospList());
					}
				}else{
					// For any other area, the department list is reset to the default row plus
					// every cached department.
					deptCatList.clear();
					deptCatList.add(DeptCatEntity.getDefaultInstance());
					if(data != null){
						deptCatList.addAll(data.getDeptCatList());
					}
				}
				// Page 1 together with isScreen makes the reply replace the current list.
				currentPage = 1;
				requestDoctorList(searchmap);
				isScreen = true;
				mPopupWindowArea.dismiss();
			}
		});
	}

	/**
	 * Builds the hospital popup on first use; a pick sets or clears the hospital filter and
	 * reloads page 1.
	 */
	private void initPopupWindowHosp() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_hosp, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_select_hosp);
		mPopupWindowHosp = new PopupWindow(view, mWidth, mHeight * 2 / 5);
		mPopupWindowHosp.setOutsideTouchable(true);
		mPopupWindowHosp.setFocusable(true);
		mPopupWindowHosp.setBackgroundDrawable(new BitmapDrawable());
		listView.setAdapter(hospAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hospEntity = hospList.get(position);
				tv_hosp_name.setText(hospEntity.getHospName());
				searchmap.put("hospitalID",hospEntity.getHosptalID());
				// Row 0 is the default entry: its label reads 全部 and the hospital filter is
				// removed, undoing the put just above.
				if(position == 0){
					tv_hosp_name.setText("全部");
					searchmap.remove("hospitalID");
				}
				currentPage = 1;
				requestDoctorList(searchmap);
				isScreen = true;
				mPopupWindowHosp.dismiss();
			}
		});
	}

	/**
	 * Builds the department popup on first use; row 0 clears the department filter in the same way
	 * as in the hospital popup.
	 */
	private void initPopupWindowDeptCat() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_deptcat, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_select_deptcat);
		mPopupWindowDeptCat = new PopupWindow(view, mWidth, mHeight * 2 / 5);
		mPopupWindowDeptCat.setOutsideTouchable(true);
		mPopupWindowDeptCat.setFocusable(true);
		mPopupWindowDeptCat.setBackgroundDrawable(new BitmapDrawable());
		listView.setAdapter(deptCatAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deptCatEntity = deptCatList.get(position);
				tv_deptCat_name.setText(deptCatEntity.getDeptCatName());
				searchmap.put("deptCatID",deptCatEntity.getDeptCatID());
				if(position == 0){
					tv_deptCat_name.setText("全部");
					searchmap.remove("deptCatID");
				}
				currentPage = 1;
				requestDoctorList(searchmap);
				isScreen = true;
				mPopupWindowDeptCat.dismiss();
			}
		});
	}
	
	@Override
	protected void registerListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		emptyContentView.setOnEmptyClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each filter header first closes whichever other popup is open, then builds its own popup
		// if needed and toggles it below v_bottom_line, so a second tap on the same header closes
		// it.
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.ll_area:
				if(null != mPopupWindowHosp && mPopupWindowHosp.isShowing()){
					mPopupWindowHosp.dismiss();
				}else if(null != mPopupWindowDeptCat && mPopupWindowDeptCat.isShowing()){
					mPopupWindowDeptCat.dismiss();
				}
				if (mPopupWindowArea == null) {
					initPopupWindowArea();
				}
				if(!mPopupWindowArea.isShowing()){
					mPopupWindowArea.showAsDropDown(v_bottom_line,0,0);
				}else{
					mPopupWindowArea.dismiss();
				}
				break;
			case R.id.ll_hosp:
				if(null != mPopupWindowArea && mPopupWindowArea.isShowing()){
					mPopupWindowArea.dismiss();
				}else if(null != mPopupWindowDeptCat && mPopupWindowDeptCat.isShowing()){
					mPopupWindowDeptCat.dismiss();
				}
				if (mPopupWindowHosp == null) {
					initPopupWindowHosp();
				}
				if(!mPopupWindowHosp.isShowing()){
					mPopupWindowHosp.showAsDropDown(v_bottom_line,0,0);
				}else{
					mPopupWindowHosp.dismiss();
				}
				break;
			case R.id.ll_deptcat:
				if(null != mPopupWindowArea && mPopupWindowArea.isShowing()){
					mPopupWindowArea.dismiss();
				}else if(null != mPopupWindowHosp && mPopupWindowHosp.isShowing()){
					mPopupWindowHosp.dismiss();
				}
				if (mPopupWindowDeptCat == null) {
					initPopupWindowDeptCat();
				}
				if(!mPopupWindowDeptCat.isShowing()){
					mPopupWindowDeptCat.showAsDropDown(v_bottom_line,0,0);
				}else{
					mPopupWindowDeptCat.dismiss();
				}
				break;	
			default:
				break;
		}		
	}

	/**
	 * Taps on doctor rows are registered in registerListener but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	/**
	 * Parses one page of doctors. Page 1 always clears mList, even when parsing fails; a non-null
	 * page arriving after a filter pick also clears it. The kept doctors are then appended, so
	 * pull-up pages accumulate.
	 */
	private void setData(String json) {
		@SuppressWarnings("unchecked")
		List<DoctorInfo> list = (List<DoctorInfo>) StringUtil.getJSONObjFromString(
				json, new TypeToken<List<DoctorInfo>>() {}.getType());		
		 
		if(currentPage == 1)
			mList.clear();
		if(list != null){
			if(isScreen){
				mList.clear();
				isScreen = false;
			}
			mList.addAll(getDoctorList(list));
			initAdapter();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DoctorList_REQUEST:
			dismissProgressDialog();
			// arg1 of 1 marks success; on any other result only the dialog is dismissed and the
			// list stays as it was.
			if (msg.arg1 == 1 && msg.obj != null) {
				String json = msg.obj.toString();
				if (!TextUtils.isEmpty(json)) {
					setData(json);
				}
			}
			break;
			
		case DoctorLS_REQUEST:
			// On success the list and filter bar are shown. Each server list gets a default row 0
			// only when it is non-empty, and the popups treat that row as the no-filter choice.
			// The raw JSON is cached for later area picks.
			if(msg.arg1 == 1){
				showEmptyView(-1);
				DoctorLSEntity data = (DoctorLSEntity) StringUtil.getJSONObjFromString(msg.obj.toString(), DoctorLSEntity.class);
				if(data != null){
					if(data.getAreaList().size() > 0){
						areaList.add(AreaEntity.getDefaultInstance());
						areaList.addAll(data.getAreaList());
					}
					if(data.getHospList().size() > 0){
						hospList.add(HospEntity.getDefaultInstance());
						hospList.addAll(data.getHospList());
					}
					if(data.getDeptCatList().size() > 0){
						deptCatList.add(DeptCatEntity.getDefaultInstance());
						deptCatList.addAll(data.getDeptCatList());
					}
					DBManager.putCache(getUserID(), DBConstants.CACHE_ID_DoctorLS, msg.obj.toString(), 0);
				}	
			}else if(msg.arg1 == -1 || msg.arg1 == -2 || msg.arg1 == -4){
				showEmptyView(3);
			}else if(msg.arg1 == -3){
				showEmptyView(4);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Shows empty-view state 1 just before sending, or state 4 at once when there is no network;
	 * only a successful reply switches back to the list.
	 */
	private void requestDoctorLS(){
		if(!NetWorkUtil.isNetworkAvailable(this)){
			showEmptyView(4);
		}else{
				showEmptyView(1);
				RequestMessage reqMsg = new RequestMessage("doctorLS");
				request(this.handler, reqMsg, DoctorLS_REQUEST);
		}
	}
	
	/**
	 * Sends the doctor-list request with page size 20, the current page, the free-clinic flag and
	 * the three filter IDs; missing filters go out as null.
	 */
	private void requestDoctorList(Map<String, Object> map) {
		if(isFirstReq){
			showProgressDialog("正在加载");
		}
		RequestMessage reqMsg = new RequestMessage("doctorLSList");
		reqMsg.put("pageCount", pageCount);
		reqMsg.put("currentPage", currentPage);
		reqMsg.put("Area", map.get("areaID"));
		reqMsg.put("HospitalID", map.get("hospitalID"));
		reqMsg.put("DeptCatID", map.get("deptCatID"));
		reqMsg.put("IsFreeDiagnose", mIsFreeDiagnose);
		request(this.handler, reqMsg, DoctorList_REQUEST);
		isFirstReq = false;
	}
	/**
	 * Touches that reach the activity close at most one open popup, checked in area, hospital,
	 * department order, then get the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(null != mPopupWindowArea && mPopupWindowArea.isShowing()){
			mPopupWindowArea.dismiss();
		}else if(null != mPopupWindowHosp && mPopupWindowHosp.isShowing()){
			mPopupWindowHosp.dismiss();
		}else if(null != mPopupWindowDeptCat && mPopupWindowDeptCat.isShowing()){
			mPopupWindowDeptCat.dismiss();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {
		// Every return to the screen reloads page 1 with the current filters; the first
		// doctor-list load happens here, since the other callers all need a user gesture.
		currentPage = 1;
		requestDoctorList(searchmap);
		super.onResume();
	}

	/**
	 * 从所有医生中查询有咨询服务/义诊的医生
	 * @param doctorInfos
	 */
	private List<DoctorInfo> getDoctorList(List<DoctorInfo> doctorInfos) {
		List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		// Free mode keeps only doctors whose service data has IsFreeDiagnose "T"; otherwise any
		// doctor with service data stays. Either way a page can show fewer than 20 rows.
		if("free".equals(flag)){//义诊
			for (DoctorInfo doctorInfo : doctorInfos) {
				DoctServer doctServer = doctorInfo.getDoctServData();
				if(doctServer != null && "T".equals(doctServer.getIsFreeDiagnose())){
					doctors.add(doctorInfo);
				}
			}
		}else{//在线服务
			for (DoctorInfo doctorInfo : doctorInfos) {
				if(doctorInfo.getDoctServData() != null)
					doctors.add(doctorInfo);
			}
		}
		return doctors;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1; isFirstReq is cleared so no progress dialog appears over the
		// pull indicator.
		currentPage = 1;
		isFirstReq = false;
		requestDoctorList(searchmap);
		onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page; setData appends it because currentPage is then above 1.
		currentPage++;
		isFirstReq = false;
		requestDoctorList(searchmap);
		onRefreshComplete();
	}
	
    /**
     * Ends the pull indicator on a 1000 ms timer, whenever the reply arrives.
     */
    private void onRefreshComplete() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 1000);
	}
    
    /**
     * -1 shows the filter bar and list and hides the empty view; any other value hides both and
     * shows that state in the empty view.
     */
    private void showEmptyView(int status){
    	if(status == -1){
    		emptyContentView.setVisibility(View.GONE);
    		screenLayout.setVisibility(View.VISIBLE);
    		mPullToRefreshListView.setVisibility(View.VISIBLE);
    	}else{
    		emptyContentView.setVisibility(View.VISIBLE);
    		emptyContentView.switchContent(status);
    		screenLayout.setVisibility(View.GONE);
    		mPullToRefreshListView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Empty-view tap callback: retries the filter-list request, whose successful reply restores
     * the list view.
     */
    @Override
	public void refreshData() {
		requestDoctorLS();
	}
	/**
	 * The empty view's other callback, handed off to NetWorkUtil.setNet.
	 */
	@Override
	public void refreshNet() {
		NetWorkUtil.setNet(this);
	} 
}
