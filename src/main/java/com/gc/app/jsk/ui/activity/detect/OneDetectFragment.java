/*
 * Shows the latest result of one health measurement and lets the user expand each reference index
 * to see its grade and description. initData reads the "DetectionInfo" intent extra and calls
 * detectionSuggest, which sends a request whose reply arrives in handleMessage. handleMessage
 * fills the circle bar, the time and sun/moon icon, the index list and the suggestion text from
 * the first entry of that reply. Once the evaluation text view has a measured width, a global
 * layout listener splits the help text between two views. showEmptyView swaps between the scroll
 * content and the empty-state view, and the fragment casts its host to DayReportActivity for the
 * doctor list and manual input.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.HallDoctorListAdapter;
import com.gc.app.jsk.entity.DetectionIndex;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.DetectionInfo_v2;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RecommedDoctor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.consult.ConsultDoctorListActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.CBAlignTextView;
import com.gc.app.jsk.ui.view.DoctorScrollView;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.MyCircleBarView;
import com.gc.app.jsk.ui.view.MySeekBarView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.BaseTool;
import com.gc.app.jsk.util.LocalSetting;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 单项检测
 *
 */
public class OneDetectFragment extends BaseFragment implements AdapterView.OnItemClickListener, EmptyContentView.EmptyViewClickListener {
    /**
     * What code of the detection reply; handleMessage switches on it to pick the branch that fills
     * the page.
     */
    private static final int REQUEST_ONE_DETECT = 1111;
    /**
     * Set one above the detection code, so it is 1112, which keeps the two replies apart in
     * handleMessage.
     */
    private static final int MSG_WHAT_CONSULT_DOCOTOR_LIST=REQUEST_ONE_DETECT+1;
    private LinearLayout mLlItem, mLlItemSuggest;
    private TextView mTvDetectTime, mTvDetectType;
    private MyCircleBarView mCivDetect;
    private TextView mTvDetectItemsNormal, mTvDetectSuggest;
    private CBAlignTextView mTvDetectEval, mtvContentOther;
    private ListView mLvDetectItemNormal, mLvDoctor;
    private DetectionInfo_v2 mDetectionEntity;
    /**
     * Built by initAdapter over mListNormal, so refilling that list and notifying this adapter
     * updates the rows on screen.
     */
    private BaseAdapter<DetectionIndex> mNormalAdapter;

    /**
     * Holds the reference indexes of the current result; it is cleared and refilled on each
     * successful reply rather than replaced, because the adapter keeps a reference to it.
     */
    private List<DetectionIndex> mListNormal = new ArrayList<DetectionIndex>();
    private ImageView mIvSun, mIvInput;
    private EmptyContentView emptyContentView;
    private ScrollView contentLayout;

    private HallDoctorListAdapter mAdapter;
    private DetectionInfo detectionInfo;

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sent as DeptCatID by requestDoctorList together with the paging values below.
     */
    private String deptCatID = "DID_20150824-194836_";//科室编号
    private int currentPage = 1;//当前页
    private int pageCount = 10;//加载个数
    private List<RecommedDoctor> mList=new ArrayList<>();

    /**
     * Set by convert for each row just before distinguishKind reads them, so that method must only
     * run right after these two are assigned.
     */
    ImageView iv;
    TextView tv;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_one_detect, container, false);
        mIvSun = (ImageView) view.findViewById(R.id.detect_iv_sun);
        mTvDetectTime = (TextView) view.findViewById(R.id.detect_tv_time);
        mTvDetectType = (TextView) view.findViewById(R.id.detect_tv_type);
        mCivDetect = (MyCircleBarView) view.findViewById(R.id.my_circlebar);
        mTvDetectEval = (CBAlignTextView) view.findViewById(R.id.detect_tv_eval);
        mTvDetectItemsNormal = (TextView) view.findViewById(R.id.detect_tv_items_normal);
        mLvDetectItemNormal = (ListView) view.findViewById(R.id.detect_lv_item_normal);
        mTvDetectSuggest = (TextView) view.findViewById(R.id.detect_item_suggest);
        mLlItem = (LinearLayout) view.findViewById(R.id.detect_ll_item);
        mLlItemSuggest = (LinearLayout) view.findViewById(R.id.detect_ll_item_suggest);
        contentLayout = (ScrollView) view.findViewById(R.id.detect_contentlayout);


        //emptyview
        emptyContentView = (EmptyContentView) view.findViewById(R.id.emptyview);
        mLvDoctor = (ListView) view.findViewById(R.id.gv_doctor_list);
        mIvInput = (ImageView) view.findViewById(R.id.iv_detect_input);

        mtvContentOther = (CBAlignTextView) view.findViewById(R.id.one_detect_other_content);

        // The split in setCircleRightText needs the evaluation view's real size, which is only
        // known after layout, so the work is done from a layout callback instead of here.
        ViewTreeObserver vto = mTvDetectEval.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                // Both sizes are stored in dp so they can be divided by the text size, which
                // setCircleRightText also converts to dp.
                tvContentHeight = px2dip(getActivity(), mTvDetectEval.getMeasuredHeight());
                tvContentWidth = px2dip(getActivity(), mTvDetectEval.getMeasuredWidth());
                // Layout passes before the view has a width return early and leave isFinish set,
                // so the split waits for the first pass with a real size.
                if (tvContentWidth == 0) {
                    return;
                }
                // The callback fires on every layout pass; clearing isFinish makes the split run
                // only once and stops the text changes it makes from running it again.
                if (isFinish) {
                    setCircleRightText();
                    isFinish = false;
                }

            }
        });
        return view;
    }

    @Override
    protected void registerListener() {
        // Taps on the empty view lead to the refreshData and refreshNet overrides further down.
        emptyContentView.setOnEmptyClickListener(this);
        // Taps on the input icon go to onClick, which passes the current DetectionInfo to the host
        // activity.
        mIvInput.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra comes from the host activity's intent, so every fragment of that activity
        // reads the same detection type.
        detectionInfo = (DetectionInfo) getActivity().getIntent().getSerializableExtra("DetectionInfo");
        if (detectionInfo != null) {
            detectionSuggest(detectionInfo.getDetectionType());
        }
    }

    /**
     * 请求检测建议
     *
     * @param detectionType
     */
    public void detectionSuggest(String detectionType) {
        // With no network, any progress dialog is closed and empty-view code 4 is shown, and
        // nothing is sent.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            dismissProgressDialog();
            showEmptyView(4);
        } else {
            // Code 1 stays on screen until handleMessage replaces it with the content or another
            // code.
            showEmptyView(1);
            UserInfo userInfo = getUserInfo();
            // Without a logged-in user no request is sent, and the view stays on code 1.
            if (userInfo != null) {
                RequestMessage params = new RequestMessage("detectionSuggest");
                params.put("detectionType", detectionType);
                params.put("userID", userInfo.UserID);
                params.put("PID", LocalSetting.getInstance().getPID());
                params.setVersion(2);
                // The reply comes back to handleMessage with what set to REQUEST_ONE_DETECT.
                request(handler, params, REQUEST_ONE_DETECT);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case REQUEST_ONE_DETECT:
                // An arg1 of 1 takes the success path and parses msg.obj as a JSON list; any other
                // value shows empty-view code 3.
                if (msg.arg1 == 1) {
                    showEmptyView(-1);
                    List<DetectionInfo_v2> list = (List<DetectionInfo_v2>) StringUtil.getJSONObjFromString(msg.obj.toString(),
                            new TypeToken<ArrayList<DetectionInfo_v2>>() {
                            }.getType());
                    if (list != null && list.size() > 0) {
                        // Only the first entry of the list is used; it is kept in a field because
                        // the later layout callback reads its help text.
                        mDetectionEntity = list.get(0);
                        // An entry with no detection type is shown as not measured and hides the
                        // index and suggestion sections; the early return leaves the content view
                        // visible, since showEmptyView(-1) has already run.
                        if (StringUtil.isEmpty(mDetectionEntity.getDetectionType())) {
                            mTvDetectType.setText("未检测");
                            mCivDetect.setTopText("未检测");
                            mCivDetect.setNameText(mDetectionEntity.getDetectionName());
                            String unit = mDetectionEntity.getDetectionUnit();
                            // A null or empty unit gives an empty string; any other unit is
                            // wrapped, so "mmHg" becomes "(mmHg)".
                            mCivDetect.setUnit(!"".equals(unit) && unit != null ? "(" + unit + ")" : "");
                            mTvDetectEval.setText(getResources().getString(R.string.txt_detect_no_content2));

                            mLlItem.setVisibility(View.GONE);
                            mLlItemSuggest.setVisibility(View.GONE);

                            return false;
                        }


                        if (mDetectionEntity.getRef_DetectionIndex() != null && mDetectionEntity.getRef_DetectionIndex().size() > 0) {
                            mListNormal.clear();
                            mListNormal.addAll(mDetectionEntity.getRef_DetectionIndex());
                            // The header counts the indexes, so three entries read "共3项检测指标".
                            mTvDetectItemsNormal.setText("共" + mListNormal.size() + "项检测指标");
                            initAdapter();

                        }

                        try {
                            if (!StringUtil.isEmpty(mDetectionEntity.getDetectionTime())) {
                                // The full pattern parses the server time, and the second one
                                // formats only the hour and minute for display.
                                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                Date mDate = sDateFormat.parse(mDetectionEntity.getDetectionTime());
                                mIvSun.setVisibility(View.VISIBLE);
                                // Hours 6 through 17 get the sun image and every other hour gets
                                // the moon, so a reading at 18:00 shows the moon.
                                if (mDate.getHours() >= 6 && mDate.getHours() < 18) {
                                    mIvSun.setImageResource(R.drawable.detect_sun);
                                } else {
                                    mIvSun.setImageResource(R.drawable.detect_moon);
                                }
                                mTvDetectTime.setText(sdf.format(mDate));
                            } else {
                                mIvSun.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTvDetectType.setText(mDetectionEntity.getDetectionName());


                        boolean isNoData = true;
                        String unit = "";
                        String topText = "未检测";
                        String txt = "";
                        float value = 0;
                        float pre = 0;
                        int progress = 0;
                        try {
                            // Appending "" turns whatever the getter returns into text before
                            // parsing. If this parse throws, the lines after it in the block do
                            // not run, so pre, progress and unit keep their defaults.
                            value = Float.parseFloat(mDetectionEntity.getDetectionValue() + "");
                            pre = Float.parseFloat(mDetectionEntity.getPreDetectionValue() + "");
                            progress = mDetectionEntity.getProgress();
                            unit = mDetectionEntity.getDetectionUnit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (!StringUtil.isEmpty(value)) {
                            try {
                                // When the value's text contains "-1000", isNoData stays true and
                                // the circle keeps "未检测" as its top text with an empty bottom
                                // text.
                                if (String.valueOf(value).indexOf("-1000") == -1) {
                                    isNoData = false;
                                    topText = String.valueOf(value);
                                    if ("BP".equals(mDetectionEntity.getDetectionType()) || "ECG".equals(mDetectionEntity.getDetectionType())) {
                                        // For these two types the decimal part is cut off, so
                                        // 120.0 is shown as "120".
                                        topText = topText.substring(0, topText.indexOf('.'));
                                    }
                                    // The change arrow is only built when the previous value's
                                    // text also lacks "-1000"; equal values leave txt empty.
                                    if (String.valueOf(pre).indexOf("-1000") == -1) {
                                        if (value - pre > 0)
                                            txt = "↑" + BaseTool.getDoubleByString(String.valueOf(value - pre));
                                        else if (value - pre < 0)
                                            txt = "↓" + BaseTool.getDoubleByString(String.valueOf(pre - value));

                                        // For BP and ECG the change is also cut to a whole number:
                                        // "↑4.5" would become "↑4", and text without a dot loses
                                        // its last character.
                                        if (("BP".equals(mDetectionEntity.getDetectionType()) || "ECG".equals(mDetectionEntity.getDetectionType())) && !"".equals(txt)) {
                                            if (txt.indexOf('.') == -1) {
                                                txt = txt.substring(0, txt.length() - 1);
                                            } else {
                                                txt = txt.substring(0, txt.indexOf("."));
                                            }
                                        }
                                    }
                                }
                                // These calls all run even when isNoData is true, so a reading
                                // without data still shows its name, unit and colours.
                                mCivDetect.setNoData(isNoData);
                                mCivDetect.setTopText(topText);
                                mCivDetect.setBottomText(txt);
                                mCivDetect.setProgress(progress);
                                mCivDetect.setArcPaintColor(getResources().getColor(R.color.bg_green_01));
                                mCivDetect.setArcBGPaintColor(getResources().getColor(R.color.bg_grey_01));

                                String unit1 = "";
                                if (!TextUtils.isEmpty(unit)) {
                                    // The unit gets a leading space here, unlike the not-measured
                                    // branch, so "mmHg" becomes " (mmHg)".
                                    unit1 = " (" + unit + ")";
                                }
                                mCivDetect.setUnit(unit1);
                                mCivDetect.setNameText(mDetectionEntity.getDetectionName());
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                        }

                        mTvDetectSuggest.setText(mDetectionEntity.getKnowledgeSug());

                        if ("ECG".equals(detectionInfo.getDetectionType())) {
                        }

                    } else {
                        // An empty reply list falls back to the name and unit from the intent's
                        // DetectionInfo and then shows empty-view code 2.
                        mTvDetectType.setText(detectionInfo.getDetectionName()+"测量");
                        mCivDetect.setTopText("未检测");
                        mCivDetect.setNameText(detectionInfo.getDetectionName());
                        mCivDetect.setUnit("(" + detectionInfo.getDetectionUnit() + ")");
                        mTvDetectEval.setText(getResources().getString(R.string.txt_detect_no_content2));

                        mLlItem.setVisibility(View.GONE);
                        mLlItemSuggest.setVisibility(View.GONE);
                        showEmptyView(2);
                    }


                } else {
                    showEmptyView(3);
                }
                return false;
            case MSG_WHAT_CONSULT_DOCOTOR_LIST:
                if(msg.arg1==1){
                    // arg1 of 1 again marks a successful reply, which is parsed into doctors and
                    // wrapped in one group titled "全科".
                    List<DoctorInfo> list = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(),
                            new TypeToken<ArrayList<DoctorInfo>>() {
                            }.getType());

                    RecommedDoctor doctorInfo = new RecommedDoctor();
                    doctorInfo.setRecommendTitle("全科");
                    doctorInfo.setDoctors(list);
                    // When mList is empty, break leaves the switch, so the message goes to
                    // super.handleMessage instead of returning false.
                    if (mList.size() <= 0) break;
                    mList.clear();
                    mList.add(doctorInfo);

                    // initDoctorList then replaces mList with the list held by the host activity.
                    initDoctorList();

                }
                return false;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private int tvContentHeight, tvContentWidth;
    private boolean isFinish = true;

    /**
     * 按控件尺寸拆分评估文字，放不下的部分显示在下方
     */
    private void setCircleRightText() {
        // Reads the result stored by handleMessage, so it relies on that reply having been handled
        // before the first sized layout.
        String content = mDetectionEntity.getHelpMind();

        int textCount = px2dip(getActivity(), mTvDetectEval.getTextSize());//文字大小
        // One character is taken off each dimension. For a 300 dp by 100 dp view and 15 dp text
        // this gives 300/15-1 = 19 per line and (100-5)/15-1 = 5 lines, so 95 characters in all.
        int withCount = tvContentWidth / textCount - 1; //宽字数
        int heigthCount = (tvContentHeight - 5) / textCount - 1;//高字数
        int AllCount = withCount * heigthCount;//总个数
        if (AllCount > 0) mTvDetectEval.setMaxEms(AllCount);
        if (content != null) {
            int length = content.length();
            mTvDetectEval.getText().length();
            // With 95 fitting characters, a 120-character text puts the first 95 in the evaluation
            // view and the last 25 in the view below; shorter text stays whole and the lower view
            // is hidden.
            if (AllCount > 0 && length >= AllCount) {
                String text1 = content.substring(0, AllCount);
                String text2 = content.substring(AllCount, length);
                mTvDetectEval.setText(text1);
                mtvContentOther.setText(text2);
            } else {
                mTvDetectEval.setText(content);
                mtvContentOther.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        // Divides by the screen density and adds 0.5 so the cast rounds to the nearest whole
        // number: 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 请求医生列表
     */
    private void requestDoctorList() {
        RequestMessage reqMsg = new RequestMessage("doctorList");
        reqMsg.put("DeptCatID", deptCatID);
        reqMsg.put("pageCount", pageCount);//加载个数
        reqMsg.put("currentPage", currentPage);//当前页
        reqMsg.setVersion(2);
        // The reply reaches handleMessage under MSG_WHAT_CONSULT_DOCOTOR_LIST.
        request(handler, reqMsg, MSG_WHAT_CONSULT_DOCOTOR_LIST);

    }

    /**
     * 列表数据
     */
    private void initDoctorList() {
        mLlItemSuggest.setVisibility(View.GONE);

        // The list comes from the host, so the host must be DayReportActivity or this cast throws;
        // a null or empty list leaves the doctor list view unchanged.
        mList=((DayReportActivity)getActivity()).getList();
        if (mList != null && mList.size() > 0) {
            if (mLvDoctor.getVisibility() == View.GONE) {
                mLvDoctor.setVisibility(View.VISIBLE);
            }
            mAdapter = new HallDoctorListAdapter(getActivity(), mList,"更多",true);
            mAdapter.setOnViewClickListener(new DoctorScrollView.OnViewClickListener() {

                @Override
                public void onItemClick(DoctorInfo doctorInfo) {

                }

                @Override
                public void onMore(RecommedDoctor recommedDoctor) {
                   // "More" opens the consult doctor list with no extras.
                   Intent intent = new Intent(getActivity(), ConsultDoctorListActivity.class);
                    startActivity(intent);
                }
            });
            mLvDoctor.setAdapter(mAdapter);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_detect_input://输入设备
                if (detectionInfo != null) {
                    ((DayReportActivity) getActivity()).detect_input(detectionInfo);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void initAdapter() {
        mNormalAdapter = new BaseAdapter<DetectionIndex>(getActivity(), mListNormal, R.layout.item_detect_item_result) {

            @Override
            public void convert(ViewHolder holder, final DetectionIndex item) {

                // The row views are recycled, so each call sets every field again, including the
                // grade icon and text through distinguishKind.
                holder.setText(R.id.detect_tv_item, item.getIndexName());
                iv = (ImageView) holder.getView(R.id.detect_iv_grade);
                tv = (TextView) holder.getView(R.id.detect_tv_grade);

                String unit = item.getIndexUnit();
                String unit_value = item.getIndexValue();
                if (unit != null) {
                    // Value and unit are joined with no space, so "5.6" and "mmol/L" show as
                    // "5.6mmol/L"; a null unit leaves the value alone.
                    unit_value = unit_value + item.getIndexUnit();
                }

                holder.setText(R.id.detect_tv_item_value, unit_value);
                MySeekBarView my_seekbar = (MySeekBarView) holder.getView(R.id.my_seekbar);
                final ImageView iv1 = (ImageView) holder.getView(R.id.detect_iv_grade);
                // Must run after iv and tv above are set for this row, since distinguishKind
                // writes to those fields.
                distinguishKind(item.getIndexCode(), item.getNormal());
                final LinearLayout ll = (LinearLayout) holder.getView(R.id.detect_ll_grade);

                final ImageView ivCircle = (ImageView) holder.getView(R.id.detect_iv_circle);
                ivCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        RotateAnimation animation;
                        // An expanded row turns its arrow from 180 back to 0 degrees and a
                        // collapsed one from 0 to 180; setFillAfter keeps the final angle after
                        // the 100 ms run.
                        if (item.isExpend()) {
                            animation = new RotateAnimation(180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        } else {
                            animation = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        }

                        animation.setFillAfter(true);
                        animation.setDuration(100);
                        ivCircle.startAnimation(animation);

                        item.setExpend(item.isExpend() ? false : true);
                        // The expanded flag lives on the item, so redrawing the list re-runs
                        // convert, which shows or hides this row's details from that flag.
                        mNormalAdapter.notifyDataSetChanged();


                    }
                });
                // The seek bar starts hidden and is only shown when the row is expanded, its grade
                // is non-zero and it has chart data.
                my_seekbar.setVisibility(View.GONE);
                if (item.isExpend()) {
                    if (item.getIndexGrade() != 0) {
                        List<?> things = item.getIndexChart();
                        if (things != null && things.size() > 0) {
                            my_seekbar.setValue("");
                            my_seekbar.setUnit("");
                            // The colour is read from the "ChartColors" key of the first chart
                            // entry only.
                            String color = (String) ((Map) things.get(0)).get("ChartColors");
                            my_seekbar.setColor(color);
                            try {
                                // If either number fails to parse, the bar keeps its earlier count
                                // and progress, and it is still redrawn and shown.
                                int grade_cout = Integer.parseInt(item.getIndexGradeCount());
                                int grade_prog = Integer.parseInt(item.getGradeProg());
                                my_seekbar.setGradeCount(grade_cout);
                                my_seekbar.setProgress(grade_prog);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            my_seekbar.reDraw();
                            my_seekbar.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.setVisibility(R.id.detect_ll_grade, View.VISIBLE);
                    holder.setText(R.id.detect_tv_item_introduce, String.valueOf(item.getIndexDesc()));
                } else {
                    holder.setVisibility(R.id.detect_ll_grade, View.GONE);
                }


            }
        };

        mLvDetectItemNormal.setAdapter(mNormalAdapter);
    }

    public void distinguishKind(String itemName, String isNormal) {
        // Row k of msg matches kinds[k], and column i matches msg0[i] and id[i]. For example,
        // "SBP" with "h_warn" gives k = 1 and i = 3, which is the detect_low image and "偏高".
        String kinds[] = {"BA_BODYFATRATE", "SBP", "GT", "BG0"};
        String msg0[] = {"l_error", "l_warn", "normal", "h_warn", "h_error"};
        int id[] = {R.drawable.detect_error, R.drawable.detect_low, R.drawable.detect_normal, R.drawable.detect_low, R.drawable.detect_error};
        String msg[][] = {{"低脂肪", "低脂肪", "正常", "肥胖", "过于肥胖"},
                {"低血压", "偏低", "正常", "偏高", "高血压"},
                {"正常", "临界", "异常", "偏高", "偏高"},
                {"低血糖", "偏低", "正常", "偏高", "高血糖"}};
        String msg1[] = {"偏瘦", "偏瘦", "正常", "超重", "肥胖"};
        // BMI uses its own label row msg1 with the same five status codes; an unknown code or
        // status leaves the icon and text as they were.
        if (!itemName.equals("BMI")) {
            for (int k = 0; k < kinds.length; k++) {
                if (itemName.equals(kinds[k])) {
                    for (int i = 0; i < msg0.length; i++) {
                        if (isNormal.equals(msg0[i])) {
                            iv.setImageResource(id[i]);
                            tv.setText(msg[k][i]);
                        }
                    }
                    // Stops after the first matching kind, since each code appears only once in
                    // kinds.
                    break;
                }
            }
        } else {
            if (isNormal.equals("l_error")) {
                iv.setImageResource(id[0]);
                tv.setText(msg1[0]);
            } else if (isNormal.equals("l_warn")) {
                iv.setImageResource(id[1]);
                tv.setText(msg1[1]);
            } else if (isNormal.equals("normal")) {
                iv.setImageResource(id[2]);
                tv.setText(msg1[2]);
            } else if (isNormal.equals("h_warn")) {
                iv.setImageResource(id[3]);
                tv.setText(msg1[3]);
            } else if (isNormal.equals("h_error")) {
                iv.setImageResource(id[4]);
                tv.setText(msg1[4]);
            }
        }
    }

    /**
     * 重新测量listview的高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built and measured with no size limits, and the heights are added up.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between rows, so there is one fewer than the row count: three 50 px
        // rows with a 2 px divider give 150 + 2×2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //切换布局显示
    private void showEmptyView(int msg) {
        // -1 shows the content. Every other code hides it and is passed to the empty view: 1 while
        // a request is pending, 2 for an empty reply, 3 for a failed reply and 4 for no network.
        if (msg == -1) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyContentView.setVisibility(View.GONE);

        } else {
            contentLayout.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.VISIBLE);
            emptyContentView.switchContent(msg);
        }
    }


    @Override
    public void refreshData() {
        // Repeats the request for the type from the intent, so detectionInfo must have been set by
        // initData.
        detectionSuggest(detectionInfo.getDetectionType());
    }

    @Override
    public void refreshNet() {
        // Handed to NetWorkUtil with the host activity when the empty view asks for network
        // settings.
        NetWorkUtil.setNet(getActivity());
    }

}
