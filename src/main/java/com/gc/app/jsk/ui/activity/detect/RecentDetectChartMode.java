/*
 * Shows a detection type's recent readings as line charts inside a ViewPager, one pager page per
 * page of server data. initData takes the detection type from the host activity's intent and calls
 * detectionChart, which sends a request whose reply comes back to handleMessage. On success,
 * parseJson fills the shared fields chartViewTitle, chartNames, yList and xValues, and
 * initViewPager builds a new page from them through initItemView. A placeholder page is kept at
 * index 0, so swiping onto it raises pageNum and repeats the request. An EmptyContentView takes
 * the pager's place while loading, when offline or after a failed reply, and its callbacks retry.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.ViewPagerAdapter;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.chart.RecentDetectChartView;
import com.gc.app.jsk.util.LocalSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近的检测信息的记录 -- 图表模式
 */
public class RecentDetectChartMode extends BaseFragment implements EmptyContentView.EmptyViewClickListener{
	/**
	 * Sent as pageLimit on every request and never changed.
	 */
	private final int pageLimit = 10;    //每页10条数据
	/**
	 * Starts at 1 and only grows, by one each time the placeholder page at index 0 is selected;
	 * nothing here resets it.
	 */
	private int pageNum = 1;    //页码
	/**
	 * Pager pages: index 0 is a blank placeholder, the newest chart page sits at index 1, and
	 * older pages follow it.
	 */
	private List<View> mViews = new ArrayList<View>();
	/**
	 * One array of y values per series, in reply order; for BP, initItemView reads indexes 0 and 1
	 * as systolic and diastolic and index 2 as pulse.
	 */
	private List<double[]> yList = new ArrayList<double[]>();
	/**
	 * Filled from the series names by parseJson, then overwritten with fixed names for BP in
	 * initItemView, so after a BP page is built it holds the pulse legend.
	 */
	private String[] chartNames;     //图例的名称
	/**
	 * Month/day labels from xAxis; null until a reply carries xAxis, and it keeps its old value
	 * when a later reply has none.
	 */
	private String[] xValues = null;
	private String chartViewTitle;
	private String detectionType = "";
	private ViewPager viewpager;
	private ViewPagerAdapter adapter;
	private EmptyContentView emptyContentView;


	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragement_recentdetect_chart, container, false);
		 initView(view);
		 return view;
	}

	private void initView(View view) {
		viewpager = (ViewPager) view.findViewById(R.id.rencentdetect_chart);
		emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
		
	}

	@Override
	protected void initData() {
		//获取最近记录界面传过来的检测类型
		DetectionInfo detectionInfo = (DetectionInfo) getActivity().getIntent().getSerializableExtra("DetectionInfo");
		// The host activity must put a DetectionInfo extra under this key; without it
		// detectionInfo is null and this line throws.
		detectionType = detectionInfo.detectionType;
		//获取检测记录图表
		detectionChart();
	}

	@Override
	protected void registerListener() {
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		emptyContentView.setOnEmptyClickListener(this);
	}
	
	/**
	 * responding of click
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 检测记录图表
	 */
	public void detectionChart(){
		// When offline it shows empty-view state 4 and sends nothing; the empty view's refresh
		// callbacks below are the way back.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			dismissProgressDialog();
			showEmptyView(4);
			return;
		}
		// State 1 is the loading state and stays up until handleMessage replaces it; when there is
		// no user, no request is sent and it is never replaced.
		showEmptyView(1);  //设置开始加载
		
		UserInfo userInfo = getUserInfo();
		if(userInfo != null){
            RequestMessage reqMsg = new RequestMessage("detectionChart");
            reqMsg.put("userID", userInfo.UserID);
            reqMsg.put("pageLimit", pageLimit);
            reqMsg.put("pageNum",pageNum);
            reqMsg.put("msgType", "detectionChart");
            reqMsg.put("subMsgType", "times");  //请求时间图表
            reqMsg.put("PID",LocalSetting.getInstance().getPID());
            reqMsg.put("detectionType",detectionType);  //设备类型
            //设置图表要求的字段
            String chartFields = "";
            // Names the fields the server should chart: BP asks for three series and each other
            // listed type for one, while an unlisted type sends an empty string.
            if("BP".equals(detectionType)){
            	chartFields = "SBP|DBP|Pulse";
            }else if("BG".equals(detectionType)){
            	chartFields = "BG0";
            }else if("BF".equals(detectionType)){
            	chartFields = "GT";
            }else if("HW".equals(detectionType)){
            	chartFields = "BMI";
            }else if("BA".equals(detectionType)){
            	chartFields = "BODYFATRATE";
            }else if("ECG".equals(detectionType)){
            	chartFields = "HeartRate";
            }
            reqMsg.put("chartFields",chartFields);
           
            // The reply arrives in handleMessage with what set to 1.
            request(handler, reqMsg, 1);   
        }
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// arg1 of 1 marks success, and the order matters: initViewPager reads the fields that
			// parseJson has just filled.
			if(msg.arg1 == 1){
				showEmptyView(-1);  //设置不为空
				Log.i(TAG, msg.obj.toString());
				parseJson(msg.obj.toString());
				initViewPager();
				dismissProgressDialog();
			}else{
				// Any other arg1 is shown as empty-view state 3 and leaves the pager hidden.
				showEmptyView(3);  //服务器出现异常
			}
			break;

		default:
			break;
		}
		// Every message is also passed on to BaseFragment, including what codes not handled here.
		return super.handleMessage(msg);
	}
	
	/**
	 * 设置加载等待动画
	 * @param type
	 */
	private void showEmptyView(int type) {
		// -1 is the only value that shows the pager; every other value goes to switchContent, and
		// this class uses 1 for loading, 3 for a server error and 4 for no network.
		if(type == -1){
			viewpager.setVisibility(View.VISIBLE);
			emptyContentView.setVisibility(View.GONE);
		}else{
			viewpager.setVisibility(View.GONE);
			emptyContentView.setVisibility(View.VISIBLE);
			emptyContentView.switchContent(type);
		}
	}
	

	/**
	 * from EmptyViewClickListener
	 * 接口实现刷新
	 */
	@Override
	public void refreshData() {
		//请求页面的最新数据
		detectionChart();
	}

	/**
	 * from EmptyViewClickListener
	 * 接口实现无网络
	 */
	@Override
	public void refreshNet() {
		NetWorkUtil.setNet(getActivity());
	}
	
	/**
	 * viewPager监听器
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// Index 0 is the placeholder, so reaching it loads the next page number; the reply
			// rebuilds the pager and jumps back to index 1, where the new page is placed.
			if (position == 0) {
				pageNum += 1;
				detectionChart();
               
            }else if (position == mViews.size()) {    //when last page
        		  
            }else {
              viewpager.setCurrentItem(position);
            }
		}
	}
	
	/**
	 * 填充ViewPager
	 */
	private void initViewPager(){
		LayoutInflater layoutinflater = LayoutInflater.from(getActivity());
		//第一次填充的数据 前后都加一页的数据，使轮播成为可能
		if(mViews == null || mViews.size() == 0){
			// On the first build a blank placeholder is created, and it stays at index 0 from then
			// on.
			mViews = new ArrayList<View>();
			View v = layoutinflater.inflate(R.layout.item_record_viewpager, null);   //新建第一页的view
			mViews.add(v);
		}
		// Only the linearchart part of the item layout is made visible and filled, from the fields
		// parseJson has just set.
		View v = layoutinflater.inflate(R.layout.item_record_viewpager, null, true);
        LinearLayout linearChart = (LinearLayout) v.findViewById(R.id.linearchart);
        linearChart.setVisibility(View.VISIBLE);
        initItemView(linearChart);
        //增加一页
        Collections.reverse(mViews);
        // Reversing, putting the new page in the last slot, re-adding the old last view and
        // reversing back inserts the page at index 1: [P] becomes [P, V1], and [P, V1] becomes [P,
        // V2, V1], so older pages shift right.
        View tempV = mViews.get(mViews.size() -1);
        mViews.set(mViews.size()-1, v);
        mViews.add(tempV);
        Collections.reverse(mViews);
         
		// A fresh adapter is set on every build, and the pager then opens on the newest page at
		// index 1.
		adapter = new ViewPagerAdapter(mViews, getActivity());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(1);  //跳到设定的当前页，从零开始
	}
	
	/**
	 * 解析数据
	 * @param str
	 */
	private void parseJson(String str){
		try {
			// Each level is optional: a reply without data, ChartOption or a given key leaves the
			// matching field as it was.
			JSONObject rootJson = new JSONObject(str);
			if(rootJson.has("data")){
				JSONObject dataJSON = rootJson.optJSONObject("data");
				if(dataJSON.has("ChartOption")){
					JSONObject optionJSON = dataJSON.optJSONObject("ChartOption");
					if(optionJSON.has("title")){
						chartViewTitle = optionJSON.optString("title");
					}
					if(optionJSON.has("series")){
						JSONArray array = optionJSON.optJSONArray("series");
						// A missing or empty series array clears yList and chartNames, and xAxis
						// is then not read.
						if(array == null || array.length() == 0){
							yList.clear();
							chartNames = new String[0];
							return;
						}
						chartNames = new String[array.length()];
						//只保留本次请求的数据
						yList.clear();
						for(int i =0; i<array.length(); i++){
							JSONObject singleJson = array.optJSONObject(i);
							chartNames[i] = singleJson.optString("name");
							JSONArray yArray = singleJson.optJSONArray("data");
							double[] yValues = new double[yArray.length()];
							for(int j = 0; j < yArray.length(); j++){
								// optDouble gives NaN for a missing or non-numeric entry, and NaN
								// is kept as it is.
								yValues[j] = yArray.optDouble(j);
								//-1000 表示无数据，按0显示
								if(yValues[j] == -1000.0){
									yValues[j] = 0;
								}
							}
							yList.add(yValues);   //存储y值数组的数组
						}
					}
					if(optionJSON.has("xAxis")){
						JSONArray array = optionJSON.optJSONArray("xAxis");
						xValues = new String[array.length()];
						for(int i = 0; i < array.length(); i++){
							xValues[i] = array.optString(i);
							String mmdd = xValues[i];
							// A non-empty label has its dashes turned into slashes and its first
							// five characters dropped, so a yyyy-MM-dd label becomes MM/dd; such
							// labels need at least five characters or substring throws, and only
							// JSONException is caught here.
							if(mmdd.length() > 0){
								mmdd = mmdd.replace("-", "/");
								mmdd = mmdd.substring(5);
							}
							xValues[i] = mmdd;
						}
					}
				}
			}
			
		} catch (JSONException e) {
			// A JSONException stops parsing where it happens; fields already set keep their new
			// values and the rest keep their old ones.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化ltemView布局或者相应视图内容
	 * @param linearLayout
	 */
	private void initItemView(LinearLayout linearLayout){
		  // BP draws two charts, blood pressure and pulse; every other type draws one.
		  int chartViewNum = 1 ;
		  if("BP".equals(detectionType)){
			  chartViewNum = 2;
		  }
		  
		  
		  String [] BPViewTitles = {"血压记录","脉搏记录"};
		  String [] BPViewUnits = {"mmHg","次"};
		  for(int i =0; i < chartViewNum; i++){
			  //设置图表标题
			  TextView titleTV = new TextView(getActivity());
			  titleTV.setPadding(30, 20, 0, 10);
			  titleTV.setId(100+i);
			  titleTV.setGravity(Gravity.LEFT);
			  titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.textsize_14sp));
			  titleTV.setTextColor(Color.DKGRAY);
			  linearLayout.addView(titleTV);
			  if("BP".equals(detectionType)){
				  titleTV.setText(BPViewTitles[i]);
			  }else{
				  // Non-BP charts use the title from the reply, which stays null if no reply has
				  // had one.
				  titleTV.setText(chartViewTitle);
			  }
			  
			  //监测值的单位
			  TextView unitTV = new TextView(getActivity());
			  unitTV.setPadding(40, 20, 0, 0);
			  unitTV.setId(200+i);
			  unitTV.setGravity(Gravity.START);
			  unitTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.textsize_12sp));
			  unitTV.setTextColor(Color.LTGRAY);
			  linearLayout.addView(unitTV);
			  // Only the six listed types get a unit; any other type leaves this view without
			  // text.
			  if("BP".equals(detectionType)){
			     unitTV.setText(BPViewUnits[i]);  //血压中设置单位
			  }else if ("BG".equals(detectionType)) {
				  unitTV.setText("mmol/L");
			  }else if("BF".equals(detectionType)){
				  unitTV.setText("mg/ml");
			  }else if("HW".equals(detectionType)){
				  unitTV.setText("");
			  }else if("BA".equals(detectionType)){
				  unitTV.setText("%");
			  }
			  else if("ECG".equals(detectionType)){
				  unitTV.setText("次/秒");
			  }
			  
			  
			  //   图标表
			  List<double[]> yValues = new ArrayList<double[]>();  //图表的Y轴数据源
			  if("BP".equals(detectionType)){    //血压图表
				  if(i == 0){  //收缩压和舒张压
					  // BP overrides the server series names and splits yList by index. A chart
					  // whose series are missing from the response is left empty.
					  chartNames = new String[]{"收缩压","舒张压"};
					  if(yList.size() > 1){
						  yValues.add(yList.get(0));
						  yValues.add(yList.get(1));
					  }
				  }else{   //脉搏图表
					  chartNames = new String[]{"脉搏"};
					  if(yList.size() > 2){
						  yValues.add(yList.get(2));
					  }
				  }
			  }else{     //其他检测项目的图表，应该只有一条折线
				  // Non-BP charts take the yList object itself, so every series in it is drawn.
				  yValues = yList;
			  }
			  RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			  relativeLayout.setId(i+300);
			  // The chart area is 600 pixels high, with no scaling for screen density.
			  LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 600);  //设置图表高度
			  relativeLayout.setLayoutParams(lp);
			  // The chart is drawn only when there are labels and at least one series; otherwise
			  // the area stays blank, but the title, unit and legend are still added.
			  if(xValues != null && xValues.length > 0 && yValues != null && yValues.size() > 0){
				  //添加图表数据
                  View view = new RecentDetectChartView(xValues, yValues, chartNames, getScreenWidth()).execute(getActivity());
                  RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                  relativeLayout.addView(view, params1);  
                  if("BP".equals(detectionType) && i == 1){
                	  //第二个血压图表   脉搏图表  调用方法设置正常范围
                	  TextView textview = new TextView(getActivity());
                      textview.setTextColor(Color.LTGRAY);
                      textview.setText("正常范围");
                      RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                      p1.addRule(RelativeLayout.CENTER_IN_PARENT);
                      relativeLayout.addView(textview, p1);
				  }
			  }
			  linearLayout.addView(relativeLayout);
			  
			  //底部图例布局
			  LinearLayout titleLayout = new LinearLayout(getActivity());
			  titleLayout.setId(i+400);
			  titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			  titleLayout.setPadding(60, 0, 0, 40);
			  titleLayout.setGravity(Gravity.CENTER_VERTICAL);
			  // A non-BP legend has one colour, so chartNames must then hold no more than one
			  // name, or colors[j] reads past the end.
			  int[] colors = new int[]{getActivity().getResources().getColor(R.color.recent_detectview_blue)};
			  // The BP names and colours are set again here because chartNames is a shared field;
			  // they match the two charts drawn above.
			  if("BP".equals(detectionType)){    //血压图表
					  if(i == 0){  //收缩压和舒张压
						  chartNames = new String[]{"收缩压","舒张压"};
						  colors = new int[]{getActivity().getResources().getColor(R.color.recent_detectview_blue),getActivity().getResources().getColor(R.color.recent_detectview_orange)};
					  }else{  //脉搏图表
						  chartNames = new String[]{"脉搏"};
						  colors = new int[]{getActivity().getResources().getColor(R.color.recent_detectview_blue)};
					  }
			  }
			  // Each legend name gets one colour swatch and one label; an empty chartNames gives
			  // an empty legend row.
			  for(int j=0; chartNames != null && j < chartNames.length; j++){
				  TextView colorTV = new TextView(getActivity());
				  colorTV.setId(j+400);
				  colorTV.setLayoutParams(new LayoutParams(30, 30));
				  colorTV.setBackgroundColor(colors[j]);
				  titleLayout.addView(colorTV);
				  
				  TextView titleText = new TextView(getActivity());
				  titleText.setId(j+500);
				  titleText.setLayoutParams(new LayoutParams(200, LayoutParams.WRAP_CONTENT));
				  titleText.setPadding(8, 0, 0, 0);
				  titleText.setText(chartNames[j]);  //设置标题
				  titleText.setTextColor(Color.DKGRAY);
				  titleLayout.addView(titleText);
			  }
			  linearLayout.addView(titleLayout);
			  
			  
			  //布局之间存在间隔
			  if(chartViewNum == 2 && i==0){
				  // The one-pixel grey divider is added only between the two BP charts.
				  View view = new View(getActivity());
		          LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		          layoutParams.height = 1;
		          layoutParams.setMargins(0, 10, 0, 10);
		          view.setLayoutParams(layoutParams);
		          view.setBackgroundColor(Color.LTGRAY);
		          linearLayout.addView(view);
			  }
		  }
	}
	
	
	/**
	 * 得到屏幕的宽度
	 * @return
	 */
	public int getScreenWidth() {
		 // Returns the full width of the default display in pixels, with no padding taken off.
		 WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
