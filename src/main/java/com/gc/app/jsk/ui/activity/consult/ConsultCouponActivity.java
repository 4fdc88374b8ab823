/*
 * Shows the user's coupons in a pull-to-refresh list split into usable and unusable tabs, and lets
 * the user pick one usable coupon to hand back to the caller. initData sends an asynchronous
 * request, and handleMessage parses the reply into data_mList_init. setCouponList splits that into
 * usable_mList and unusable_mList, and refreshUsableList or refreshUnusableList copies one of the
 * two into data_mList, the list the adapter is bound to. The selection is one index string in
 * mChecks, shared by the adapter's convert, the item click listener and getSelectedCoupon. It
 * indexes whatever data_mList holds at that moment.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.CouponInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券列表界面
 */
public class ConsultCouponActivity extends BaseActivity {

    /**
     * Tags the coupon-list request so handleMessage can route its reply.
     */
    private static final int MSG_WHAT_MINE_COUPON_LIST = 1001;

    /**
     * The adapter's backing list, whose contents are replaced but never reassigned, so refreshes
     * only need notifyDataSetChanged.
     */
    private ArrayList<CouponInfo> data_mList;
    /**
     * Full server result, kept so both partitions can be rebuilt from it.
     */
    private ArrayList<CouponInfo> data_mList_init;
    private ArrayList<CouponInfo> usable_mList;
    private ArrayList<CouponInfo> unusable_mList;

    private TextView tv_title;
    private Button dialog_button_usable;
    private Button dialog_button_unusable;

    private PullToRefreshListView usable_mPullToRefreshListView;
    private ListView usable_mListView;
    private BaseAdapter<CouponInfo> usable_adapter;

    /**
     * Only the first entry is read, as the string form of the selected row's adapter index; an
     * empty list means nothing is selected.
     */
    List<String> mChecks = new ArrayList<String>();

    /**
     * Coupon the caller passed as already chosen; it is used to preselect its row once the list
     * arrives.
     */
    private CouponInfo mSelectedCoupon;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consulting_coupon);
        tv_title = (TextView) findViewById(R.id.text_title);
        dialog_button_usable = (Button) findViewById(R.id.dialog_button_usable);
        dialog_button_unusable = (Button) findViewById(R.id.dialog_button_unusable);
        usable_mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        PullToRefreshUtil.configure(usable_mPullToRefreshListView, 4);
        usable_mListView = usable_mPullToRefreshListView.getRefreshableView();
        //设置ListView的空布局
        View viewEmpty = LayoutInflater.from(this).inflate(R.layout.empty_list_layout, null);
        ImageView iv_img = (ImageView) viewEmpty.findViewById(R.id.empty_iv_img);
        TextView tv_content = (TextView) viewEmpty.findViewById(R.id.empty_tv_content);
        iv_img.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.act_empty));
        tv_content.setText("您还没有优惠券哦！");
        // Shown whenever data_mList is empty, for example on the unusable tab when every coupon is
        // still valid.
        usable_mListView.setEmptyView(viewEmpty);


    }

    @Override
    protected void initData() {
        tv_title.setText("优惠券");
        data_mList = new ArrayList<CouponInfo>();
        data_mList_init = new ArrayList<CouponInfo>();
        usable_mList = new ArrayList<CouponInfo>();
        unusable_mList = new ArrayList<CouponInfo>();
        // May be null when the caller passes no coupon; setCouponList then skips preselection.
        mSelectedCoupon = (CouponInfo)getIntent().getSerializableExtra("couponInfo");
        // The reply arrives later in handleMessage, so the setCouponList call below runs on the
        // still-empty data_mList_init.
        requestCouponList();

        setCouponList();
        // The adapter is bound to data_mList, so it shows whichever partition was last copied in.
        usable_adapter = new BaseAdapter<CouponInfo>(ConsultCouponActivity.this, data_mList, R.layout.item_coupon_main) {
            @Override
            public void convert(ViewHolder holder, CouponInfo couponInfo) {
                holder.setText(R.id.tv_coupSchemaName, couponInfo.getCoupSchemaName());
                // Service category YZ20 shows consultation scope; any other value, including null,
                // shows store-wide use.
                if ("YZ20".equals(couponInfo.getServiceCate()))
                    holder.setText(R.id.tv_serviceCate, "使用范围：" + "咨询");
                else
                    holder.setText(R.id.tv_serviceCate, "使用范围：" + "全场通用");
                holder.setText(R.id.tv_invalidDate, "有效期至：" + couponInfo.getInvalidDate());
                // Same usable test as setCouponList: usedDate must equal "" exactly, and the
                // expiry must be missing or at or after now. A coupon with usedDate "" and a
                // future expiry shows a checkbox; a null usedDate fails equals and hides it.
                if ("".equals(couponInfo.getUsedDate()) && (couponInfo.getInvalidDate() == null || couponInfo.getInvalidDate().length() <= 0
                        || TimeTool.parseDate(couponInfo.getInvalidDate()).getTime() >= new Date().getTime())) {
                    holder.setVisibility(R.id.check_flag, View.VISIBLE);
                    // Recycled rows carry old checkbox state, so every bind sets it from mChecks,
                    // which matters for rows scrolled off screen.
                    if (mChecks != null && mChecks.size() > 0 && mChecks.get(0).equals("" + holder.getPosition())) {
                        holder.setChecked(R.id.check_flag, true);

                        Log.i(TAG, "convert====>" + "选择项: " + holder.getPosition());

                    } else {
                        holder.setChecked(R.id.check_flag, false);
                    }
                } else {
                    // INVISIBLE keeps the checkbox's space, so unusable rows line up with usable
                    // ones.
                    holder.setVisibility(R.id.check_flag, View.INVISIBLE);
                }
            }
        };
        usable_mListView.setAdapter(usable_adapter);
    }

    @Override
    public void onClick(View v) {
        // Back closes with no result; use_coupon returns the selected coupon under extra
        // couponinfo with RESULT_OK, or shows a toast when none is selected.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.use_coupon:
            {
                CouponInfo couponInfo = getSelectedCoupon();
                if(couponInfo==null)
                    showToast("您还没有选择优惠券");
                else {
                    Intent intent = new Intent();
                    intent.putExtra("couponinfo", couponInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void registerListener() {
        // Each tab button marks itself red and swaps data_mList to its partition.
        dialog_button_usable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_button_usable.setTextColor(Color.RED);
                dialog_button_unusable.setTextColor(Color.BLACK);
                refreshUsableList();
            }
        });
        dialog_button_unusable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_button_usable.setTextColor(Color.BLACK);
                dialog_button_unusable.setTextColor(Color.RED);
                refreshUnusableList();
            }
        });

        // Both pull directions reload the whole list; no page parameter is sent.
        usable_mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCouponList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCouponList();

            }

        });

        usable_mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "OnItemClickListener");
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_flag);
                // Only rows with a visible checkbox, the usable coupons, respond; clicks on
                // unusable rows do nothing.
                if(checkBox.getVisibility()==View.VISIBLE) {
                    // Only rows attached to the list now are unchecked here; off-screen rows pick
                    // up their state from mChecks in convert.
                    int counts = usable_mListView.getChildCount();

                    for (int i = 0; i < counts; i++) {
                        View childView = usable_mListView.getChildAt(i);
                        CheckBox cb = (CheckBox) childView.findViewById(R.id.check_flag);
                        if (cb != null) {
                            cb.setChecked(false);
                        }
                    }

                    Log.i(TAG, "选择项: " + position);

                    // The loop above has already unchecked this row's box as well, so flag reads
                    // false and the row ends up checked.
                    boolean flag = checkBox.isChecked();
                    checkBox.setChecked(flag ? false : true);
                    mChecks.clear();
                    if (checkBox.isChecked())//选中项
                        mChecks.add("" + (position - 1));
                }
            }
        });

    }

    private void requestCouponList(){

        // The dialog stays up until handleMessage dismisses it when the reply arrives.
        showProgressDialog("正在加载");
        RequestMessage reqMsg = new RequestMessage("consultCoupList");
        reqMsg.put("version", 1);
        request(handler,reqMsg, MSG_WHAT_MINE_COUPON_LIST);
    }

    /**
     * Appends preselection indices to mChecks without clearing it, so callers clear it first. The
     * indices point into usable_mList, which matches data_mList once refreshUsableList copies it
     * in.
     */
    private void setCouponList(){
        usable_mList.clear();
        unusable_mList.clear();

        for(CouponInfo couponInfo:data_mList_init){
            if ("".equals(couponInfo.getUsedDate()) && (couponInfo.getInvalidDate() == null || couponInfo.getInvalidDate().length() <= 0
                    || TimeTool.parseDate(couponInfo.getInvalidDate()).getTime() >= new Date().getTime()))
                usable_mList.add(couponInfo);
            else
                unusable_mList.add(couponInfo);
        }

        //标记已选中的优惠券
        if(mSelectedCoupon != null){
            // Matches by getCouponNo; each usable coupon with the same number adds its index.
            for(int i=0;i<usable_mList.size();i++){
                if(usable_mList.get(i).getCouponNo().equals(mSelectedCoupon.getCouponNo())){
                    mChecks.add(String.valueOf(i));
                }
            }
        }
    }

    private void refreshUsableList(){
        data_mList.clear();
        data_mList.addAll(usable_mList);
        usable_adapter.notifyDataSetChanged();
    }

    private void refreshUnusableList(){
        // Selection indices refer to usable positions, so they are dropped when the unusable
        // partition is shown.
        mChecks.clear();
        data_mList.clear();
        data_mList.addAll(unusable_mList);
        usable_adapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_MINE_COUPON_LIST://获取优惠券列表
                dismissProgressDialog();
                // Only a reply with arg1 1 and a non-empty body is parsed; otherwise the lists
                // keep their previous contents.
                if (msg.arg1 == 1 && !TextUtils.isEmpty(msg.obj.toString())) {
                    List<CouponInfo> data_tmp = StringUtil.getJSONObjFromString(msg.obj.toString(), new TypeToken<ArrayList<CouponInfo>>() {
                    }.getType());
                    if (data_tmp != null) {
                        // Order matters: clear, fill the full list, partition and preselect, then
                        // show the usable tab. The labels show counts, e.g. 3 usable coupons give
                        // "可用优惠券(3)".
                        data_mList.clear();
                        data_mList_init.clear();
                        mChecks.clear();
                        data_mList_init.addAll(data_tmp);
                        setCouponList();
                        refreshUsableList();
                        dialog_button_usable.setTextColor(Color.RED);
                        dialog_button_unusable.setTextColor(Color.BLACK);
                        dialog_button_usable.setText("可用优惠券("+usable_mList.size()+")");
                        dialog_button_unusable.setText("不可用优惠券("+unusable_mList.size()+")");
                    }
                }
                // Runs for every reply, so the pull indicator stops even when parsing is skipped.
                usable_mPullToRefreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Reads mChecks[0] as an index into data_mList. Any exception, such as an empty mChecks, a
     * non-numeric entry or an index out of range, yields null, which onClick treats as no
     * selection.
     */
    private CouponInfo getSelectedCoupon(){
        CouponInfo couponInfo = null;
        try{
            int index = Integer.parseInt(mChecks.get(0).trim());
            couponInfo = data_mList.get(index);
        }catch (Exception e){
        }
        return couponInfo;
    }
}
