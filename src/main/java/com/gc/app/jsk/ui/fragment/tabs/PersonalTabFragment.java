/*
 * Builds the personal tab: it inflates the layout and shows the user header, the wallet counters,
 * three grids of menu entries and a title bar that fades in while scrolling, and it sends taps to
 * other activities. initData registers the read-message receiver, measures the account area once,
 * wires the scroll fade and builds the three entry lists that back the grid adapters. onLazyLoad
 * sends three server requests a single time, and handleMessage sends each reply by its what code
 * to a parser that updates the unread badge, the coupon count or the red envelope count and
 * balance. The unread reply and the broadcast receiver both write messageNum. The receiver
 * registered from initData is unregistered in onDestroyView, so the two calls must stay paired.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.PersonalTabAdapter;
import com.gc.app.jsk.entity.PersonalTabBean;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.act.ActActivity;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.detect.RecordActivity;
import com.gc.app.jsk.ui.activity.insurance.InsuranceMainActivity;
import com.gc.app.jsk.ui.activity.mine.AboutAppActivity;
import com.gc.app.jsk.ui.activity.mine.AccountManageActivity;
import com.gc.app.jsk.ui.activity.mine.AdviceActivity;
import com.gc.app.jsk.ui.activity.mine.BalanceActivity;
import com.gc.app.jsk.ui.activity.mine.EvalListActivity;
import com.gc.app.jsk.ui.activity.mine.HealthCircleActivity;
import com.gc.app.jsk.ui.activity.mine.MineCouponsActivity;
import com.gc.app.jsk.ui.activity.mine.MonitorActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.ui.activity.mine.MyInviteActivity;
import com.gc.app.jsk.ui.activity.mine.MyRedPaperActivity;
import com.gc.app.jsk.ui.activity.mine.MyServiceActivity;
import com.gc.app.jsk.ui.activity.mine.MyWalletActivity;
import com.gc.app.jsk.ui.activity.mine.PointsActivity;
import com.gc.app.jsk.ui.activity.remind.MessageActivity;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.ui.view.AutoGridView;
import com.gc.app.jsk.ui.view.CircleImageView;
import com.gc.app.jsk.ui.view.ObservableScrollView;
import com.gc.app.jsk.util.AllURL;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人底部tab
 */
public class PersonalTabFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {
    private RelativeLayout titleBarRl;

    private CircleImageView headBigImg, headSmallImg;
    private FrameLayout mMessageFl;
    private TextView messageTV;
    private TextView mTvNickName;
    private TextView titleTV;

    private LinearLayout serviceLayout;
    private LinearLayout walletLayout;

    private TextView creditsTV,conponTV,amountTV,redpaperTV;
    private LinearLayout creditsLayout;
    private LinearLayout conponLayout;
    private LinearLayout amountLayout;
    private LinearLayout redpaperLayout;

    private TextView shopTV,actTV,insuranceTV;

    private AutoGridView toolGridView;
    private AutoGridView serviceGridView;
    private AutoGridView otherGridView;

    private PersonalTabAdapter toolAdapter, serviceAdapte, otherAdapter;
    private List<PersonalTabBean> toolList, serviceList, otherList;

    private RelativeLayout mLlManage;
    /**
     * Request codes that come back as msg.what in handleMessage; they are switch cases there, so
     * they must stay distinct or the switch will not compile.
     */
    private static final int MSG_WHAT_MESSAGE_NUM = 110;
    private static final int MSG_WHAT_MINE_COUPON_LIST_NUM = 0;
    private static final int MSG_WHAT_MINE_REDPAPER_LIST_NUM = 1;

    /**
     * Intent action this fragment listens for; each broadcast with this action lowers the unread
     * badge by one.
     */
    public static final String READ_MESSAGE = "readmessage";

    private View view;
    /**
     * Stays 0 until the first layout pass of the account area, and the scroll fade divides by it;
     * while it is 0 no positive y satisfies the fade branch, so no division by zero happens.
     */
    private int mLlManageHeight;
    private ObservableScrollView scrollView;
    /**
     * Unread count written by dealRequestMessageNum and lowered by the receiver; it is never left
     * below zero.
     */
    private int messageNum = 0;
    /**
     * Red envelope balance from the stat reply, passed to MyRedPaperActivity; it stays empty until
     * that reply arrives and is null if the reply lacks totalBalance.
     */
    private String redPaperAmount = "";
    /**
     * Makes the three requests in onLazyLoad run only on the first lazy load of this fragment
     * instance.
     */
    private boolean isFirstInit = true;

    /**
     * Created lazily and shared by onClick and onItemClick; setClass replaces the target on each
     * tap, but extras added earlier stay on the same object.
     */
    private Intent itemIntent;

    /**
     * Updates the badge without a new request: it lowers the count, hides the badge at zero and
     * otherwise shows the new number.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            if (READ_MESSAGE.equals(actionStr)) {
                messageNum--;
                // Clamping stops repeated broadcasts from driving the count negative, e.g. a count
                // of 0 becomes -1 and is reset to 0 with the badge hidden.
                if (messageNum <= 0) {
                    messageNum = 0;
                    messageTV.setVisibility(View.INVISIBLE);
                } else {
                    messageTV.setVisibility(View.VISIBLE);
                    messageTV.setText(String.valueOf(messageNum));
                }
            }
        }
    };

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and stored in view, which initView reads for each findViewById
        // lookup.
        view = inflater.inflate(R.layout.fragment_tab_personal, null);

        // Fills every widget field that initData, registerListener and the click handlers use.
        initView();
        return view;
    }

    private void initView(){
        scrollView = (ObservableScrollView)view.findViewById(R.id.tab_personal_scrollview);
        titleBarRl = (RelativeLayout)view.findViewById(R.id.tab_personal_titlebar);
        headSmallImg = (CircleImageView)view.findViewById(R.id.tab_personal_head_small);
        mMessageFl = (FrameLayout)view.findViewById(R.id.tab_personal_message_layout);
        messageTV = (TextView)view.findViewById(R.id.tab_personal_tv_message);
        titleTV = (TextView)view.findViewById(R.id.tab_personal_title);

        //账户管理部分
        mLlManage = (RelativeLayout) view.findViewById(R.id.tab_personal_account_manage);
        headBigImg = (CircleImageView)view.findViewById(R.id.tab_personal_head_big);
        mTvNickName = (TextView)view.findViewById(R.id.tab_personal_nickname);

        serviceLayout = (LinearLayout)view.findViewById(R.id.tab_personal_service_layout);
        walletLayout = (LinearLayout)view.findViewById(R.id.tab_personal_wallet_layout);

        creditsTV = (TextView)view.findViewById(R.id.tab_menu_personal_credits);
        conponTV = (TextView)view.findViewById(R.id.tab_menu_personal_coupon);
        amountTV = (TextView)view.findViewById(R.id.tab_menu_amount);
        redpaperTV = (TextView)view.findViewById(R.id.tab_menu_respaper);
        creditsLayout = (LinearLayout)view.findViewById(R.id.tab_menu_personal_credits_layout);
        conponLayout = (LinearLayout)view.findViewById(R.id.tab_menu_personal_coupon_layout);
        amountLayout = (LinearLayout)view.findViewById(R.id.tab_menu_amount_layout);
        redpaperLayout = (LinearLayout)view.findViewById(R.id.tab_menu_respaper_layout);

        shopTV = (TextView)view.findViewById(R.id.tab_menu_shop);
        actTV = (TextView)view.findViewById(R.id.tab_menu_act);
        insuranceTV = (TextView)view.findViewById(R.id.tab_menu_insurance);

        toolGridView = (AutoGridView)view.findViewById(R.id.tab_menu_toolGridView);
        serviceGridView = (AutoGridView)view.findViewById(R.id.tab_menu_serviceGridView);
        otherGridView = (AutoGridView)view.findViewById(R.id.tab_menu_otherGridView);
    }

    @Override
    protected void initData() {
        registBroadcast();
        // The badge stays hidden until the unread count reply or a broadcast sets a positive
        // number.
        messageTV.setVisibility(View.INVISIBLE);
        ViewTreeObserver vto = mLlManage.getViewTreeObserver();
        // Height is only known after layout, so it is read in a global layout callback; removing
        // the listener first makes it run once, and later layout changes do not update
        // mLlManageHeight.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLlManage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mLlManageHeight = mLlManage.getHeight();
            }
        });

        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                // At the top of the scroll the bar is fully transparent and the small title and
                // avatar are hidden, so only the large header shows.
                if (y <= 0) {   //设置标题的背景颜色
                    titleBarRl.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    titleTV.setVisibility(View.GONE);
                    headSmallImg.setVisibility(View.GONE);
                } else if (y > 0 && y <= mLlManageHeight) { //滑动距离小于账户管理区域的高度时，背景透明度渐变
                    // Alpha grows with scroll distance, e.g. a 200 px account area scrolled by 50
                    // gives scale 0.25 and alpha 63.75, cast to 63. Past the area's height neither
                    // branch runs, so the bar keeps the alpha set by the last in-range event.
                    float scale = (float) y / mLlManageHeight;
                    float alpha = (255 * scale);
                    // 只是layout背景透明
                    titleBarRl.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));

                    titleTV.setVisibility(View.VISIBLE);
                    headSmallImg.setVisibility(View.VISIBLE);
                }
            }
        });

        // The lists must exist before the adapters are built; onItemClick later indexes these same
        // lists by the grid position.
        reSetToolList();
        reSetServiceList();
        reSetOtherList();

        toolAdapter = new PersonalTabAdapter(getActivity(), toolList);
        serviceAdapte = new PersonalTabAdapter(getActivity(), serviceList);
        otherAdapter = new PersonalTabAdapter(getActivity(), otherList);

        toolGridView.setAdapter(toolAdapter);
        serviceGridView.setAdapter(serviceAdapte);
        otherGridView.setAdapter(otherAdapter);
    }

    @Override
     protected void onLazyLoad() {
        // Later lazy loads skip the requests, so the counts only change again through broadcasts
        // or a new fragment instance.
        if (isFirstInit) {
            requestMessageNum();
            requestCouponList();
            requestRedPaperList();
            isFirstInit = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so avatar, nickname, balance and points show the stored user data
        // again after returning from an activity that changed them.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // Avatar URL is the image server base joined directly to the photo path; both head
            // views load the same URL with the default head drawable as placeholder.
            String url = RequestURL.getImgServerURL() + getUserInfo().getPhoto();
            ImageLoaderUtil.displayImage(getActivity(), url, headBigImg, R.drawable.sign_head_default);
            ImageLoaderUtil.displayImage(getActivity(), url, headSmallImg, R.drawable.sign_head_default);
            mTvNickName.setText(userInfo.getNickName());
            amountTV.setText(getString(R.string.tab_menu_amount, userInfo.getCurrMoney()));
            creditsTV.setText(userInfo.getCurrPoints());
        }
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        mLlManage.setOnClickListener(this);
        mMessageFl.setOnClickListener(this);

        serviceLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        creditsLayout.setOnClickListener(this);
        conponLayout.setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        redpaperLayout.setOnClickListener(this);

        shopTV.setOnClickListener(this);
        actTV.setOnClickListener(this);
        insuranceTV.setOnClickListener(this);

        toolGridView.setOnItemClickListener(this);
        serviceGridView.setOnItemClickListener(this);
        otherGridView.setOnItemClickListener(this);
        
        titleBarRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (itemIntent == null) {
            itemIntent = new Intent();
        }
        // The title bar case clears this flag so a tap on the bar starts nothing. An id that
        // reaches the default case leaves it true and starts whatever target the reused intent
        // already holds.
        boolean isStartActivity = true;
        switch (v.getId()) {  
            case R.id.tab_personal_titlebar:    //背景,防止点击事件穿透
                isStartActivity = false;
                break;
        	case R.id.tab_personal_message_layout:
                itemIntent.setClass(getActivity(), MessageActivity.class);
                break;
            case R.id.tab_personal_service_layout:
                itemIntent.setClass(getActivity(), MyServiceActivity.class);
                break;
            case R.id.tab_personal_wallet_layout:
                itemIntent.setClass(getActivity(), MyWalletActivity.class);
                break;
            case R.id.tab_menu_personal_credits_layout:
                itemIntent.setClass(getActivity(), PointsActivity.class);
                break;
            case R.id.tab_menu_personal_coupon_layout:
                itemIntent.setClass(getActivity(), MineCouponsActivity.class);
                break;
            case R.id.tab_menu_amount_layout:
                itemIntent.setClass(getActivity(), BalanceActivity.class);
                break;
            case R.id.tab_menu_respaper_layout:
                itemIntent.setClass(getActivity(), MyRedPaperActivity.class);
                // Balance is only filled after the red envelope reply has been parsed, so an early
                // tap sends the initial empty string.
                itemIntent.putExtra("redPaperAmount", redPaperAmount);
                break;
            case R.id.tab_menu_shop:
                // The "type" extra selects which URL CommonWebViewActivity opens.
                itemIntent.putExtra("type", AllURL.TYPE_SHOP_URL);
                itemIntent.setClass(getActivity(), CommonWebViewActivity.class);
                break;
            case R.id.tab_menu_act:
                itemIntent.setClass(getActivity(), ActActivity.class);
                break;
            case R.id.tab_menu_insurance:
                itemIntent.setClass(getActivity(), InsuranceMainActivity.class);
                break;
            case R.id.tab_personal_account_manage:
                itemIntent.setClass(getActivity(), AccountManageActivity.class);
                break;
            default:
                break;
        }

        if (isStartActivity) {
            startActivity(itemIntent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemIntent == null) {
            itemIntent = new Intent();
        }
        PersonalTabBean bean = null;
        // The grid is identified by object identity, and position indexes the list its adapter was
        // built from, so lists and adapters must not be rebuilt apart.
        if (parent == toolGridView) {
            bean = toolList.get(position);
        } else if (parent == serviceGridView) {
            bean = serviceList.get(position);
        } else if (parent == otherGridView) {
            bean = otherList.get(position);
        }

        // Blank entries (empty type, icon 0, null class) and taps from other grids are ignored
        // here, so placeholder cells start nothing.
        if (bean != null) {
            String type = bean.getType();
            if (!TextUtils.isEmpty(type)) {
                itemIntent.setClass(getActivity(), bean.getCls());
                // Only these types add a "type" extra that chooses the web page; other types such
                // as record or invite open their activity with no new extra, though extras from
                // earlier taps remain on the reused intent.
                if ("publish".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_MYDAYNAMIC_URL);
                } else if ("collect".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_COLLECT_URL);
                } else if ("selfdiagnosis".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_SELFDIAGNOISE_URL);
                } else if ("maintain".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_HEALTHCARE_URL);
                } else if ("video".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_VIDEO_URL);
                } else if ("music".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_MUSIC_URL);
                } else if ("interpretation".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_FOUND_REPORT_URL);
                } else if ("cancerdrug".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_COMPANY_TUMOUR_URL);
                } else if ("hospitalrank".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_HOSIPITAL_URL);
                } else if ("childtool".equals(type)) {
                    itemIntent.putExtra("type", AllURL.TYPE_FOUND_CHILD_URL);
                }

                startActivity(itemIntent);
            }
        }
    }

    private void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(READ_MESSAGE);
        // Registered on the host activity, not the fragment, so it must be unregistered in
        // onDestroyView on the same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply closes the progress dialog before it is sent to a parser, and
        // super.handleMessage still sees each message afterwards.
        dismissProgressDialog();
        switch (msg.what) {
            case MSG_WHAT_MESSAGE_NUM:
                dealRequestMessageNum(msg);
                break;
            case MSG_WHAT_MINE_COUPON_LIST_NUM:
                // arg1 == 1 marks a successful reply; for the coupon and red envelope codes any
                // other value leaves their labels unchanged.
                if (msg.arg1 == 1) {
                    dealRequestCouponList(msg);
                }
                break;
            case MSG_WHAT_MINE_REDPAPER_LIST_NUM:
                if (msg.arg1 == 1) {
                    dealRequestRedPaperList(msg);
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private void requestMessageNum() {
        RequestMessage requestMessage = new RequestMessage("memberMsg");
        requestMessage.put("subMsgType", "myNotReadNum");
        request(handler, requestMessage, MSG_WHAT_MESSAGE_NUM);
    }

    private void dealRequestMessageNum(Message message) {
        // A failed or empty unread reply hides the badge and leaves messageNum unchanged.
        if (message.arg1 != 1 || message.obj == null) {
            messageTV.setVisibility(View.INVISIBLE);
        } else {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map responseMap = (Map) StringUtil.getJSONObjFromString(message.obj.toString(), type);
            try {
                // "NotReadNum" arrives as a string, e.g. "3" gives a badge of 3; a missing key or
                // non-numeric text makes parseInt throw NumberFormatException, which resets the
                // count to 0.
                messageNum = Integer.parseInt((String) responseMap.get("NotReadNum"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                messageNum = 0;
            }
            if (messageNum > 0) {
                messageTV.setVisibility(View.VISIBLE);
                messageTV.setText(String.valueOf(messageNum));
            } else {
                messageTV.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestCouponList() {
        RequestMessage reqMsg = new RequestMessage("couponListNum");
        reqMsg.put("version", 1);
        reqMsg.put("UserID", getUserID());
        request(handler, reqMsg, MSG_WHAT_MINE_COUPON_LIST_NUM);
    }

    private void dealRequestCouponList(Message msg) {
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        // A null parse result leaves the coupon label as it was.
        Map<String, Integer> responseMap = (Map) StringUtil.getJSONObjFromString(msg.obj.toString(), type);
        if (responseMap != null) {
            int coupCnt = 0;
            try {
                // Unboxing a missing "ActiveCount" throws, and the broad catch keeps coupCnt at 0,
                // so the label shows zero coupons.
                coupCnt = responseMap.get("ActiveCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
            conponTV.setText(getString(R.string.tab_menu_coupon, coupCnt));
        }
    }

    private void requestRedPaperList() {
        RequestMessage reqMsg = new RequestMessage("redEnvelope");
        reqMsg.put("subMsgType", "stat");
        request(handler, reqMsg, MSG_WHAT_MINE_REDPAPER_LIST_NUM);
    }

    private void dealRequestRedPaperList(Message msg) {
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Map<String, String> responseMap = (Map) StringUtil.getJSONObjFromString(msg.obj.toString(), type);
        if (responseMap != null) {
            // count_num is passed as is to the label format, and totalBalance is kept for the red
            // envelope screen.
            String redPaperCnt = responseMap.get("count_num");
            redPaperAmount = responseMap.get("totalBalance");
            redpaperTV.setText(getString(R.string.tab_menu_respaper, redPaperCnt));
        }
    }

    /**
     * Each index across the four parallel arrays forms one entry; the loop runs over types.length
     * and indexes the other arrays, so they must stay the same length or it throws
     * ArrayIndexOutOfBoundsException.
     */
    private void reSetToolList() {
        toolList = new ArrayList<>();
        //type, title, resId, cls
        String[] types = new String[]{"record", "archive", "consult", "healthcircle", "publish", "collect","",""};
        String[] titles = new String[]{"我的检测记录", "家庭健康档案", "我的咨询", "健康圈", "我的发表", "我的收藏","",""};
        int[] resIds = new int[]{R.drawable.tab_menu_personal_record, R.drawable.tab_menu_personal_archive, R.drawable.tab_menu_personal_consult, R.drawable.tab_menu_personal_healthcircle, R.drawable.tab_menu_personal_publish, R.drawable.tab_menu_personal_collect, 0,0};
        Class<?>[] cls = new Class<?>[]{RecordActivity.class, ArchiveMainActivity.class, MyConsultActivity.class, HealthCircleActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, null, null};

        for (int i = 0; i < types.length; i++) {
            PersonalTabBean bean = new PersonalTabBean();
            bean.setType(types[i]);
            bean.setTitle(titles[i]);
            bean.setResId(resIds[i]);
            bean.setCls(cls[i]);
            toolList.add(bean);
        }
    }

    private void reSetServiceList() {
        serviceList = new ArrayList<>();
        //type, title, resId, cls
        String[] types = new String[]{"selfdiagnosis", "eval", "maintain", "video", "music", "interpretation", "cancerdrug", "hospitalrank", "childtool", "","",""};
        String[] titles = new String[]{"健康自诊", "健康评估", "健康保养", "专家讲座", "养生音乐", "报告解读工具", "肿瘤用药", "医院排行", "儿童工具","","",""};
        int[] resIds = new int[]{R.drawable.tab_menu_personal_selfdiagnosis, R.drawable.tab_menu_personal_eval, R.drawable.tab_menu_personal_maintain, R.drawable.tab_menu_personal_video, R.drawable.tab_menu_personal_music, R.drawable.tab_menu_personal_interpretation, R.drawable.tab_menu_personal_cancerdrug, R.drawable.tab_menu_personal_hospitalrank, R.drawable.tab_menu_personal_childtool,0,0,0};
        Class<?>[] cls = new Class<?>[]{CommonWebViewActivity.class, EvalListActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class, null,null,null};

        for (int i = 0; i < types.length; i++) {
            PersonalTabBean bean = new PersonalTabBean();
            bean.setType(types[i]);
            bean.setTitle(titles[i]);
            bean.setResId(resIds[i]);
            bean.setCls(cls[i]);
            serviceList.add(bean);
        }
    }

    private void reSetOtherList() {
        otherList = new ArrayList<>();
        //type, title, resId, cls
        String[] types = new String[]{"invite", "device", "advice", "about"};
        String[] titles = new String[]{"我的邀请", "我的设备", "建议", "关于"};
        int[] resIds = new int[]{R.drawable.tab_menu_personal_invite, R.drawable.tab_menu_personal_device, R.drawable.tab_menu_personal_advice, R.drawable.tab_menu_personal_about};
        Class<?>[] cls = new Class<?>[]{MyInviteActivity.class, MonitorActivity.class, AdviceActivity.class, AboutAppActivity.class};

        for (int i = 0; i < types.length; i++) {
            PersonalTabBean bean = new PersonalTabBean();
            bean.setType(types[i]);
            bean.setTitle(titles[i]);
            bean.setResId(resIds[i]);
            bean.setCls(cls[i]);
            otherList.add(bean);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made from initData, so initData must run before the view is
        // destroyed.
        getActivity().unregisterReceiver(receiver);
    }
}
