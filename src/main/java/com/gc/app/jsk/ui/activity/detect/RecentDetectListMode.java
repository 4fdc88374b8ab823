/*
 * A fragment that shows a user's recent measurements of one detection type as a paged,
 * pull-to-refresh list, with a swipe menu for deleting rows. initData reads the type from the host
 * activity's intent and calls detectionData. detectionData posts page requests with what code 1 to
 * the shared handler, and handleMessage appends the parsed rows to childList and binds them
 * through one lazily built adapter. Deletes go out with what code 2, and the reply removes the row
 * remembered in deleteId. currentPage, childList and isStopLoadMore are shared across the refresh,
 * load-more and response paths, so a refresh must reset the page and clear the list before the
 * next request is sent.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.HallDoctorListAdapter;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.DetectionKinds;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RecentDetectChild;
import com.gc.app.jsk.entity.RecommedDoctor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.ConsultDoctorListActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.DoctorScrollView;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.MsgDialog;
import com.gc.app.jsk.util.ShareUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.RefreshTime;
import com.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日检测页面ListMode模式
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class RecentDetectListMode extends BaseFragment implements EmptyContentView.EmptyViewClickListener,
        PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * What code for the doctor-list reply, kept apart from 1 (list page) and 2 (delete) so
     * handleMessage can route the three replies.
     */
    private static final int MSG_WHAT_CONSULT_DOCOTOR_LIST = 1110;

    /**
     * Rows asked for per page; a reply shorter than this is treated as the last page.
     */
    private final int PAGE_SIZE = 5;
    private EmptyContentView mEmptyView;
    private UserInfo userInfo;
    private RelativeLayout detect_list_contentlayout;
    private ListView gv_doctor_list;
    private PullToRefreshSwipeMenuListView detec_list_refreshlist;
    private BaseAdapter<RecentDetectChild> recentDetectAdapter;
    /**
     * Only the first request of the fragment's life swaps in the loading state; later page loads
     * keep the list visible.
     */
    private boolean isFirstRequest = true;// 第一次请求
    /**
     * 1-based page sent to the server; onRefresh resets it to 1 and onLoadMore raises it before
     * loading.
     */
    private int currentPage = 1;// 当前页
    /**
     * Detection type from the intent, such as "BP" or "ECG"; it picks the request type, the row
     * layout and the status labels.
     */
    private String type = "";
    private List<RecommedDoctor> mList = new ArrayList<RecommedDoctor>();
    /**
     * Every row loaded so far across all pages; the adapter, the share text and the delete request
     * all index into this list by position.
     */
    private List<RecentDetectChild> childList = new ArrayList<RecentDetectChild>();
    private String shareTitle = "";
    private String shareContent = "";
    private ShareUtil shareUtil;
    private PopupWindow popupWindow;
    private LinearLayout detect_in_head;// 头视图
    /**
     * True means another page may be loaded. handleMessage sets it, and onLoadMore reads it.
     */
    private boolean isStopLoadMore;// 是否还能加载更多

    /**
     * These lookup tables are built on the first call to distinguishKind and reused after that.
     * The rows of msg follow the order of kinds, and the columns of msg, color and imageId follow
     * the order of msg0.
     */
    String[] kinds = null;
    String[] msg0 = null;
    int[] color = null;
    int[] imageId = null;
    String[][] msg = null;

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout holds both the content area and the empty view, so showEmptyView can
        // switch between them.
        View view = inflater.inflate(R.layout.fragement_recentdetect_list, container, false);
        detect_list_contentlayout = (RelativeLayout) view.findViewById(R.id.detec_list_contentlayout);
        mEmptyView = (EmptyContentView) view.findViewById(R.id.emptyview);
        gv_doctor_list = (ListView) view.findViewById(R.id.gv_doctor_list);
        detect_in_head = (LinearLayout) view.findViewById(R.id.detect_in_head);
        detec_list_refreshlist = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.detec_list_refreshlist);
        // The swipe list is set up here, once the view exists, and before initData triggers any
        // data load.
        initSwipeMenuListView();
        return view;
    }

    @Override
    protected void initData() {
        // The host activity must pass a DetectionInfo extra under this key, or reading
        // detectionType throws.
        DetectionInfo detectionInfo = (DetectionInfo) getActivity().getIntent().getSerializableExtra(
                "DetectionInfo");
        type = detectionInfo.detectionType;
        detectionData();
    }

    /**
     * 显示空视图
     * 
     * @param status
     *            -1 成功, 1 加载, 2 没有数据, 3服务器请求失败, 4 网络为连接
     */
    private void showEmptyView(int status) {
        // -1 shows the list content. Any other code hides the content and lets the empty view show
        // the matching loading, no-data, server-error or no-network state.
        if (status == -1) {
            detect_list_contentlayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            detect_list_contentlayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.switchContent(status);
        }
    }

    /**
     * 初始化滑动Listview
     */
    private void initSwipeMenuListView() {
        // Both pull-down refresh and pull-up load are turned on, and their callbacks come back to
        // onRefresh and onLoadMore on this fragment.
        detec_list_refreshlist.setPullRefreshEnable(true);
        detec_list_refreshlist.setPullLoadEnable(true);
        detec_list_refreshlist.setXListViewListener(this);
        detec_list_refreshlist.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item (not added to the menu)
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                // The grey share item is built but never passed to addMenuItem, so the menu holds
                // only the delete item.
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                openItem.setWidth(dip2px(getActivity(), 90));
                openItem.setTitle("分享");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dip2px(getActivity(), 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        });

        detec_list_refreshlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning false leaves the long press unconsumed, so normal list handling still
                // runs.
                return false;
            }
        });

        detec_list_refreshlist.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the item's place in the menu; the delete item is the only one added, so
                // it sits at index 0.
                switch (index) {
                case 0:
                    showIsExitDialog(position);
                    break;
                case 1:
                    startShare(position);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 开始分享
     * 
     * @param position
     */
    private void startShare(int position) {
        // The share helper is made once and reused. Its popup takes two thirds of the screen width
        // and half the height, so a 1080-pixel-wide screen gives a 720-pixel popup.
        if (shareUtil == null) {
            shareUtil = new ShareUtil(getActivity());
            shareUtil.setSharePopupWindowTitle("分享");
            shareUtil.setPopupwindowWidth((int) (JSKApplication.sWidth / 1.5));
            shareUtil.setPopupwindowHeight(JSKApplication.sHeight / 2);
            shareUtil.setdividerGone(true);
            shareUtil.sethideCircleTitle(true);
        }

        // The share text is rebuilt only when rows exist; otherwise the text from the last share,
        // or empty strings, is used.
        if (childList.size() > 0) {
            getShareContent(position);
        }

        shareUtil.setShareContent(shareTitle, shareContent, "", "", "");
        // The popup is made once; its dismiss listener puts the background alpha back to 1,
        // undoing the 0.5 dim applied when it is shown.
        if (popupWindow == null) {
            popupWindow = shareUtil.openSharePopupWindow();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
        popupWindow.showAtLocation(detect_in_head, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Scratch state for building the share text. detectChineseName is filled once and then kept
     * for this fragment's fixed type.
     */
    RecentDetectChild detectBean;
    String detectChineseName;
    String[] detectKinds;

    /**
     * 得到分享内容
     * 
     */
    public void getShareContent(int position) {
        // position comes from the swipe menu and indexes childList directly. If the row is null or
        // the type has no labels, the method returns and shareTitle and shareContent keep their
        // previous values.
        detectBean = childList.get(position);
        if (detectBean == null) {
            return;
        }

        if (DetectionKinds.BP.equals(type)) {
            detectKinds = DetectionKinds.getDetectKinds(type);
        } else {
            detectKinds = DetectionKinds.getDetectKinds(type);
        }

        if (detectKinds == null || detectKinds.length <= 0) {
            return;
        }

        if (TextUtils.isEmpty(detectChineseName)) {
            detectChineseName = DetectionKinds.getDetectChineseName(type);
        }

        shareTitle = getString(R.string.share_wx_title, detectChineseName);

        if (DetectionKinds.BP.equals(type)) {
            // Blood pressure shares three "label:value unit" lines, one per value; every other
            // type shares only its first value. For example, labels A, B and C with values 120, 80
            // and 70 give "name数据: A:120… / B:80… / C:70…", each followed by the unit for its
            // label.
            shareContent = detectChineseName + "数据" + ": " + detectKinds[0] + ":" + detectBean.getFirstData()
                    + DetectionKinds.getDetectKindsUnit(detectKinds[0]) + "\n" + detectKinds[1] + ":"
                    + detectBean.getSecondData() + DetectionKinds.getDetectKindsUnit(detectKinds[1]) + "\n"
                    + detectKinds[2] + ":" + detectBean.getThirdData() + DetectionKinds.getDetectKindsUnit(detectKinds[2]);

        } else {
            shareContent = detectKinds[0] + ":" + " " + detectBean.getFirstData()
                    + DetectionKinds.getDetectKindsUnit(detectKinds[0]);
        }

    }

    /**
     * 显示删除提示
     * 
     * @param position
     */
    public void showIsExitDialog(final int position) {
        // Confirming closes the dialog, sends the delete, and stores the position for the reply in
        // handleMessage; cancelling only closes the dialog.
        new MsgDialog(getActivity(), "确定要删除吗？", "取消", "确定", new MsgDialog.PositveOnClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                // deleteId is set right after the request is queued. This works because the reply
                // is handled later through the handler and reads the stored value then.
                deleteData(position);
                deleteId = position;
            }

        }, new MsgDialog.NavigateOnClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除
     * 
     * @param position
     */
    private void deleteData(final int position) {
        // The server finds the record by detection type, person ID and the row's result ID. The
        // reply comes back with what code 2.
        RequestMessage requestMessage = new RequestMessage("deleteData");
        requestMessage.put("userID", userInfo.UserID);
        requestMessage.put("msgType", "deleteData");
        requestMessage.put("detectionType", type);
        requestMessage.put("PID", LocalSetting.getInstance().getPID());
        requestMessage.put("dataID", childList.get(position).getResultID());
        request(handler, requestMessage, 2);
    }

    private int deleteId;

    /**
     * 初始化适配器
     * 
     */
    private void initRecentDetectAdapter() {
        // The adapter is built once over the live childList and attached to the list. Later calls
        // only notify it, since new rows have already been added to that same list.
        if (recentDetectAdapter == null) {
            recentDetectAdapter = new BaseAdapter<RecentDetectChild>(getActivity(), childList,
                    R.layout.item_day_detect_child) {

                @Override
                public void convert(ViewHolder holder, RecentDetectChild item) {
                    // The holder's position is used to find date headers and the ECG image, so it
                    // must match this item's index in childList.
                    final int position = holder.getPosition();
                    // 设置日期
                    String date = TimeTool.formatDateString(item.getDetectTime(), "yyyy-MM-dd");
                    String time = TimeTool.formatDateString(item.getDetectTime(), "HH:mm");
                    int hour = 0;
                    try {
                        // If the hour cannot be parsed it stays 0, and the row shows the night
                        // icon.
                        hour = Integer.parseInt(TimeTool.formatDateString(item.getDetectTime(), "HH"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // getPositionForDate gives the first index with this date, so only the first
                    // row of each day shows the date header. For example, two readings on day A
                    // and one on day B show headers at rows 0 and 2.
                    if (position == getPositionForDate(date)) {// 显示
                        holder.setVisibility(R.id.detect_iv_date, View.VISIBLE);
                        holder.setText(R.id.detect_iv_date, date);
                    } else {// 隐藏
                        holder.setVisibility(R.id.detect_iv_date, View.GONE);
                    }

                    // 显示日检测时间
                    if (hour >= 6 && hour < 18) {// 白天
                        holder.setImageResource(R.id.detect_iv_time, R.drawable.detect_sun);
                    } else {// 夜晚
                        holder.setImageResource(R.id.detect_iv_time, R.drawable.detect_moon);
                    }
                    holder.setText(R.id.detect_tv_time, time);

                    String title1 = "";// 第一标题
                    String title2 = "";// 第二标题
                    String title3 = "";// 第三标题
                    if ("BG".equals(type)) {// 血糖
                        title1 = "血糖";
                        holder.setVisibility(R.id.detect_ll_child1, View.GONE);
                        holder.setVisibility(R.id.detect_ll_child2, View.GONE);
                        // Values are parsed as float and rounded to an integer for display, so
                        // "5.6" shows as 6. A null or bad value shows as 0.
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                    } else if ("BP".equals(type)) {// 血压
                        title1 = "收缩压";
                        title2 = "舒张压";
                        title3 = "脉搏";
                        // Only blood pressure shows the second and third value rows. Other types
                        // hide them, so a recycled row does not keep stale BP values.
                        holder.setVisibility(R.id.detect_ll_child1, View.VISIBLE);
                        holder.setVisibility(R.id.detect_ll_child2, View.VISIBLE);
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                        holder.setText(R.id.tv_data2, String.valueOf(Math.round(parseFloat(item.getSecondData()))));
                        holder.setText(R.id.tv_data3, String.valueOf(Math.round(parseFloat(item.getThirdData()))));
                    } else if ("BF".equals(type)) {// 甘油三酯
                        title1 = "甘油三脂";
                        holder.setVisibility(R.id.detect_ll_child1, View.GONE);
                        holder.setVisibility(R.id.detect_ll_child2, View.GONE);
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                    } else if ("BA".equals(type)) {// 体脂肪
                        title1 = "体脂肪";
                        holder.setVisibility(R.id.detect_ll_child1, View.GONE);
                        holder.setVisibility(R.id.detect_ll_child2, View.GONE);
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                    } else if ("HW".equals(type)) {// 身高体重
                        title1 = "BMI";
                        holder.setVisibility(R.id.detect_ll_child1, View.GONE);
                        holder.setVisibility(R.id.detect_ll_child2, View.GONE);
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                    } else if ("ECG".equals(type)) {// 心率
                        title1 = "心率";
                        holder.setVisibility(R.id.detect_ll_child1, View.GONE);
                        holder.setVisibility(R.id.detect_ll_child2, View.GONE);
                        holder.setText(R.id.tv_data1, String.valueOf(Math.round(parseFloat(item.getFirstData()))));
                    }
                    // All three titles are set every time; empty strings clear titles left over
                    // from a recycled row.
                    holder.setText(R.id.tv_data1_title, title1);
                    holder.setText(R.id.tv_data2_title, title2);
                    holder.setText(R.id.tv_data3_title, title3);

                    // 标准模式
                    String status = item.getNormal();
                    ImageView standIv = (ImageView) holder.getView(R.id.detect_iv_stand);
                    TextView stand_msg = (TextView) holder.getView(R.id.detect_tv_grade);
                    TextView tv_data = (TextView) holder.getView(R.id.tv_data1);
                    // distinguishKind sets the status icon, status text and value colour from the
                    // row's normal field.
                    distinguishKind(standIv, stand_msg, tv_data, status, type);

                    heartRateShow(holder, position);

                }
            };
            detec_list_refreshlist.setAdapter(recentDetectAdapter);
        } else {
            recentDetectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当为心率的时候显示心电图展开按钮
     * 
     * @param holder
     * @param position
     */
    private void heartRateShow(ViewHolder holder, final int position) {
        // Nothing is changed here for non-ECG types, so the expand arrow and panel stay as the row
        // layout defines them.
        if (type.equals("ECG")) {
            ImageView ivECG = (ImageView) holder.getView(R.id.iv_heart_rate);
            ivECG.setVisibility(View.VISIBLE);
            final LinearLayout linearECG = (LinearLayout) holder.getView(R.id.ll_heart_rate);

            ImageView imageView = (ImageView) linearECG.findViewById(R.id.iv_heart_rate_detail);
            // The image URL is the image server base joined with the row's relative path, and the
            // heart_rate drawable is used as the placeholder.
            ImageLoaderUtil.displayImage(getActivity(), RequestURL.getImgServerURL()
                    + childList.get(position).getEcgImgPath(), imageView, R.drawable.heart_rate);

            ivECG.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RotateAnimation rotAnim;
                    if (linearECG.getVisibility() == View.VISIBLE) {// 隐藏
                        // The arrow turns back from 180 to 0 degrees when the panel closes, and
                        // from 0 to 180 when it opens. setFillAfter keeps the final angle after
                        // the 100 ms animation.
                        rotAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        linearECG.setVisibility(View.GONE);
                    } else {// 显示
                        rotAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        linearECG.setVisibility(View.VISIBLE);
                    }
                    rotAnim.setFillAfter(true);
                    rotAnim.setDuration(100);
                    v.startAnimation(rotAnim);
                    // The list is re-laid out so the row can resize to the shown or hidden panel.
                    recentDetectAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 标准模式
     * 
     * @param iv
     * @param tvMsg
     * @param tvData
     * @param status
     * @param type
     */
    public void distinguishKind(ImageView iv, TextView tvMsg, TextView tvData, String status, String type) {

        // The colour is reset to black first, so a recycled row never keeps a warning colour when
        // no status matches.
        tvData.setTextColor(Color.BLACK);

        // 初始化各状态对应的文字、颜色和图标
        if (kinds == null)
            kinds = new String[] { "BA", "BP", "BG", "ECG" };
        if (msg0 == null)
            msg0 = new String[] { "l_error", "l_warn", "normal", "h_warn", "h_error" };
        if (color == null)
            color = new int[] { R.color.recent_detectview_error, R.color.recent_detectview_low, R.color.black,
                    R.color.recent_detectview_low, R.color.recent_detectview_error };
        if (imageId == null)
            imageId = new int[] { R.drawable.detect_error, R.drawable.detect_low, R.drawable.detect_normal,
                    R.drawable.detect_low, R.drawable.detect_error };
        if (msg == null)
            msg = new String[][] {
                    { "低脂肪", "偏低", "正常", "肥胖", "过于肥胖" },
                    { "低血压", "偏低", "正常", "偏高", "高血压" },
                    { "低血糖", "偏低", "正常", "偏高", "高血糖" },
                    { "异常", "异常", "正常", "偏高", "异常" } };

        // Without a status, both the icon and the status text are hidden.
        if (TextUtils.isEmpty(status)) {
            iv.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        } else {
            if ("HW".equals(type)) {// 身高体重
                // Height/weight matches by substring, in order from low to high, and labels the
                // BMI as thin, normal, overweight or obese. Both low statuses share the same text
                // but use different icons and colours.
                if (status.contains("l_error")) {
                    iv.setImageResource(imageId[0]);
                    tvMsg.setText("偏瘦");
                    tvData.setTextColor(getResources().getColor(color[0]));
                } else if (status.contains("l_warn")) {
                    iv.setImageResource(imageId[1]);
                    tvMsg.setText("偏瘦");
                    tvData.setTextColor(getResources().getColor(color[1]));
                } else if (status.contains("normal")) {
                    iv.setImageResource(imageId[2]);
                    tvMsg.setText("正常");
                    tvData.setTextColor(getResources().getColor(color[2]));
                } else if (status.contains("h_warn")) {
                    iv.setImageResource(imageId[3]);
                    tvMsg.setText("超重");
                    tvData.setTextColor(getResources().getColor(color[3]));
                } else if (status.contains("h_error")) {
                    iv.setImageResource(imageId[4]);
                    tvMsg.setText("肥胖");
                    tvData.setTextColor(getResources().getColor(color[4]));
                }
                iv.setVisibility(View.VISIBLE);
                tvMsg.setVisibility(View.VISIBLE);
            } else if (!type.equals("BF")) {// 除甘油三酯外的其它类型
                // For BA, BP, BG and ECG, kinds gives the row of msg and an exact match against
                // msg0 gives the column. For example, type "BG" with status "h_warn" gives i=2 and
                // j=3, so the text is "偏高" with the low-level icon and colour. If nothing matches,
                // the icon and text keep their current visibility.
                for (int i = 0; i < kinds.length; i++) {
                    if (type.equals(kinds[i])) {
                        for (int j = 0; j < msg0.length; j++) {
                            if (status.equals(msg0[j])) {
                                iv.setImageResource(imageId[j]);
                                tvData.setTextColor(getResources().getColor(color[j]));
                                tvMsg.setText(msg[i][j]);
                                iv.setVisibility(View.VISIBLE);
                                tvMsg.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        break;
                    }
                }
            } else {// 甘油三酯

                if (TextUtils.isEmpty(status)) {
                    iv.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.GONE);
                } else {
                    // For triglycerides, both low statuses count as normal; only the high statuses
                    // are marked, as borderline or abnormal.
                    if (status.contains("l_error") || status.contains("l_warn") || status.contains("normal")) {
                        iv.setImageResource(imageId[2]);
                        tvMsg.setText("正常");
                        tvData.setTextColor(getResources().getColor(color[2]));
                    } else if (status.contains("h_warn")) {
                        iv.setImageResource(imageId[3]);
                        tvMsg.setText("临界");
                        tvData.setTextColor(getResources().getColor(color[3]));
                    } else if (status.contains("h_error")) {
                        iv.setImageResource(imageId[4]);
                        tvMsg.setText("异常");
                        tvData.setTextColor(getResources().getColor(color[4]));
                    }
                    iv.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 返回日期所在的indexs
     * 
     * @param date
     * @return
     */
    private int getPositionForDate(String date) {
        // A linear scan of all loaded rows, run for each bound row. It returns the first index
        // whose day matches, or -1 if none does.
        for (int i = 0; i < childList.size(); i++) {
            String newDate = TimeTool.formatDateString(childList.get(i).getDetectTime(), "yyyy-MM-dd");
            if (date.equals(newDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 请求检测数据列表
     * 
     */
    public void detectionData() {
        // With no network, the empty view shows the no-network state and no request is sent.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            dismissProgressDialog();
            showEmptyView(4);
            return;
        }

        if (isFirstRequest) {
            showEmptyView(1);
        }

        // If no user is logged in, nothing is sent, and isFirstRequest stays true.
        userInfo = getUserInfo();
        if (userInfo != null) {
            RequestMessage requestMessage = new RequestMessage("detectionData");
            requestMessage.put("userID", userInfo.UserID);
            requestMessage.put("msgType", "detectionData");// 必传
            requestMessage.put("pageCount", PAGE_SIZE);// 每页的项目数量
            requestMessage.put("currentPage", currentPage);// 请求页码
            requestMessage.put("detectionType", type);// 必传
            requestMessage.put("PID", LocalSetting.getInstance().getPID());// 人员ID
            requestMessage.put("version", 3);

            // The reply reaches handleMessage with what code 1, and arg1 == 1 marks success.
            request(handler, requestMessage, 1);
            isFirstRequest = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // On success, the content is shown before parsing, even if the page then turns out
            // empty.
            if (msg.arg1 == 1) {
                showEmptyView(-1);

                // 解析请求成功的数据
                List<RecentDetectChild> dataList = (List<RecentDetectChild>) StringUtil.getJSONObjFromString(
                        msg.obj.toString(), new TypeToken<ArrayList<RecentDetectChild>>() {
                        }.getType());

                if (dataList != null && dataList.size() > 0) {// 请求集合不为空
                    // A page shorter than PAGE_SIZE sets the flag to false. On page 1, though, the
                    // flag is then set back to true, so after page 1 another load is always tried.
                    if (dataList.size() < PAGE_SIZE) {// 加载到最后一页
                        isStopLoadMore = false;// 停止加载
                    }
                    // Rows are appended, so earlier pages remain; onRefresh is what clears the
                    // list.
                    childList.addAll(dataList);
                    detec_list_refreshlist.setVisibility(View.VISIBLE);
                    if (currentPage == 1) {// 第一页
                        isStopLoadMore = true;// 需要加载更多

                        // The header prompt is shown only when the first loaded row is not from
                        // today, and it is checked on page 1 only.
                        if (haveDetectedToday(childList)) {// 今天已经检测
                            detect_in_head.setVisibility(View.GONE);
                        } else {
                            detect_in_head.setVisibility(View.VISIBLE);
                        }
                    }

                    initRecentDetectAdapter();

                } else { // 集合为空
                    // An empty page after page 1 leaves the list as it is; only an empty first
                    // page shows the no-data state.
                    if (currentPage == 1) {
                        showEmptyView(2);
                    }
                }
            } else {// 错误
                showEmptyView(3);
            }
            break;
        case 2:
            if (msg.arg1 == 1) {
                // The stored position is reduced modulo the list size before removal. With 5 rows
                // and deleteId 3, row 3 is removed.
                childList.remove(deleteId % childList.size());
                recentDetectAdapter.notifyDataSetChanged();
                ((DayReportActivity) getActivity()).setIsNeedRefresh(true);
            }
            break;
        case MSG_WHAT_CONSULT_DOCOTOR_LIST:// 医生列表
            if (msg.arg1 == 1) {
                List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(msg.obj.toString(),
                        new TypeToken<ArrayList<DoctorInfo>>() {
                        }.getType());

                // The reply is wrapped as one group titled "全科". The doctor list is rebuilt only
                // when mList already has entries.
                RecommedDoctor doctorInfo = new RecommedDoctor();
                doctorInfo.setRecommendTitle("全科");
                doctorInfo.setDoctors(data);
                if (mList.size() > 0) {
                    mList.clear();
                    mList.add(doctorInfo);
                    initDoctorList();
                }
            }
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 今天是否已经检测过
     * 
     * @param list
     */
    private boolean haveDetectedToday(List<RecentDetectChild> list) {
        // 列表为空
        if (list == null || list.size() <= 0) {
            return false;
        }

        // Only the first row's detection time is compared with the current day; a missing time
        // counts as not today.
        String date = list.get(0).getDetectTime();
        if (TextUtils.isEmpty(date)) {
            return false;
        }

        Date today = new Date();
        Date date2 = TimeTool.parseDate(date);
        return TimeTool.isSameDay(today, date2);
    }

    private void requestDoctorList() {
        // 请求预览医生列表
        String deptCatID = "DID_20150824-194836_";
        // Asks for a page of 5 doctors in a fixed department, using the same currentPage as the
        // detection list, with protocol version 2. The reply comes back under
        // MSG_WHAT_CONSULT_DOCOTOR_LIST.
        RequestMessage reqMsg = new RequestMessage("doctorList");
        reqMsg.put("DeptCatID", deptCatID);
        reqMsg.put("pageCount", 5);
        reqMsg.put("currentPage", currentPage);
        reqMsg.setVersion(2);
        request(handler, reqMsg, MSG_WHAT_CONSULT_DOCOTOR_LIST);
    }

    private HallDoctorListAdapter mAdapter;

    private void initDoctorList() {
        // mList is replaced with the host activity's list. The grid is shown and a new adapter is
        // bound only when that list has entries.
        mList = ((DayReportActivity) getActivity()).getList();
        if (mList != null && mList.size() > 0) {
            if (gv_doctor_list.getVisibility() == View.GONE)
                gv_doctor_list.setVisibility(View.VISIBLE);
            mAdapter = new HallDoctorListAdapter(getActivity(), mList, "更多", true);
            mAdapter.setOnViewClickListener(new DoctorScrollView.OnViewClickListener() {

                @Override
                public void onMore(RecommedDoctor recommedDoctor) {
                    // "More" opens the consult doctor list screen; tapping a single doctor does
                    // nothing.
                    Intent intent = new Intent(getActivity(), ConsultDoctorListActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onItemClick(DoctorInfo doctorInfo) {
                }
            });
            gv_doctor_list.setAdapter(mAdapter);
        }
    }


    @Override
    protected void registerListener() {
        // The empty view's buttons call back into refreshData and refreshNet.
        mEmptyView.setOnEmptyClickListener(this);

    }

    @Override
    public void onClick(View v) {

    }

    private float parseFloat(String str) {
        // Returns 0 for null or non-numeric input, so a bad value shows as 0 and never throws.
        float f = 0.0f;
        try {
            f = Float.parseFloat(str);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A refresh goes back to page 1 and clears the rows at once. The new request is sent only
        // after the 2-second delay, through onLoad.
        currentPage = 1;
        childList.clear();// 清空以前的数据
        if (recentDetectAdapter != null) {
            recentDetectAdapter.notifyDataSetChanged();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The time of the refresh is saved as month-day hour:minute and shown as the
                // list's last refresh time in onLoad.
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getContext(), df.format(new Date()));
                onLoad();
            }
        }, 2000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page number goes up before the flag is checked, so it rises even when no further
        // page is asked for.
        currentPage++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the last reply allows more, the next page is requested; otherwise a toast
                // says everything is loaded and the footer stops.
                if (isStopLoadMore) {
                    onLoad();
                } else {
                    ToastUtil.show(getActivity(), "已加载全部数据");
                    detec_list_refreshlist.stopLoadMore();
                }
            }
        }, 2000);
    }

    private void onLoad() {
        // The refresh and load indicators stop right after the request is queued, not when its
        // reply arrives.
        detec_list_refreshlist.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
        // 调用刷新加载
        detectionData();
        detec_list_refreshlist.stopRefresh();
        detec_list_refreshlist.stopLoadMore();
    }

    /** 重新请求 */
    @Override
    public void refreshData() {
        // Used by the empty view's retry; it asks again for the current page.
        detectionData();
    }

    /** 刷新网络 */
    @Override
    public void refreshNet() {
        // Hands off to NetWorkUtil.setNet with the host activity, for the empty view's network
        // action.
        NetWorkUtil.setNet(getActivity());
    }
}
