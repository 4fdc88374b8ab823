/*
 * Collects step one of a consultation order: patient (logged-in user or a chosen health archive),
 * phone, appointment slot, condition description and up to 25 photos, sent as one onlineConsultAdd
 * request. Replies come back through handleMessage, which routes each message code to a deal
 * method. Photos upload one per request: each upload reply calls requestUploadPic again until
 * every selected image is sent, and successes join the static LocalCache.mBitmaps list that both
 * the grid and submit read. Each popup is built on its first tap and fetches its own list. A paid
 * order opens the service screen; an unpaid one switches the host to payment.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.UploadGridAdapter;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.ConsultBookDate;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.activity.mine.MyServiceProcessActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.ArchivePopupWindow;
import com.gc.app.jsk.ui.view.AutoGridView;
import com.gc.app.jsk.ui.view.BookingTimePopupWindow;
import com.gc.app.jsk.util.LocalCache;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文及电话 微聊 第一步
 * 
 * 
 */
public class ConsultProcessFragment1 extends BaseFragment implements
		AdapterView.OnItemClickListener, ArchivePopupWindow.ArchivePopListener,
		BookingTimePopupWindow.BookingTimeListener {

	// ------------------------Message
	// Code:消息标记区---------------------------------------------------------|
	private final static int MSG_WHAT_UPLOAD_PIC = 5001;
	/**
	 * Codes passed to request() and matched in handleMessage; the handlers treat arg1 == 1 as a
	 * successful reply.
	 */
	private final static int MSG_WHAT_ARCHIVE_RECORD_LIST = 5002;
	private final static int MSG_WHAT_COMMIT = 5004;
	private final static int MSG_WHAT_BOOKING_TIME_LIST = 5005;
	
	// -----------------------------Activity Code:页面跳转请求码/返回码区---------------|
	private static final int REQUEST_CODE_SELECTPHOTO = 113;// 选择照片
	// -----------------------------UI:UI组件声明区---------------------------------|
	
	private TextView patientNameTV; // 姓名
	private ImageView patientSexImg;// 性别
	private TextView patientAgeTV; // 年龄
	private EditText cellET;// 电话
	private TextView timeTV;// 预约时间
	private EditText patientDetailET; // 病情描述
	// 图像选择
	private AutoGridView uploadGridView; // 选择图像控件
	private UploadGridAdapter uploadAdapter; // 图像选择器适配器
	private RelativeLayout patientLayout; // 切换用户布局
	private RelativeLayout timeLayout;// 预约时间选择布局
	private LinearLayout hintLayout; // 提示图片可操作布局
	private ArchivePopupWindow switchPop; // 用户选择弹出框
	private BookingTimePopupWindow bookingPopup;// 预约时间选择弹出框
	private LayoutInflater  inflater; //生成布局
	// ----------------------------常量定义:常用常量声明及赋值区----------------------------|
	private final static int MAX_IMG_NUM = 25;// 最大选择照片数
   
	//------------------------- 变量定义:一般变量定义及赋值区------------------------------|
	
	private String imageID = "";// 标记服务器存储的应用图像
	private List<ArchiveRecord> archiveList = new ArrayList<ArchiveRecord>();// 档案列表集合
	/**
	 * Index into archiveList of the chosen archive; -1 means none, and then submit falls back to
	 * the logged-in user's PID.
	 */
	private int archivePosition = -1; // 选中的档案存储
	private ArrayList<ImageItem> selectImgPaths = new ArrayList<ImageItem>();// 选中的资源图标集合
	/**
	 * Index of the next entry in selectImgPaths to upload; reset to 0 when the picker opens and
	 * advanced after each upload request.
	 */
	private int  uploadPosition=0;// 上传图片的存储
	private DoctorInfo mDoctorInfo = null;//医生信息
	private ConsultInfo mConsultInfo = null;//咨询单信息
	/**
	 * Page of the doctor schedule to request, seven entries per page; it only grows, through
	 * requestNextGroupData.
	 */
	private int bookingPage = 1;// 预约时间当前页
	
	/**
	 * 初始化UI组件 当前阶段请求的问题集
	 */
	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consult_process1,
				container, false);
		 this.inflater = inflater;
		// 初始化当前患者档案
		patientLayout = (RelativeLayout)view.findViewById(R.id.consult_main_rl_patientLayout);
		// 初始化患者姓名
		patientNameTV = (TextView)view.findViewById(R.id.consult_main_tv_patientName);
		// 初始化患者姓别
		patientSexImg = (ImageView)view.findViewById(R.id.consult_main_iv_patientSex);
		// 初始化患者年龄
		patientAgeTV = (TextView)view.findViewById(R.id.consult_main_tv_patientAge);
		// 初始化联系电话
		cellET = (EditText)view.findViewById(R.id.consult_main_et_cell);
		// 初始化预约时间
		timeLayout = (RelativeLayout)view.findViewById(R.id.consult_main_rl_timeLayout);
		// 初始化时间显示text
		timeTV = (TextView)view.findViewById(R.id.consult_main_tv_time);
		// 初始化病情描述
		patientDetailET = (EditText)view.findViewById(R.id.consult_main_tv_paintDetail);
		// 初始化图片区
		uploadGridView = (AutoGridView)view.findViewById(R.id.consult_main_gv_uploadPic);
		// 初始化隐藏布局对象
		hintLayout = (LinearLayout)view.findViewById(R.id.consult_main_ll_hintlayout);

		return view;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mDoctorInfo = (DoctorInfo) bundle.getSerializable("doctorInfo");
		}
		
		// The logged-in user fills the patient row and phone field until an archive is picked.
		UserInfo userInfo = getUserInfo();
		// 初始化档案信息
		initArchive(userInfo);

		// 初始化手机号
		cellET.setText(userInfo.getMobile());

		uploadAdapter = new UploadGridAdapter(getActivity(), MAX_IMG_NUM, this);
		uploadGridView.setAdapter(uploadAdapter);
		// The grid shows the static upload cache, so images already uploaded reappear until
		// onDestroy clears it.
		uploadAdapter.setList(LocalCache.mBitmaps);
		// 初始化button，大病咨询无需填写预约时间
		if ("DBZX".equals(((ConsultProcessActivity) getActivity()).getConsultType())) {
			// Hiding the time row also drops the appointment-time check in checkSubmitInfo and
			// makes submit send the current time instead.
			timeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerListener() {
		// 选择患者
		patientLayout.setOnClickListener(this);
		// 预约时间
		timeLayout.setOnClickListener(this);
		// 上传照片
		uploadGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consult_main_rl_patientLayout: // 选择患者
			// The archive popup is created once, and creating it also fires the archive list
			// request.
			if (switchPop == null) {
				initSwitchPop();
			}
			if (!switchPop.isShowing()) {
				switchPop.showAtLocation(patientLayout, Gravity.BOTTOM, 0, 0);
				backgroundAlpha(0.5f);// 设置屏幕透明度
			}
			break;
		case R.id.consult_main_rl_timeLayout: // 预约时间
			if (bookingPopup == null) {
				initBookingPopup();
			}
			if (!bookingPopup.isShowing()) {
				bookingPopup.showAtLocation(patientLayout, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);// 设置屏幕透明度
			}

			break;

		case R.id.delte_current_img: // 删除当前选好的照片

			// The delete button's tag holds the grid position of its image, which indexes the same
			// cache list the grid shows.
			int position = (Integer) v.getTag();
			LocalCache.mBitmaps.remove(position);
			uploadAdapter.setList(LocalCache.mBitmaps);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a tap on the cell one past the last uploaded image opens the picker; taps on image
		// cells do nothing here.
		if (parent == uploadGridView && position == LocalCache.mBitmaps.size()) {
			Intent intent = new Intent(getActivity(), ImageGridActivity.class);

			startActivityForResult(intent, REQUEST_CODE_SELECTPHOTO);
			// Resetting before the picker returns makes the next upload batch start from its first
			// selected image.
			uploadPosition = 0;
			selectImgPaths.clear();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// LocalCache.mBitmaps is static, so it is emptied here to keep this consultation's photos
		// out of the next one.
		LocalCache.mBitmaps.clear();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPLOAD_PIC: // 处理图像上传请求
			// A failed upload adds nothing to the cache, but the chain still moves on to the next
			// image, so one error does not stall the batch.
			if (msg.arg1 == 1) {
				dealRequestUploadPic(msg);
			}
			requestUploadPic();
			break;
		case MSG_WHAT_ARCHIVE_RECORD_LIST:// 请求用户档案列表
			dealRequetHealthRecord(msg);
			break;
		case MSG_WHAT_COMMIT:// 提交请求
			// The submit progress dialog closes before parsing, whatever the outcome.
			dismissProgressDialog();
			dealRequestSubmitInfo(msg);
			break;
		case MSG_WHAT_BOOKING_TIME_LIST:// 预约时间
			dealRequestBookingTime(msg);
			break;
		default:
			break;
		}
		// Every message is also passed to the base class after local handling.
		return super.handleMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECTPHOTO:// 选择图片返回处理
			if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// A result without the items extra leaves the current selection alone and
					// starts no upload.
					if (bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) == null) {
						return;
					}
					selectImgPaths = (ArrayList<ImageItem>) bundle
							.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
					// Trims the selection so cache plus selection is at most 25, keeping the
					// earliest picks: with 20 uploaded and 8 picked, num is 3 and sunb is 5, so
					// the first 5 are kept.
					if (LocalCache.mBitmaps.size() + selectImgPaths.size() > 25) {// 图像超过最大范围时
						int num = LocalCache.mBitmaps.size()
								+ selectImgPaths.size() - 25;
						int sunb = selectImgPaths.size() - num;
						ArrayList<ImageItem> imgPaths = new ArrayList<ImageItem>();
						for (int i = 0; i < sunb; i++) {
							imgPaths.add(selectImgPaths.get(i));
						}
						selectImgPaths.clear();
						selectImgPaths.addAll(imgPaths);
					}
					// Starts the upload chain with the first image; handleMessage carries it on.
					requestUploadPic();
				}
			}
			break;
		case 1603:// 编辑用户档案信息
			// -1 is Activity.RESULT_OK; any other result leaves the archive list unchanged.
			if(resultCode==-1){
	        	dealRequestEditArchive(data);
	        }
			break;
	    case 1604:// 新增用户档案信息
            if(resultCode==-1){
            	dealRequestAddArchive(data);
            }
		break;
	    }
	}

	// --------------------------------网络请求组件:网络请求方法区---------------------------------|
	/**
	 * 上传照片 request uploadPic
	 */
	private void requestUploadPic() {

		// Ends the chain when nothing is selected or every selected image has been sent;
		// refreshing the grid and closing the dialog here is what finishes a batch.
		if (selectImgPaths.size() == 0
				|| uploadPosition == selectImgPaths.size()) {
			uploadAdapter.setList(LocalCache.mBitmaps);
			dismissProgressDialog();
			return;
		}
	    hintLayout.setVisibility(View.GONE);	
		showProgressDialog("上传中");

		// Each image is decoded through BitmapUtil with argument 800, JPEG-compressed at quality
		// 60 and Base64 encoded into the PicStr field.
		Bitmap bm = BitmapUtil.decodeFile(getActivity(), selectImgPaths
				.get(uploadPosition).getImagePath(), 800);

		ByteArrayOutputStream baos = null;

		baos = new ByteArrayOutputStream();

		// 按质量压缩图片
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);

		byte[] bytes = baos.toByteArray();

		String picStr = new String(Base64Util.encodeLines(bytes));

		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", picStr);
		params.put("PicName", getUserID());
		params.put("imageID", imageID);
		request(handler, params, MSG_WHAT_UPLOAD_PIC);
		// Advancing after the request is queued means the reply handler's next call picks the
		// following image.
		uploadPosition++;
	   
		// The bitmap is recycled once its bytes are encoded, since only the Base64 string is sent.
		bm.recycle();
	}

	// --------------------------------数据处理方法和委托方法:方法区---------------------------------|
	/**
	 * 解析照片上传信息 dealRequestUploadPic
	 */
	@SuppressWarnings("unchecked")
	private void dealRequestUploadPic(Message msg) {
		// The reply is read as a string map: objKey becomes the image ID that submit sends,
		// basePath the image path.
		Map<String, String> map = (Map<String, String>) StringUtil
				.getJSONObjFromString(msg.obj.toString(), Map.class);
		ImageItem item = new ImageItem();
		item.setImageId(String.valueOf(map.get("objKey")));// 图像ID
		item.setImagePath(String.valueOf(map.get("basePath")));// 图像
		LocalCache.mBitmaps.add(item);
	}

	private void initSwitchPop() {
		switchPop = new ArchivePopupWindow(getActivity(), this);
		// The list is fetched only here, when the popup is first built; later taps reuse it.
		requestHealthRecord();
	}

	/**
	 * 设置弹出框控件的档案信息
	 */

	@Override
	public void setArchiveSelectItem(int position, ArchiveRecord bean) {
		// Remembering the index lets submit send this archive's PID and lets an edit result
		// replace the right entry.
		archivePosition = position;
		initArchive(bean);
	}

	/**
	 * 查询档案信息列表
	 */
	private void requestHealthRecord() {
		// Puts the popup in view state 1 before the request; the reply handler moves it to state 2
		// on success or 3 on failure.
		switchPop.switchViewByRequest(1);
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.put("subMsgType", "get");
		// Only the first page of up to 20 archives is requested, oldest first by CreateDate.
		params.put("pageLimit", 20);
		params.put("pageNum", 1);
		params.put("fields", "");
		params.put("outputFields", "");
		params.put("sortKey", "CreateDate asc");
		params.put("version", 2);
		request(handler, params, MSG_WHAT_ARCHIVE_RECORD_LIST);
	}

	/** 处理档案信息列表 */
	@SuppressWarnings("unchecked")
	private void dealRequetHealthRecord(Message msg) {
		if ((msg.arg1 == 1) && msg.obj != null) {
			switchPop.switchViewByRequest(2);
			List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil
					.getJSONObjFromString(msg.obj.toString(),
							new TypeToken<List<ArchiveRecord>>() {
							}.getType());
			if ((null != list && list.size() > 0)) {
				// Results are appended rather than replacing the list; the request runs once per
				// popup, so the list is filled once.
				archiveList.addAll(list);
				switchPop.setList(archiveList);
				// Preselects the archive whose PID matches the logged-in user: if the user's own
				// record is third, archivePosition becomes 2.
				for (int i = 0; i < list.size(); i++) {
					if (null != getUserInfo().getPID() && getUserInfo().getPID().equals(archiveList.get(i).getPID())) {
						archivePosition = i;
						break;
					}
				}
				// With no match nothing is preselected, and submit falls back to the user's PID.
				if(archivePosition == -1){
					return;
				}
				switchPop.setSelectItem(archivePosition);
			}
		} else {

			switchPop.switchViewByRequest(3);
		}

	}
    /**
     * 编辑档案信息
     * @param data
     */
	private void dealRequestEditArchive(Intent data) {
	        	   // Needs archivePosition to point at an entry, since the edited record replaces
	        	   // it in place and is also shown in the patient row.
	        	   ArchiveRecord bean = (ArchiveRecord) data
					.getSerializableExtra("recordentity");
	        	  if(null!=bean){   
	        		 archiveList.set(archivePosition, bean);
	        		 switchPop.setList(archiveList);
	        		 initArchive(bean);
	        	  }
		
	}
    /**
     * 新增档案信息
     * @param data
     */
	private void dealRequestAddArchive(Intent data) {
		ArchiveRecord mRecord = (ArchiveRecord) data.getExtras()
				.getSerializable("recordentity");
		if (null != mRecord) {
			// A new archive is appended and listed but not selected, so the patient row and
			// archivePosition stay as they were.
			archiveList.add(mRecord);
			switchPop.setList(archiveList);
		}
	}
	/**
	 * 显示服务健康档案弹出框患者信息
	 * 
	 * @param obj
	 *            用户信息UserInfo/患者档案ArchiveRecord ,通过取到的obj判断当前传递的参数是
	 *            UserInfo或是ArchiveRecord ，
	 */
	private void initArchive(Object obj) {
		// 初始化档案信息 获取当前登录用户信息
		if (obj instanceof UserInfo) {
			UserInfo userInfo = (UserInfo) obj;
			patientNameTV.setText(userInfo.getNickName());
			// AX01 shows the male icon and AX02 the female one; any other code leaves the previous
			// icon in place, and archive records below use the same mapping.
			if ("AX01".equals(userInfo.getPSex())) { // 性别
				patientSexImg
						.setBackgroundResource(R.drawable.archive_sex_man);
			} else if ("AX02".equals(userInfo.getPSex())) {
				patientSexImg
						.setBackgroundResource(R.drawable.archive_sex_women);
			}
			patientAgeTV.setText(userInfo.getAge() + "岁"); // 年龄

		} else if (obj instanceof ArchiveRecord) {
			ArchiveRecord bean = (ArchiveRecord) obj;
			patientNameTV.setText(bean.getPName());
			if ("AX01".equals(bean.getPSex())) { // 性别
				patientSexImg
						.setBackgroundResource(R.drawable.archive_sex_man);   
			} else if ("AX02".equals(bean.getPSex())) {
				patientSexImg
						.setBackgroundResource(R.drawable.archive_sex_women);
			}
			patientAgeTV.setText(bean.getPAge() + "岁"); // 年龄
		}

	}

	/**
	 * 初始化预约时间修选择弹出框
	 */
	private void initBookingPopup() {
		// As with the archive popup, the schedule is fetched when the popup is first built.
		bookingPopup = new BookingTimePopupWindow(getActivity(), this);
		requestBookingTime();
	}

	/**
	 * 获取预约时间
	 */
	@Override
	public void getCurrentTime(String day, String time) {
		// The chosen slot is kept only as this text; submit reads it back and appends ":00".
		timeTV.setText(day + " " + time);
	}

	/**
	 * 获取下一组时间
	 */
	@Override
	public void requestNextGroupData() {
		// Moves to the next page of seven schedule entries and fetches it.
		bookingPage++;
		requestBookingTime();
	}

	@Override
	public void reLoad() {
		// Fetches the current page again without changing bookingPage.
		requestBookingTime();
	}

	/**
	 * Needs mDoctorInfo from the fragment arguments, since its doctor ID is sent; ServCat is the
	 * host activity's consult type.
	 */
	private void requestBookingTime() {
		bookingPopup.switchViewByRequest(2);
		RequestMessage params = new RequestMessage("serviceCat");
		params.put("subMsgType", "doctorSchedule");
		params.put("pageCount", 7);
		params.put("currentPage", bookingPage);
		params.put("fields", "");
		params.put("outputFields", "");
		params.put("ServCat",
				((ConsultProcessActivity) getActivity()).getConsultType());
		params.put("doctorID", String.valueOf(mDoctorInfo.getDoctorID()));
		params.put("sortKey", "ScheduleDate|ScheduleTime");
		request(handler, params, MSG_WHAT_BOOKING_TIME_LIST);
	}

	/**
	 * 预约时间列表简单处理
	 */
	@SuppressWarnings("unchecked")
	private void dealRequestBookingTime(Message msg) {
		if (msg.arg1 == 1 && msg.obj != null) {
			bookingPopup.switchViewByRequest(2);
			// An empty body counts as no schedule and shows state 3, the same as a failed request.
			if (TextUtils.isEmpty(msg.obj.toString())) {
				bookingPopup.switchViewByRequest(3);
			} else {
				List<String> dates = new ArrayList<String>();
				List<List<String>> times = new ArrayList<List<String>>();
				List<ConsultBookDate> dataList = (List<ConsultBookDate>) StringUtil
						.getJSONObjFromString(msg.obj.toString(),
								new TypeToken<List<ConsultBookDate>>() {
								}.getType());

				// Each booking date is split into two parallel lists, so dates.get(i) pairs with
				// times.get(i).
				if (null != dataList && dataList.size() > 0) {
					for (ConsultBookDate bean : dataList) {
						dates.add(bean.getDate());
						times.add(bean.getTime());
					}
				}
				// If parsing yields no entries, the popup keeps whatever data it had.
				if (dates.size() > 0 && times.size() > 0) {
					bookingPopup.setData(dates, times);
				}
			}
		} else {
			bookingPopup.switchViewByRequest(3);
		}
	}

	/**
	 * 检验咨询单数据提交
	 */
	private boolean checkSubmitInfo() {
		// Checks run in order and only the first failure is toasted; the phone check rejects fewer
		// than 11 characters but lets more through.
		if (TextUtils.isEmpty(cellET.getText())) {
			showCenterToast("请填写手机号");
		} else if (cellET.getText().length() < 11) {
			showCenterToast("请填写11位手机号");
		} else if (timeLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(timeTV.getText())) {
			showCenterToast("请选择预约时间");
		} else if (TextUtils.isEmpty(patientDetailET.getText())) {
			showCenterToast("请填写病情描述");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 当前需求提交
	 */
	public void requestSubmitInfo() {
		// 判断是否可以提交

		if (checkSubmitInfo()) {
			showProgressDialog("提交中...");
			String disease = patientDetailET.getText().toString();
			List<ImageItem> items = LocalCache.mBitmaps;
			StringBuilder sb = new StringBuilder("");
			// Joins uploaded image IDs with commas, skipping items whose isNull() is true: IDs a
			// and b give "a,b," and the trailing comma is cut to "a,b"; no images give an empty
			// string.
			for (ImageItem item : items) {
				if (item.isNull())
					continue;
				sb.append(item.getImageId() + ",");
			}
			String medicalImgs = sb.toString();
			if (medicalImgs.endsWith(",")) {
				medicalImgs = medicalImgs.substring(0,
						medicalImgs.length() - 1);
			}
			String apptime = "";
			if (timeLayout.getVisibility() == View.VISIBLE) {
				// A slot shown as "day time" becomes "day time:00", adding seconds; with the time
				// row hidden the current time is sent instead.
				apptime = timeTV.getText().toString() + ":00";
			} else {
				apptime = TimeTool.getDateTimeString(new Date());
			}

			JSONObject consultJson = new JSONObject();
			JSONObject personJson = new JSONObject();
			JSONObject doctorJson = new JSONObject();

			try {
				consultJson.put("Disease", disease);
				consultJson.put("MedicalImgs", medicalImgs);
				consultJson.put("OrderSource", "DB01");// 订单来源
				consultJson.put("AppointmentTime", apptime);
				// The chosen archive's PID is sent when one is selected; otherwise the logged-in
				// user's own PID.
				if (null != archiveList && archiveList.size() > 0
						&& archivePosition != -1) {
					personJson.put("PID", archiveList.get(archivePosition)
							.getPID());
				} else {
					personJson.put("PID", getUserInfo().getPID());
				}

				// Doctor fields are sent only when doctor info exists, and ServiceID only when the
				// doctor has service data.
				if (null != mDoctorInfo) {
					doctorJson.put("DoctorID",
							String.valueOf(mDoctorInfo.getDoctorID()));
					doctorJson.put("DoctorName", mDoctorInfo.getDoctorName());
					if (null != mDoctorInfo.getDoctServData()) {
						doctorJson.put("ServiceID", mDoctorInfo
								.getDoctServData().getServiceID());
					}

				}
			} catch (JSONException e) {

				// A JSON error is only logged; the request below still goes out with whatever
				// fields were set.
				e.printStackTrace();
			}

			RequestMessage reqMsg = new RequestMessage("onlineConsultAdd");
			reqMsg.put("ServCat",
					((ConsultProcessActivity) getActivity()).getConsultType());
			reqMsg.put("person", personJson.toString());
			reqMsg.put("doctor", doctorJson.toString());
			reqMsg.put("consult", consultJson.toString());
			// The request is sent as version 5, and its reply is handled under MSG_WHAT_COMMIT.
			reqMsg.setVersion(5);
			request(handler, reqMsg, MSG_WHAT_COMMIT);
		}
	}

	private void dealRequestSubmitInfo(Message msg) {
		// A failed submit (arg1 not 1) shows nothing here; the dialog was already closed in
		// handleMessage.
		if (msg.arg1 == 1) {

			String string = msg.obj.toString();
			try {
				JSONObject dataJSON = null;
				if (!TextUtils.isEmpty(string)) {
					dataJSON = new JSONObject(string)
							.optJSONObject("data");
					if (null == dataJSON) {
						showCenterToast("数据异常");
						return;
					}
					if (dataJSON.has("doctor")) {
						JSONObject doctorJSON = dataJSON
								.optJSONObject("doctor");
						// The reply's doctor and consult objects replace the fragment's copies,
						// which the public getters then return.
						mDoctorInfo = gson.fromJson(doctorJSON.toString(),
								DoctorInfo.class);
					}
					if (dataJSON.has("consult")) {
						JSONObject consultJSON = dataJSON
								.optJSONObject("consult");
						mConsultInfo = gson.fromJson(consultJSON.toString(),
								ConsultInfo.class);
					}
					// An order counts as valid only with a non-empty order number.
					if (TextUtils.isEmpty(mConsultInfo.getOrderNo())) {
						showCenterToast("数据异常");
						return;
					} else { // 跳转至支付界面

						// Only status ON is acted on: paid (T) opens the service process screen
						// and closes this flow, unpaid (F) tells the host to switch to mode 2 for
						// payment, and any other state leaves the screen as it is.
						if ("ON".equals(mConsultInfo.getOrderStatus())) {// 订单状态【ON:已下单】

							if ("T".equals(mConsultInfo.getPayState())) { // 已经成功支付
								Intent intent = new Intent(getActivity(),
										MyServiceProcessActivity.class);
								intent.putExtra("consultType", mConsultInfo.getConsultFrom()); // 订单来源
								intent.putExtra("order", mConsultInfo.getOrderNo()); // 订单号
								intent.putExtra("doctorid",
										String.valueOf(mDoctorInfo.getDoctorID())); // 医生ID
								startActivity(intent);
								getActivity().finish();

							} else if ("F".equals(mConsultInfo.getPayState())) { 
								((ConsultProcessActivity) getActivity())
										.switchMode(2);/*提交订单，切换界面至支付环节*/
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCenterToast("数据异常");
			}
		}
	}
	
	/**
	 * Null until a submit reply carrying a consult object has been handled.
	 */
	public ConsultInfo getConsultInfo(){
		return mConsultInfo;
	}
	
	/**
	 * Holds the doctor from the fragment arguments until a submit reply replaces it.
	 */
	public DoctorInfo getDoctorInfo(){
		return mDoctorInfo;
	}

}
