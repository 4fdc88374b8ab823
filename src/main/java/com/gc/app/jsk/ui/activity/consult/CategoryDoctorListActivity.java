/*
 * Lists the doctors for one consultation category, chosen by the launching intent, in pages of 20
 * with pull-to-refresh, and opens a doctor's details on tap. initData maps the category extra to a
 * screen title, a service type and a department id, and requestDoctorList then sends them. Replies
 * come to handleMessage, which passes a success to dealRequestDoctorList to merge it into
 * doctorList and refresh the adapter. doctorList is shared by reference with the adapter. The
 * refresh indicator is stopped on both the success and failure paths through a one-second delayed
 * onRefreshComplete.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：CategoryDoctorListActivity
 */
public class CategoryDoctorListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    /**
     * Intent extra key whose value is one of the category constants below; an absent or unknown
     * value leaves consultType and deptcatId null.
     */
    public static final String INTENT_CATEGORY = "category";
    public static final String INTENT_REPORT = "report";
    public static final String INTENT_CHMEDICINE = "chinese_medicine";
    public static final String INTENT_NUTRITION = "nutrition";
    public static final String INTENT_PSYCHOLOGY = "psychology";
    public static final String INTENT_FUNCTION = "function";
    private static final int MSG_WHAT_DOCTOR_LIST = 11; // 医生列表
    private PullToRefreshListView mPullToRefreshListView;
    private BaseAdapter<DoctorInfo> mAdapter;
    /**
     * 1-based page sent as currentPage; a value of 1 makes the reply replace doctorList instead of
     * extending it.
     */
    private int mCurrentPage = 1;
    private int mPageCount = 20; // 默认pagecount=20
    private List<DoctorInfo> doctorList = new ArrayList<DoctorInfo>();
    /**
     * Only the first requestDoctorList call shows the progress dialog.
     */
    private boolean isFirstRequest = true;
    private String category;
    private String deptcatId; // 科室ID
    private String consultType;  // 服务类型(YZ33为报告解读, YZ31为中医咨询，YZ32为营养咨询)
    private TextView titleTV;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_category_doctor_list);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        titleTV = (TextView) findViewById(R.id.text_title);
        mPullToRefreshListView.setOnRefreshListener(this);
        PullToRefreshUtil.configure(mPullToRefreshListView, 4);
    }

    @Override
    protected void initData() {
        category = getIntent().getStringExtra(INTENT_CATEGORY);
        String title = "";
        // With an empty extra the title view keeps its layout text; a non-empty but unknown value
        // sets an empty title.
        if (!TextUtils.isEmpty(category)) {
            if (INTENT_REPORT.equals(category)) {
                title = "报告解读";
                consultType = "YZ33";
                deptcatId = "DID_20150827-165832_";
            } else if (INTENT_CHMEDICINE.equals(category)) {
                title = "中医咨询";
                consultType = "YZ31";
                deptcatId = "DID_20160531-193134_";
            } else if (INTENT_NUTRITION.equals(category)) {
                title = "营养咨询";
                consultType = "YZ32";
                deptcatId = "DID_20160112-101745_";
            } else if (INTENT_PSYCHOLOGY.equals(category)) {
                // The psychology and function categories send empty strings for both the
                // department and service-type filters.
                title = "心理咨询";
                consultType = "";
                deptcatId = "";
            } else if (INTENT_FUNCTION.equals(category)) {
                title = "功能医学咨询";
                consultType = "";
                deptcatId = "";
            }
            titleTV.setText(title);
        }
        requestDoctorList();
    }

    @Override
    protected void registerListener() {
        mPullToRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions here run one ahead of doctorList indexes, so position 1 reads index 0.
        DoctorInfo mDoctorInfo = doctorList.get(position - 1);
        if (mDoctorInfo != null) {
            UserInfo userInfo = getUserInfo();
            // Hands the tapped doctor, the current user and this category's service type to
            // ConsultDocInfoUtil for display.
            ConsultDocInfoUtil.displayDoctorInfo(this,userInfo,mDoctorInfo,consultType,4);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_DOCTOR_LIST:
                dismissProgressDialog();
                // On failure only the refresh indicator is stopped; the list keeps its current
                // rows.
                if (msg.arg1 == 1) {
                    dealRequestDoctorList(msg.obj.toString());
                } else {
                    onRefreshComplete();
                }
                break;
            default:
                break;
        }
        // Every message, the list reply included, is also passed on to the base class.
        return super.handleMessage(msg);
    }

    // 获取医生列表
    private void requestDoctorList() {
        if (isFirstRequest) {
            showProgressDialog("加载中");
        }
        RequestMessage reqMsg = new RequestMessage("doctorList");
        reqMsg.put("DeptCatID", deptcatId);
        reqMsg.put("pageCount", mPageCount);
        reqMsg.put("currentPage", mCurrentPage);
        // Asks for the newest doctors first, by creation date.
        reqMsg.put("sortKey", "CreateDate desc");
        reqMsg.put("ServCat", consultType);   // 服务类型(YZ33为报告解读, YZ31为中医咨询，YZ32为营养咨询)
        reqMsg.setVersion(2);
        request(handler, reqMsg, MSG_WHAT_DOCTOR_LIST);
        // Cleared after sending, so later pull refreshes never show the dialog.
        isFirstRequest = false;
    }

    // 处理 获取医生列表
    private void dealRequestDoctorList(String jsonMsg) {
        List<DoctorInfo> list = (List<DoctorInfo>) StringUtil.getJSONObjFromString(jsonMsg, new TypeToken<ArrayList<DoctorInfo>>(){}.getType());
        // An empty or unparsable page leaves doctorList unchanged, so a pull-down that returns
        // nothing keeps the old rows on screen.
        if (list != null && list.size() > 0) {
            // Clearing waits until page-1 data has arrived, so the old rows stay visible while a
            // pull-down is loading.
            if (mCurrentPage == 1) {
                doctorList.clear();
            }
            doctorList.addAll(list);
            initAdapter();
        } else {
            onRefreshComplete();
        }

        // Checked after both branches, so the empty view appears only when nothing at all has been
        // loaded.
        if (doctorList.size() == 0) {
            PullToRefreshUtil.setEmptyListView(this, mPullToRefreshListView, R.drawable.category_list_empty, "什么都没有，去其他界面逛逛吧~");
        }
    }

    // 初始化适配器
    private void initAdapter() {
        if (mAdapter == null) {
            // Created once; doctorList is passed by reference, so later pages only need
            // notifyDataSetChanged.
            mAdapter = new BaseAdapter<DoctorInfo>(this, doctorList, R.layout.item_category_doc_list) {
                @Override
                public void convert(ViewHolder holder, DoctorInfo item) {
                    // 医生头像
                    String url = item.getPhoto();
                    ImageLoaderUtil.displayImage(mContext, url, (ImageView) holder.getView(R.id.doctors_iv_head), R.drawable.sign_head_default);
                    // 医生在线状态
                    if ("ST20".equals(item.getServerStatus())) {
                        holder.setImageBitmap(R.id.doctor_online_status, BitmapFactory.decodeResource(CategoryDoctorListActivity.this.getResources(), R.drawable.doctor_online));
                    } else {
                        holder.setImageBitmap(R.id.doctor_online_status, BitmapFactory.decodeResource(CategoryDoctorListActivity.this.getResources(), R.drawable.doctor_offline));
                    }

                    // 鲜花数
                    holder.setText(R.id.tv_doctor_evalRate, "鲜花数：" + item.getFlowers());

                    // 服务价格
                    holder.setText(R.id.tv_doctor_servicePrice, item.getDoctServData().getDiscPrice().toString() + "元");

                    holder.setText(R.id.tv_doctor_name, item.getDoctorName());
                    // 医生职称
                    holder.setText(R.id.tv_doctor_title, item.getTitle());
                    // 是否实名认证（健时康认证医生）
                    if ("T".equals(item.getCertFlag())) {
                        holder.setVisibility(R.id.tv_doctor_jsk, View.VISIBLE);
                        holder.setText(R.id.tv_doctor_jsk, "健时康认证医生");
                    } else {
                        holder.setVisibility(R.id.tv_doctor_jsk, View.GONE);
                        holder.setText(R.id.tv_doctor_jsk, "");
                    }
                    holder.setText(R.id.tv_doctor_skilled, "擅长：" + item.getSkilled());
                }
            };
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Runs after both creation and notify, so every successful load also ends the refresh
        // animation.
        onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the page is reset here; the rows are replaced when the page-1 reply arrives.
        mCurrentPage = 1;
        requestDoctorList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page counter is advanced before the reply arrives, and dealRequestDoctorList appends
        // because the page is no longer 1.
        mCurrentPage += 1;
        requestDoctorList();
    }

    private void onRefreshComplete() {
        // Delays the stop by one second through the activity's handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }
}
