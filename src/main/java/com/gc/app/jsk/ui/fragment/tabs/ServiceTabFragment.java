/*
 * Shows a service page stored as local HTML files in a web view, and keeps those files current
 * against a server version check. On the first lazy load it asks for member tags, checks a
 * new-registration flag, requests the H5 version and requests an advert. A newer server version
 * downloads a zip, unzips it into the html cache directory and stores the version. Every branch of
 * the version flow then posts MSG_WHAT_LOAD_HTML, which builds the file URL and loads it. Once the
 * page finishes loading, GPS location is requested and the coordinates are passed into the page
 * through a JavaScript call. Page scripts reach the app through the AndroidFunction bridge to open
 * consult screens.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.app.common.util.FileUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ADInfo;
import com.gc.app.jsk.entity.MemberTagInfo;
import com.gc.app.jsk.entity.MemberTagRef;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.entity.VersionInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.ConsultFreePatientInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultPriDocActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultWebViewActvity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultOrderCheckUtil;
import com.gc.app.jsk.ui.activity.mine.MineCouponsActivity;
import com.gc.app.jsk.ui.activity.remind.MyRemindSet;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.ui.activity.webview.MyJavaScriptInterface;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.util.GPSUtil;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.gc.app.jsk.util.TimeTool;
import com.gc.app.jsk.util.UpdateVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务
 */
public class ServiceTabFragment extends BaseTabFragment implements GPSUtil.UpdateLocationListener,GPSUtil.OpenGPSListener {
	/**
	 * Passed to startActivityForResult in openGPS and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_OPEN_GPS = 5004;
	/**
	 * Result of the checkVersion request; arg1 == 1 marks a successful response with the body in
	 * obj.
	 */
	private static final int MSG_WHAT_CHECK_HTML_VERSION = 5001;// 检查H5更新
	/**
	 * Posted at the end of every version-check path, whether up to date, failed or freshly
	 * unzipped, so the page is always loaded.
	 */
	private static final int MSG_WHAT_LOAD_HTML = 5002;// H5当前版本
	private static final int MSG_WHAT_MEMBER_TAG = 5003;// 会员标签
	private static final int MSG_WHAT_ACTIVITY = 5005;// 是否有当前活动
	/**
	 * Local file path plus query string, built by initUrl only while empty; coordinates appear in
	 * it only if they were known when it was first built.
	 */
	private String mUrl;
	private MyWebView mWebView;
	private RelativeLayout relativeLayout;
	/**
	 * Read from preferences in requestVersion before each check; mServVersion is set only when the
	 * server is newer and is saved only after a successful unzip.
	 */
	private String mCurrVersion;
	private String mServVersion;
	private List<MemberTagInfo> memberTagInfos=new ArrayList<MemberTagInfo>();
	private GPSUtil gpsUtil;
	private String latitudeStr;
	private String longitudeStr;
	private ConsultOrderCheckUtil consultOrderCheckUtil;

	/**
	 * Makes the requests in onLazyLoad run once per fragment instance.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Counts reload clicks on the error page; past two clicks, the HTML is fetched again.
	 */
	private int reloadTime = 0;
	private String path;
	
	@Override
	protected void onLazyLoad() {
		if(firstLoad){
			requestMemberTag();
			judgeIsNew();
			requestVersion();
			requestActivity();
			firstLoad = false;
		}
		
	}
	/**
	 * 创建自定义的View
	 */
	@Override
	public View createCustomView(LayoutInflater inflater,
								  ViewGroup container, Bundle savedInstanceState) {
		relativeLayout=new RelativeLayout(getActivity());
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return relativeLayout;
	}

	@Override
	protected void initData() {
		
	}
	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// The web view is created once; later MSG_WHAT_LOAD_HTML messages only load a URL into it.
		if(mWebView == null){
			mWebView = new MyWebView(getActivity(),"");
			mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			relativeLayout.addView(mWebView);
			// Page scripts call the @JavascriptInterface methods of JavaScriptInterface through
			// the name AndroidFunction.
			mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "AndroidFunction");//设置接口
			mWebView.setFailReloadListener(new MyWebView.LoadErroInterface() {
				
				@Override
				public void onClickReload() {
					// Example with HTML present: clicks 1 and 2 reload the page, and click 3
					// (reloadTime 3) clears the stored version and reruns the version check.
					reloadTime ++ ;
					if(!htmlExist()){
						SharedPreferencesUtil.getInstance(getActivity()).
						putString(SharedPreferencesUtil.TAB_HTML_VERSION, "");
						requestVersion();
					}else if(reloadTime > 2){
						SharedPreferencesUtil.getInstance(getActivity()).
						putString(SharedPreferencesUtil.TAB_HTML_VERSION, "");
						requestVersion();
					}else{
						mWebView.reload();
					}
				}
				
			});
			// One intent is shared by every overridden link, and its url extra is overwritten on
			// each click.
			final Intent intent = new Intent();
			intent.setClass(getActivity(), ConsultWebViewActvity.class);//设置页面跳转的类
			mWebView.setShouldOverrideUrl(true);
			setVideoOverPage(mWebView);
			mWebView.setOtherListener(new MyWebView.webViewOtherInterface() {
				
				@Override
				public void shouldOverrideUrlloading(WebView view, String url) {
					// Links inside the page are stopped and opened in ConsultWebViewActvity
					// instead.
					view.stopLoading();
					intent.putExtra("url", url);
					Log.i(TAG, "跳转的url："+url);
					startActivity(intent);
				}
			});
			mWebView.setNeedFinishListener(true);
			mWebView.setOnPageFinishedListener(new MyWebView.webViewFinishInterface() {
				
				@Override
				public void onPageFinished(WebView view) {
					Log.i(TAG, "HTML界面加载完成");
				    // GPSUtil is created only after the page has loaded, so getNearByHos exists
				    // when updateLocation calls it; this is also why onDestroyView checks it for
				    // null.
				    gpsUtil= new GPSUtil(getActivity(), ServiceTabFragment.this,ServiceTabFragment.this);
				      if (gpsUtil.isOpenGps()) {
						// 启动并发起定位请求
						gpsUtil.initLocation();
					}
				}
			});
			
		}
	}

	private void initUrl() {
		// Example result:
		// <cache>/html/mobile/html/service_app/html/company_serve.html?deviceType=android&userID=…&sid=…&contextPath_server=…&contextPath_interface=…
		String path = FileUtil.getCacheDir(getActivity(), "html").getAbsolutePath();
		StringBuilder sb = new StringBuilder(path).append(File.separator)
				.append("mobile").append(File.separator)
				.append("html").append(File.separator)
				.append("service_app").append(File.separator)
				.append("html").append(File.separator)
				.append("company_serve.html")
				.append("?deviceType=android&")
				.append("userID=" + getUserID())
				.append("&sid=" + getUserInfo().sid)
				.append("&contextPath_server=" + RequestURL.getH5ServerURL())
				.append("&contextPath_interface=" + RequestURL.getInterfaceServerURL());
		// Coordinates are added only when both latitude and longitude are non-empty.
		if(!TextUtils.isEmpty(latitudeStr)&&!TextUtils.isEmpty(longitudeStr)){
			
			sb.append("&latitude="+latitudeStr).append("&longitude="+longitudeStr);
		}
		mUrl = sb.toString();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_CHECK_HTML_VERSION:// H5更新
			if (msg.arg1 == 1) {
				VersionInfo versionInfo = gson.fromJson(msg.obj.toString(),VersionInfo.class);
				if (versionInfo != null) {
					// Only a strictly newer server version starts a download; an equal or older
					// version, a null parse or a failed request goes straight to loading.
					if (UpdateVersion.compareVersion(mCurrVersion, versionInfo.getVersion()) < 0) {
						mServVersion = versionInfo.getVersion();// 线上版本
						String downloadUrl = versionInfo.getDownload();
						// The file name is the text after the last slash, so ".../x/mobile.zip"
						// gives "mobile.zip"; a URL ending in a slash gives an empty name, and
						// downLoadZip then uses "mobile.zip".
						downLoadZip(downloadUrl,downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,downloadUrl.length()));
					} else {
						handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
					}
				} else {
					handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
				}
			} else {
				handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
			}
			break;
		case MSG_WHAT_LOAD_HTML:
			// Closes the dialog that requestVersion opened.
			dismissProgressDialog();
			if (TextUtils.isEmpty(mUrl)) {
				initUrl();
			}
			initWebView();
			mWebView.loadUrl("file:///"+mUrl);
			break;
		case MSG_WHAT_MEMBER_TAG:
			if (msg.arg1 == 1) {
				dealRequestMemberTag(msg.obj.toString());
			}
			break;
		case MSG_WHAT_ACTIVITY:
			if (msg.arg1 == 1) {
				dealRequestActivity(msg.obj.toString());
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	// 打开web端传来Java代码调用地址
	class JavaScriptInterface extends MyJavaScriptInterface {
		public JavaScriptInterface(Activity activity2) {
			super(activity2);
		}

		// 普通预约出诊parames
		Intent intent =new Intent();
		@JavascriptInterface
		public void startConsultPriDoc(String loadUrl) {
			// Opens the screen only when no phone binding is required and the network is
			// available; otherwise the call does nothing.
			if(!needBindCell()&&isNetWorkAvailable()){
				intent.putExtra("url", loadUrl);
				intent.setClass(getActivity(), ConsultPriDocActivity.class);
				startActivity(intent);
			}

		}
		
		@JavascriptInterface
		public void startConsult(String consultType,String url) {
			if(!needBindCell()){
				// The page path is relative to the same service_app/html folder that initUrl uses.
				String path = FileUtil.getCacheDir(getActivity(), "html").getAbsolutePath();
				StringBuilder sb = new StringBuilder("file:///"+path).append(File.separator)
						.append("mobile").append(File.separator)
						.append("html").append(File.separator)
						.append("service_app").append(File.separator)
						.append("html").append(File.separator)
						.append(url);
				// An empty consultType opens nothing.
				if(!TextUtils.isEmpty(consultType)){
					// The checker is created with the first consultType it sees and is kept for
					// later calls.
					if(consultOrderCheckUtil == null){
						consultOrderCheckUtil = new ConsultOrderCheckUtil(getActivity(), getActivity(), consultType);
					}
						// "YZ33" opens the built page in ConsultWebViewActvity; any other type
						// opens ConsultFreePatientInfoActivity without a URL.
						if(("YZ33").equals(consultType)){
							Intent intent = new Intent();
							intent.putExtra("url", sb.toString());//跳转网址
							intent.putExtra("consultType", consultType);
							intent.setClass(getActivity(), ConsultWebViewActvity.class);
							startActivity(intent);	
						}else{
							Intent intent = new Intent();
							intent.putExtra("consultType", consultType);
							intent.setClass(getActivity(), ConsultFreePatientInfoActivity.class);
							startActivity(intent);	
						}
				}
			}
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the location settings, location starts only if GPS is now on.
		if(requestCode==REQUEST_CODE_OPEN_GPS){
	        if(gpsUtil.isOpenGps()){//确定开启了GPS
	        	gpsUtil.initLocation();
	        }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 请求版本信息
	 */
	private void requestVersion() {
		// The local version is captured before the request so that handleMessage compares the
		// response against it.
		mCurrVersion = SharedPreferencesUtil.getInstance(getActivity()).
				getString(SharedPreferencesUtil.TAB_HTML_VERSION);
		RequestMessage params = new RequestMessage("misc");
		params.setSubMsgType("checkVersion");
		params.put("os", "html");
		request(handler, params, MSG_WHAT_CHECK_HTML_VERSION);
		showProgressDialog("加载中...");
	}

	private void downLoadZip(String url, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			fileName = "mobile.zip";
		}

		// The zip is kept in the download cache directory, apart from the unzipped html directory.
		File file = new File(FileUtil.getCacheDir(getActivity(), "download"), fileName);
		if (!file.getParentFile().exists()) {
			file.mkdirs();
		}
		try {
			// Any earlier file with the same name is deleted and an empty file is created before
			// the download writes to it.
			FileUtil.deleteFolderFile(file.getAbsolutePath(), true);
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String filePath = file.getAbsolutePath();
		final String outPath = FileUtil.getCacheDir(getActivity(), "html").getAbsolutePath();
		AQuery aquery = new AQuery(getActivity());
		// Every branch of the callback posts MSG_WHAT_LOAD_HTML, so the existing files are still
		// loaded after a non-200 status, a null file or an unzip error.
		aquery.download(url, file, new AjaxCallback<File>() {
		    @Override  
		    public void callback(String url, File f, AjaxStatus ajaxstatus) {  
		        if (ajaxstatus.getCode() == 200){
					if(f != null){
		        		try {
		        			Thread.sleep(500);
		        		} catch (InterruptedException e1) {
		        			e1.printStackTrace();
		        		}
						try {
			        		// The old html directory is cleared first so that files from the
			        		// previous version do not remain.
			        		FileUtil.deleteFolderFile(outPath, true);
			        		FileUtil.unZipFolder(filePath, outPath);
			        		//更新完毕，修改本地版本
			        		SharedPreferencesUtil.getInstance(getActivity()).
							putString(SharedPreferencesUtil.TAB_HTML_VERSION, mServVersion);
							handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
			        	} catch (Exception e) {
			        		e.printStackTrace();
			        		handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
			        	}
		        	}else{
		        		handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
		        	}
				}else{
					handler.sendEmptyMessage(MSG_WHAT_LOAD_HTML);
				}
		    } 
		});
	}
	
	/**
	 * Returns false when either cache directory is null or is a directory with no entries;
	 * otherwise it returns true.
	 */
	private boolean htmlExist(){
		boolean r = false;
		File downloadDirs = FileUtil.getCacheDir(getActivity(), "download");
		File htmlDirl = FileUtil.getCacheDir(getActivity(), "html");
		if(downloadDirs == null || htmlDirl == null){
			return r;
		}else{
			if(downloadDirs.isDirectory()){
				String[] downloadList = downloadDirs.list();
				if(downloadList.length == 0){
					return r;
				}
			}
			if(htmlDirl.isDirectory()){
				String[] htmlList = htmlDirl.list();
				if(htmlList.length == 0){
					return r;
				}
			}
		}
		return true;
	}
	
	/**
	 * Example: type "a" gives <h5
	 * server>/mobile/mapping/external_mapping.jsp?type=a&sid=…&deviceType=android.
	 */
	private String getCompleteUrl(String type) {
		final String param = "/mobile/mapping/external_mapping.jsp?" +
				"type=" + type + 
				"&sid=" + getUserInfo().sid +
				"&deviceType=android";
		return RequestURL.getH5ServerURL() + param;
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	protected void registerListener() {
		
	}

	/**
	 * 请求会员标签
	 */
	public void requestMemberTag(){
		// The response comes back as MSG_WHAT_MEMBER_TAG and is handled by dealRequestMemberTag.
		RequestMessage params = new RequestMessage("jpushSet");
		params.put("userID", getUserID());
		request(handler, params, MSG_WHAT_MEMBER_TAG);
	}
	
	private void dealRequestMemberTag(String json){
		MemberTagRef mtr = gson.fromJson(json, MemberTagRef.class);
		if (mtr != null) {
			if (mtr.items != null) {
				// Tags are replaced only when items is present; null items keep the old list and
				// skip the push registration.
				memberTagInfos.clear();
				memberTagInfos.addAll(mtr.items);
				setUserTag(memberTagInfos);
			}
		}
	}

	/**
	 * 请求是否有活动
	 */
	private void requestActivity() {
		// Asks for the advert with id "5"; the response arrives as MSG_WHAT_ACTIVITY.
		RequestMessage params = new RequestMessage("getAdvertise");
		params.put("subMsgType", "getOne");
		params.put("id", "5");
		request(handler, params, MSG_WHAT_ACTIVITY);
	}

	/**
	 * Reads data.adBody as a JSON array held in a string and uses only its first entry; a response
	 * without data or adBody does nothing.
	 */
	private void dealRequestActivity(String json) {
		try {
			JSONObject rootJSON = new JSONObject(json);
			if(rootJSON != null){
				if(rootJSON.has("data")){
					JSONObject dataJSON = rootJSON.optJSONObject("data");
					if(dataJSON != null){
						if(dataJSON.has("adBody")){
							String bodyString = dataJSON.optString("adBody");
							Log.i(TAG, bodyString);
							if(!TextUtils.isEmpty(bodyString)){
								JSONArray bodyArray = new JSONArray(bodyString);
								if(bodyArray != null){
									List<ADInfo> list = new ArrayList<ADInfo>();
									for(int i = 0; i < bodyArray.length(); i++){
										JSONObject bodyJSON = bodyArray.getJSONObject(i);
										ADInfo adInfo = gson.fromJson(bodyJSON.toString(), ADInfo.class);
										list.add(adInfo);
									}
									if(list != null && list.size()>0){
										ADInfo adInfo = list.get(0);
										// The stored version is read and then overwritten with the
										// current version before the comparison, so a newer
										// version opens the advert once.
										int localVersion = SharedPreferencesUtil.getInstance(getActivity()).getInt("", SharedPreferencesUtil.ACTIVITY_VERSION);
										int currentVersion = Integer.parseInt(adInfo.getVersion());
										SharedPreferencesUtil.getInstance(getActivity()).putInt(SharedPreferencesUtil.ACTIVITY_VERSION, currentVersion);
										
										// A newer version always opens the advert; otherwise it
										// opens only if it is not marked read and begin <= now <
										// end. For example, with begin 10:00 and end 12:00 it
										// opens at 11:00 but not at 12:00.
										if(currentVersion > localVersion){
											startCommonWebViewActivity(adInfo);
										}else{
											boolean read = SharedPreferencesUtil.getInstance(getActivity()).getBoolean(SharedPreferencesUtil.ACTIVITY_READ);
											if(!read){
												//先判断时间
												long beginTime = TimeTool.strToDate(adInfo.getBeginTime()).getTime();
												long endTime = TimeTool.strToDate(adInfo.getEndTime()).getTime();
												long currentTime = System.currentTimeMillis();
												if(beginTime <= currentTime
														&& currentTime < endTime){
													startCommonWebViewActivity(adInfo);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startCommonWebViewActivity(ADInfo adInfo) {
		// The read flag is cleared before launching and set to true after startActivity returns.
		SharedPreferencesUtil.getInstance(getActivity()).putBoolean(SharedPreferencesUtil.ACTIVITY_READ, false);
		Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
		StringBuilder sb = new StringBuilder();
		sb.append("type=pridoc")
		.append("&deviceType=android")
		.append("&sid=" + getUserInfo().sid)
		.append("&userID=" + getUserID())
		.append("&contextPath_server=" + RequestURL.getH5ServerURL())
		.append("&contextPath_interface=" + RequestURL.getInterfaceServerURL());
		//					url=服务返回的地址+参数
		String url = RequestURL.getH5ServerURL() + adInfo.getUrl();
		// The parameters are joined with "&" when the advert URL already has a query, and with "?"
		// otherwise.
		if(url.contains("?")){
			url += "&" + sb.toString();
		}else{
			url += "?" + sb.toString();
		}
		intent.putExtra("url", url);
		startActivity(intent);
		SharedPreferencesUtil.getInstance(getActivity()).putBoolean(SharedPreferencesUtil.ACTIVITY_READ, true);
	}

	/**
	 * 设置用户标签
	 */
	public void setUserTag(List<MemberTagInfo> memberTagInfos){
		// The set holds the user ID plus each tagCode, so duplicate codes collapse into one tag.
		Set<String> tags=new HashSet<String>();
		tags.add(String.valueOf(getUserID()));
		for (int i = 0; i < memberTagInfos.size(); i++) {
			tags.add(memberTagInfos.get(i).tagCode);
		}
		MyRemindSet.setJPushAliasAndTags(getActivity(), getUserID(), tags);
	}
	/**
	 * 判断是否是刚注册成功
	 */
	private void judgeIsNew() {
		UserInfo mUserInfo = getUserInfo();
		boolean isNewRegister = false;
		// The flag key is IS_NEW_REGISTER followed by the mobile number, so it is kept per phone
		// number.
		if(mUserInfo!=null&&!TextUtils.isEmpty(getUserInfo().getMobile())){
			isNewRegister = SharedPreferencesUtil.getInstance(getActivity()).getBoolean(
					SharedPreferencesUtil.IS_NEW_REGISTER + mUserInfo.getMobile()
					);	
		}
		if(isNewRegister){
			showExitDialog("您已注册成功！", getString(R.string.register_success_content), "立即查看","取消",getActivity());
			// Reset to false so that the dialog appears only once per registration.
			SharedPreferencesUtil.getInstance(getActivity()).putBoolean(SharedPreferencesUtil.IS_NEW_REGISTER +
					mUserInfo.getMobile(), false);
		}
	}
	
	@Override
	public void onExitDialogOKClick() {
		// The OK button of the registration dialog opens the coupons screen.
		Intent intent =new Intent(getActivity(), MineCouponsActivity.class);
		startActivity(intent);
		super.onExitDialogOKClick();
	}

	@Override
	public void updateLocation(Location location) {
		if(location!=null){
			Log.i(TAG, "时间：" + location.getTime()); 
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
			// The coordinates are stored for initUrl, but they affect the URL only if it has not
			// been built yet.
			latitudeStr = String.valueOf(location.getLatitude());
			longitudeStr =String.valueOf(location.getLongitude());	
			String raidus = "";
			// Sends the coordinates and an empty radius to the page's getNearByHos, then stops
			// location after this single fix.
			mWebView.loadUrl("javascript:getNearByHos('"+latitudeStr+"','" +longitudeStr+"','" 
					+ raidus+"')");
			gpsUtil.stopLocation();
		}else{
			Log.i(TAG, "location为空");
		}
		
	}
	@Override
	public void openGPS() {
		Intent intent =new Intent();
		// Opens the system location settings; the result returns to onActivityResult under
		// REQUEST_CODE_OPEN_GPS.
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 页面未加载完成时尚未创建定位工具
		if (gpsUtil != null) {
			gpsUtil.stopLocation();
		}
	}
}
