/*
 * Runs a one-to-one consultation chat between the signed-in user and a doctor for one order
 * number. Doctor and consult details come from the launching intent, or from an order-build
 * request when they are missing. Once the order is paid, the history is loaded into
 * chatMessageList, which this activity, ChatMessageAdapter and ConsultSendMessageUtils all work
 * on. Broadcasts deliver incoming messages, send receipts and connection changes, and server
 * replies arrive in handleMessage by their what code. Voice and image messages first get an upload
 * token keyed by objKey, then upload. Closing the order leads to an evaluation popup and then a
 * dialog asking whether the consultation may be made public.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.Manifest;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.ChatMessageAdapter;
import com.gc.app.jsk.constant.HandlerConstant;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultFAQTree;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.consult.util.ConsultHelpUtil;
import com.gc.app.jsk.ui.activity.consult.util.ConsultSendMessageUtils;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.view.CircleImageView;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.jsk.util.TimeTool;
import com.gc.app.jsk.util.record.AudioRecordButton;
import com.gc.app.jsk.util.record.VoicePlayManager;
import com.gc.app.jsk.util.record.VoiceRecoderManager;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.okhttp.server.upload.UploadManager;
import com.okhttp.utils.OkHttpUtils;
import com.okhttp.utils.callback.StringCallback;
import com.okhttp.utils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on its own views, watches the input box so it can swap the send and plus buttons,
 * handles resend and re-upload requests from the adapter, and receives finished voice recordings
 * from the record button.
 */
public class ConsultSingleActivity extends BaseActivity implements
        TextWatcher, ChatMessageAdapter.OnMessageReSendClickListener,
        AudioRecordButton.AudioFinishRecorderListener {
    /**
     * Header views for the doctor's photo, name, department and hospital, filled by
     * initDoctorStatus.
     */
    private CircleImageView docCircleImg;
    private TextView doctorNameTV;
    private TextView doctorDepartTV;
    private TextView doctorHospitalTV;

    private ImageView voiceImg;
    private ImageView keyboardImg;
    private ImageView moreImg;
    private LinearLayout mLlMore;
    private View mBottomView;

    private Button sendBtn;
    private EditText mInputMsgET;
    /**
     * Created only in initBaseData, so it stays null until an order number and a doctor user id
     * are known; refreshMessage and the upload paths use it.
     */
    private ChatMessageAdapter chatAdapter;
    private LinearLayout mInputLayout;
    private AudioRecordButton pressSpeakBtn;

    private LinearLayout mLlEmoj;
    private ViewPager emojViewPager;

    private DoctorInfo mDoctorInfo;
    private ConsultInfo mConsultInfo;
    /**
     * Builds outgoing messages, appends them to the list passed in and sends them; it is bound to
     * mOrderNo and both user ids when created in initBaseData.
     */
    private ConsultSendMessageUtils consultSendMessageUtils;

    private PullToRefreshListView mPullToRefreshListView;
    private RelativeLayout docOnLineLayout;
    private TextView docOnLineServiceTV;
    private EditText mEtEvalContent;
    private PopupWindow mEvalPopupWindow;
    private TextView mTitle;
    private Button mIvFinish;
    private RatingBar mRbEvalRank, mRbQOSRank;

    /**
     * Raw JSON strings from the intent, forwarded as-is in the onlineConsultAdd request when
     * non-empty.
     */
    private String personJson;
    private String doctorJson;
    private String consultJson;
    private String consultType;

    /**
     * Only REQUEST_CODE_SELECTPHOTO and REQUEST_CODE_QUESTION are used as activity request codes;
     * REQUEST_CODE_CONSULT_OPEN is passed as the handler what code for the openHisConsult and
     * pubRecord requests, and handleMessage has no case for it, so their replies only clear the
     * progress dialog.
     */
    private static final int REQUEST_CODE_CONSULT_OPEN = 1411;
    private static final int REQUEST_CODE_SELECTPHOTO = 1412;
    private static final int REQUEST_CODE_QUESTION = 1413;

    /**
     * Handler what codes; each one picks a branch in handleMessage.
     */
    private static final int MSG_WHAT_CONNECTION_CHANGED = 1418;
    private static final int MSG_WHAT_DOCTOR_ORDER_BUILD = 1419;
    public static final int MSG_WHAT_CONSULT_LOAD_MSG_RECORD = 1422;
    private static final int MSG_WHAT_GET_QINIUTOKEN = 5002;

    private static final int DIALOG_TYPE_EVAL = 1;
    private static final int DIALOG_TYPE_CONSULT = 2;
    /**
     * Chooses what the shared exit dialog's OK and cancel buttons do; it is set right after
     * showExitDialog, which is in time because the buttons can only be pressed later.
     */
    private int dialogType = -1;

    /**
     * States for switchViewState; mCurViewState keeps the last one, so the evaluating and finish
     * states run only once.
     */
    private static final int VIEW_CONSULT_EVALING = 0;
    private static final int VIEW_CONSULT_MORE = 1;
    private static final int VIEW_CONSULT_TEXT = 2;
    private static final int VIEW_CONSULT_EMOJ = 3;
    private static final int VIEW_CONSULT_FINISH = 4;

    private static final int VIEW_CONSULT_VOICE = 7;
    private static final int VIEW_CONSULT_KEYBOARD = 8;
    private static final int POPUPWINDOW_EVAL = 102;

    private int mCurViewState = -1;
    private String title = "咨询";
    /**
     * Makes sure the evaluation chat message is sent only once, whether the popup is dismissed or
     * the commit succeeds first.
     */
    private boolean havedEval = false;
    /**
     * Set before closing the order, so that a successful close goes on to the evaluation popup.
     */
    private boolean mIsWillEval = false;// 是否评价

    /**
     * The one list shown by the adapter and handed to ConsultSendMessageUtils, so appends made
     * there show up after notifyDataSetChanged.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
    /**
     * Order number of this chat; incoming messages with another order number are ignored.
     */
    private String mOrderNo = null;

    /**
     * Cleared whenever the picture picker opens; onActivityResult reads the picked items into a
     * local list of the same name.
     */
    private ArrayList<ImageItem> uploadImgPaths = new ArrayList<ImageItem>();

    /**
     * Messages that are waiting for an upload token, keyed by objKey; the token reply carries the
     * objKey back and is matched against this map.
     */
    private Map<String, ChatMessage> uploadMap = new HashMap<String, ChatMessage>();

    /**
     * Set when the receiver is registered, so repeated onResume calls do not register it twice.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Runs on the main thread for the five actions that onResume registers.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("jsk_message".equals(action)) {
                ChatMessage chatMsg = (ChatMessage) intent.getSerializableExtra("message");
                if (chatMsg != null) {
                    String to = chatMsg.getDoctorUserId();
                    // The second assignment replaces the first, so the check below compares the
                    // message's user id with the current user, not the doctor's id.
                    to = chatMsg.getUserId();
                    String orderNo = chatMsg.getOrderNo();
                    // A message is taken only when its order number matches this chat and it is
                    // addressed to the current user; anything else is dropped.
                    if (orderNo != null && orderNo.equals(mOrderNo)) {
                        if (to != null && to.equals(getUserID()))
                            receiveMessage(chatMsg);
                    }
                }
            } else if ("jsk_message_callback".equals(action) || "jsk_message_failed".equals(action)) {
                String receiptId = intent.getStringExtra("receiptId");
                // Only messages of type 1 carry a packet id to match. The first match gets state 1
                // on a callback and state 3 on a failure, is saved to the database and shown, and
                // then the loop stops.
                for (ChatMessage chatMmessage : chatMessageList) {
                    if (chatMmessage.getType() == 1) {
                        if (receiptId != null && receiptId.equals(chatMmessage.getPacketId())) {
                            chatMmessage.setSendState("jsk_message_callback".equals(action) ? 1 : 3);
                            DBManager.updateConsultingRecordSendState(ConsultSingleActivity.this, chatMmessage.getSendState(),
                                    chatMmessage.getObjKey());
                            refreshMessage(chatMessageList);
                            return;
                        }
                    }
                }
            } else if ("xmpp_connection_changed".equals(action)) {
                Message msg = new Message();
                msg.what = MSG_WHAT_CONNECTION_CHANGED;
                // The state defaults to 0 when the extra is missing; changeTitleStatus has no case
                // for 0, so the title stays unchanged.
                msg.obj = intent.getIntExtra("state", 0);
                handler.sendMessage(msg);
            } else if ("consult_view_finish".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Called by BaseActivity; the layout has to be set before initWidget looks up the views.
     */
    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_chat_single);
        initWidget();
    }

    @Override
    protected void initData() {
        initFirstData();
    }

    /**
     * Send, back, finish and the panel buttons are all routed here through the ids below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_et_input_msg:
                switchViewState(VIEW_CONSULT_TEXT);
                break;
            case R.id.chat_iv_image_voice:
                switchViewState(VIEW_CONSULT_VOICE);
                break;
            case R.id.chat_iv_image_keyboard:
                switchViewState(VIEW_CONSULT_KEYBOARD);
                break;
            case R.id.chat_iv_image_emoj:
                switchViewState(VIEW_CONSULT_EMOJ);
                break;
            case R.id.btn_send_msg:
                sendChatMessage();
                break;
            case R.id.chat_iv_image_add:
                switchViewState(VIEW_CONSULT_MORE);
                break;
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.btn_right:// 结束聊天
                // The flag has to be set before the close request, because dealRequestCloseOrder
                // opens the evaluation popup only when it is true.
                mIsWillEval = true;
                requestCloseOrder();
                break;
            case R.id.chat_btn_eval_commit:
                commitEval();
                break;
            case R.id.chat_tv_picture:
                Intent intent1 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_SELECTPHOTO);
                // The list is cleared after the picker starts; picked images come back through
                // onActivityResult, not through this field.
                uploadImgPaths.clear();
                break;
            case R.id.chat_tv_question:
                Intent intent = new Intent(this, ConsultQuestionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QUESTION);
                break;
            case R.id.consult_single_checkdoctorLayout:
                // Doctor details can be shown only once mDoctorInfo is known; before an order is
                // built the tap does nothing.
                if (mDoctorInfo != null) {
                    UserInfo userInfo = getUserInfo();
                    ConsultDocInfoUtil.displayDoctorInfo(this, userInfo, mDoctorInfo, consultType,2);
                }
                break;
            case R.id.consult_single_doctor_service_online:
                dealDoctorService();
                break;
        }
    }

    @Override
    protected void registerListener() {
        mInputMsgET.setOnClickListener(this);
        // Keeps the newest message in view when the input gains or loses focus, since the keyboard
        // shrinks the list.
        mInputMsgET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (chatMessageList.size() > 0)
                    mPullToRefreshListView.getRefreshableView().setSelection(chatMessageList.size() - 1);
            }
        });
        mInputMsgET.addTextChangedListener(this);
        // A pull down posts a message to the handler instead of loading here, so the history query
        // runs in handleMessage.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Message message = handler.obtainMessage();
                message.what = MSG_WHAT_CONSULT_LOAD_MSG_RECORD;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
            case HandlerConstant.MSG_WHAT_CONSULT_ORDER_EVAL:
                dismissProgressDialog();
                dealRequestCommitEval(msg);
                break;
            case HandlerConstant.MSG_WHAT_CONSULT_END_CONSULT:
                dismissProgressDialog();
                dealRequestCloseOrder(msg);
                break;
            case MSG_WHAT_CONNECTION_CHANGED:
                // The obj was boxed from an int in the receiver, so the unboxing cast holds.
                int state = (Integer) msg.obj;
                changeTitleStatus(state);
                break;
            case MSG_WHAT_DOCTOR_ORDER_BUILD:
                // A failed order build (arg1 other than 1) is silently ignored and the chat stays
                // without an order.
                if (msg.arg1 == 1) {
                    dealRequestBuildOrder(msg);
                }
                break;
            case MSG_WHAT_CONSULT_LOAD_MSG_RECORD:
                // The boolean result is not used.
                boolean ret = loadMoreHistoryMessage();
                if (ret) {
                }
                break;
            case MSG_WHAT_GET_QINIUTOKEN:
                dealRequestQiniuToken(msg);
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jsk_message");
        filter.addAction("jsk_message_callback");
        filter.addAction("jsk_message_failed");
        filter.addAction("xmpp_connection_changed");
        filter.addAction("consult_view_finish");
        if (!mReceiverRegistered) {
            registerReceiver(mReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switchViewState(VIEW_CONSULT_MORE);
        switch (requestCode) {
            case REQUEST_CODE_SELECTPHOTO:
                // Each picked image becomes a pending image message in the list and gets its own
                // token request; the list is redrawn once after the loop.
                if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) != null) {
                        List<ImageItem> uploadImgPaths = (ArrayList<ImageItem>) bundle.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
                        for (int i = 0; i < uploadImgPaths.size(); i++) {
                            ChatMessage chatMessage = consultSendMessageUtils.addSelectImages(uploadImgPaths.get(i).getImagePath(),
                                    chatMessageList);
                            requestQiniuToken(chatMessage);
                        }
                        refreshMessage(chatMessageList);
                    }

                }
                break;
            case REQUEST_CODE_QUESTION:
                // The chosen FAQ label is sent as a normal text message, and the view returns to
                // the text state.
                if (resultCode == RESULT_OK) {
                    ConsultFAQTree faq = (ConsultFAQTree) data.getSerializableExtra("question");
                    consultSendMessageUtils.sendTextMessage(faq.getLabel(), chatMessageList);
                    refreshMessage(chatMessageList);
                    switchViewState(VIEW_CONSULT_TEXT);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        VoicePlayManager.getInstance(this, null).stopPlay();
        VoicePlayManager.destroy();
    }

    // *************************widget
    private void initWidget() {
        mIvFinish = (Button) findViewById(R.id.btn_right);

        mTitle = (TextView) findViewById(R.id.text_title);
        docOnLineLayout = (RelativeLayout) findViewById(R.id.consult_single_doctorinfoLayout);
        docCircleImg = (CircleImageView) findViewById(R.id.consult_single_doctor_face);
        doctorNameTV = (TextView) findViewById(R.id.consult_single_doctor_name);
        doctorDepartTV = (TextView) findViewById(R.id.consult_single_doctor_depart);
        doctorHospitalTV = (TextView) findViewById(R.id.consult_single_doctor_hospital);
        docOnLineServiceTV = (TextView) findViewById(R.id.consult_single_doctor_service_online);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Transparent cache colour, selector and divider keep the chat list free of row highlights
        // and separator lines.
        mPullToRefreshListView.getRefreshableView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));

        mBottomView = findViewById(R.id.chat_include_bottom);
        voiceImg = (ImageView) findViewById(R.id.chat_iv_image_voice);
        keyboardImg = (ImageView) findViewById(R.id.chat_iv_image_keyboard);
        pressSpeakBtn = (AudioRecordButton) findViewById(R.id.chat_tv_press_speak);
        mInputLayout = (LinearLayout) findViewById(R.id.chat_ll_input_msg_layout);
        mInputMsgET = (EditText) findViewById(R.id.chat_et_input_msg);
        sendBtn = (Button) findViewById(R.id.btn_send_msg);
        moreImg = (ImageView) findViewById(R.id.chat_iv_image_add);

        mLlEmoj = (LinearLayout) findViewById(R.id.chat_ll_emoj);
        emojViewPager = (ViewPager) findViewById(R.id.chat_vp_emoj);

        mLlMore = (LinearLayout) findViewById(R.id.chat_ll_more);
    }

    // **************************InitData
    private void initFirstData() {
        // Each extra is read only when present, so missing keys leave the fields null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.get("doctorInfo") != null) {
            mDoctorInfo = (DoctorInfo) bundle.getSerializable("doctorInfo");
        }
        if (bundle != null && bundle.get("consultInfo") != null) {
            mConsultInfo = (ConsultInfo) bundle.getSerializable("consultInfo");
        }
        if (bundle != null && bundle.get("Person") != null) {
            personJson = (String) bundle.get("Person");
        }
        if (bundle != null && bundle.get("Doctor") != null) {
            doctorJson = (String) bundle.get("Doctor");
        }
        if (bundle != null && bundle.get("Consult") != null) {
            consultJson = (String) bundle.get("Consult");
        }
        if (bundle != null && bundle.get("consultType") != null) {
            consultType = (String) bundle.get("consultType");
        }
        Log.i(TAG, "咨询类型:" + consultType);
        // Maps the consult type code to a title, e.g. "YZ32" gives 营养咨询; an unknown or empty code
        // keeps the default 咨询.
        if (!TextUtils.isEmpty(consultType)) {
            if ("MFZX".equals(consultType)) {
                title = "免费咨询";
            } else if ("ZJMZ".equals(consultType)) {
                title = "专家面诊咨询";
            } else if ("DBZX".equals(consultType)) {
                title = "大病咨询";
            } else if ("JZPT".equals(consultType)) {
                title = "就诊陪同咨询";
            } else if ("QYFW".equals(consultType)) {
                title = "企业服务咨询";
            } else if ("SRYS".equals(consultType)) {
                title = "私人医生咨询";
            } else if ("YZ33".equals(consultType)) {
                title = "报告解读咨询";
            } else if ("YZ31".equals(consultType)) {
                title = "中医理疗咨询";
            } else if ("YZ32".equals(consultType)) {
                title = "营养咨询";
            }
        }
        mTitle.setText(title);
        // Places the finish button at the right of the title bar, centred vertically with a right
        // margin of 10 pixels; it stays hidden until the text state shows it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = 10;
        mIvFinish.setLayoutParams(params);
        mIvFinish.setBackgroundResource(R.drawable.consult_single_finish);
        mIvFinish.setVisibility(View.GONE);

        // Without both doctor and consult details there is no order yet; the dialog's OK starts
        // requestBuildOrder and cancel closes the screen. MFZX and QYFW get a message saying the
        // question was already received.
        if (mDoctorInfo == null || mConsultInfo == null) {
            final String content;
            if ("MFZX".equals(consultType) || "QYFW".equals(consultType)) {
                content = "您已进入医生咨询系统，问题已收到，请稍后。";
            } else {
                content = "您已进入医生咨询系统，请简单描述您需要解决的问题。";
            }
            showExitDialog("提示", content, "好的", "取消", ConsultSingleActivity.this);
            dialogType = DIALOG_TYPE_CONSULT;
        } else {
            mOrderNo = mConsultInfo.getOrderNo();
            // An empty order number returns early, so the view stays blank and the
            // jsk_read_message broadcast below is not sent.
            if (TextUtils.isEmpty(mOrderNo)) {
                return;
            }
            initBaseData();
        }
        Intent intent = new Intent("jsk_read_message");
        sendBroadcast(intent);
    }

    /**
     * 标题状态变更
     * 
     * @param state
     */
    private void changeTitleStatus(int state) {
        // Maps connection states to title suffixes: 1 and 4 show not connected, 2 shows
        // connecting, 3 shows the plain title; other values leave the title as it is.
        switch (state) {
            case 1:
            case 4:
                mTitle.setText(title + "(未连接...)");
                break;
            case 2:
                mTitle.setText(title + "(连接中...)");
                break;
            case 3:
                mTitle.setText(title);
                break;
        }
    }

    /**
     * 初始化医生信息、历史记录及聊天列表
     */
    private void initBaseData() {
        // Without a doctor user id no adapter or sender is created, and the chat cannot show or
        // send messages.
        if (mDoctorInfo == null || mDoctorInfo.getDoctorUserId() == null)
            return;
        initDoctorStatus();
        consultSendMessageUtils = new ConsultSendMessageUtils(this, handler, mOrderNo, getUserID(), mDoctorInfo.getDoctorUserId());
        pressSpeakBtn.setAudioFinishRecorderListener(this);

        // The current time is the cut-off for the first history query; later pages use the time of
        // the first listed message.
        String mCreateTime = TimeTool.getDateTimeString(new Date());
        List<ChatMessage> list = ConsultHelpUtil.getHistoryMessages(this, mOrderNo, mCreateTime);
        chatMessageList.addAll(list);
        ConsultHelpUtil.sortChatMessage(chatMessageList);

        // Marks all stored records of this order as read once they are shown.
        DBManager.updateConsultRecordReadStatus(this, mOrderNo);

        // The user's avatar URL is the image server base plus the stored photo path; the adapter
        // also gets the sender so it can resend from a row.
        chatAdapter = new ChatMessageAdapter(this, chatMessageList, RequestURL.getImgServerURL() + getUserInfo().getPhoto(),
                mDoctorInfo, "", getUserInfo(), consultSendMessageUtils);
        chatAdapter.setConsultType(consultType);

        mPullToRefreshListView.setAdapter(chatAdapter);
        chatAdapter.setOnReSendClickListener(this);
        consultSendMessageUtils.initEmojViewsAdapter(this, emojViewPager, mInputMsgET);
        switchViewState(VIEW_CONSULT_TEXT);
    }

    /**
     * 初始化医生服务状态
     */
    private void initDoctorStatus() {
        // The MFZX assistant (doctor type DC10) shows a fixed avatar and name and disables the
        // doctor-detail tap; any other doctor shows their own photo, name, department and
        // hospital.
        docOnLineLayout.setVisibility(View.VISIBLE);

        // 免费咨询助理
        if ("MFZX".equals(consultType) && "DC10".equals(mDoctorInfo.getDoctorType())) {
            docCircleImg.setImageResource(R.drawable.consult_assistant_head_default);
            doctorNameTV.setText("安禾医生助理");
            findViewById(R.id.consult_single_checkdoctorLayout).setEnabled(false);
        } else {
            ImageLoaderUtil.displayImage(this, mDoctorInfo.getPhoto(), docCircleImg,R.drawable.sign_head_default);
            doctorNameTV.setText(mDoctorInfo.getDoctorName());
            doctorDepartTV.setText(mDoctorInfo.getDeptCatName());
            doctorHospitalTV.setText(mDoctorInfo.getHospialName());
            findViewById(R.id.consult_single_checkdoctorLayout).setEnabled(true);
        }
        // The on-site service link appears only for ZJMZ, DBZX and JZPT with a doctor type other
        // than DC10; it is never hidden again here.
        if ("ZJMZ".equals(consultType) || "DBZX".equals(consultType) || "JZPT".equals(consultType)) {
            // 非 DC10 类型的医生显示现场服务
            if (!"DC10".equals(mDoctorInfo.getDoctorType())) {
                docOnLineServiceTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发送首次消息
     */
    private void sendFirstMessage() {
        // A tip message always goes first; what follows depends on the consult type.
        consultSendMessageUtils.sendTipMessage();

        // 专家面诊,大病咨询或就诊陪同
        if ("ZJMZ".equals(consultType) || "DBZX".equals(consultType) || "JZPT".equals(consultType)) {
            // ZJMZ, DBZX and JZPT send only a greeting instead of the patient summary.
            consultSendMessageUtils.sendGreetMessage(chatMessageList);
        } else {
            if (mConsultInfo.getMedicalImgs() != null && mConsultInfo.getMedicalImgs().length() > 0) {
                // medicalImgs is a comma-separated list of storage keys; each key becomes a
                // download URL and is sent as its own image message, so "a,b" sends two images.
                String[] imagePathItem = mConsultInfo.getMedicalImgs().split(",");
                for (int i = 0; i < imagePathItem.length; i++) {
                    String url = RequestURL.getQiniuDownloadServerURL(imagePathItem[i]);
                    consultSendMessageUtils.sendMedicImageMessage(url, chatMessageList);
                }
            }
            // Sex stays null for codes other than AX01 and AX02, and StringBuilder then appends
            // the text null.
            String sex = null;
            if ("AX01".equals(mConsultInfo.getPSex())) {
                sex = "男";
            } else if ("AX02".equals(mConsultInfo.getPSex())) {
                sex = "女";
            }
            // Builds disease（name，sex，age）; for disease D, name N, code AX02 and age 30 this gives
            // D（N，女，30）.
            String content = new StringBuilder(mConsultInfo.getDisease()).append("（").append(mConsultInfo.getPName()).append("，").append(sex)
                    .append("，").append(mConsultInfo.getPAge()).append("）").toString();
            if (!TextUtils.isEmpty(content))
                consultSendMessageUtils.sendTextMessage(content, chatMessageList);
        }
        refreshMessage(chatMessageList);
    }

    /**
     * 更新对话列表
     */
    private void refreshMessage(List<ChatMessage> messages) {
        // Redraws the adapter and scrolls to the last index, e.g. a list of 12 messages selects
        // index 11; an empty or null list only redraws.
        chatAdapter.notifyDataSetChanged();
        if (messages != null && messages.size() > 0)
            mPullToRefreshListView.getRefreshableView().setSelection(messages.size() - 1);// 滚动条移动到底部
    }

    /**
     * 咨询服务请求建单
     */
    private void requestBuildOrder() {
        // Builds the online consult order from the consult type and whichever JSON extras are
        // present; the reply arrives under MSG_WHAT_DOCTOR_ORDER_BUILD.
        showProgressDialog("");
        RequestMessage reqMsg = new RequestMessage("onlineConsultAdd");
        reqMsg.put("ServCat", consultType);
        if (!TextUtils.isEmpty(personJson)) {
            reqMsg.put("person", personJson);
        }
        if (!TextUtils.isEmpty(doctorJson)) {
            reqMsg.put("doctor", doctorJson);
        }
        if (!TextUtils.isEmpty(consultJson)) {
            reqMsg.put("consult", consultJson);
        }
        // Sent with request version 5.
        reqMsg.setVersion(5);

        request(handler, reqMsg, MSG_WHAT_DOCTOR_ORDER_BUILD);
    }

    /**
     * 咨询服务建单返回
     * 
     * @param msg
     */
    private void dealRequestBuildOrder(Message msg) {
        // Reads the data object of the reply. Doctor and consult are parsed from it with gson when
        // the keys are present, otherwise the old values are kept.
        try {
            if (!TextUtils.isEmpty(msg.obj.toString())) {
                JSONObject dataJSON = (new JSONObject(msg.obj.toString())).optJSONObject("data");
                if (dataJSON == null) {
                    showCenterToast("数据异常");
                } else {
                    if (dataJSON.has("doctor")) {
                        JSONObject doctorJSON = dataJSON.optJSONObject("doctor");
                        mDoctorInfo = gson.fromJson(doctorJSON.toString(), DoctorInfo.class);
                    }
                    if (dataJSON.has("consult")) {
                        JSONObject consultJSON = dataJSON.optJSONObject("consult");
                        mConsultInfo = gson.fromJson(consultJSON.toString(), ConsultInfo.class);
                    }

                    // A missing consult leaves mOrderNo null and nothing further happens.
                    mOrderNo = mConsultInfo == null ? null : mConsultInfo.getOrderNo();
                    if (!TextUtils.isEmpty(mOrderNo)) {
                        // Pay state T opens the chat and sends the first messages; F opens the
                        // purchase screen with both objects; any other value does nothing.
                        if ("T".equals(mConsultInfo.getPayState())) {
                            initBaseData();
                            sendFirstMessage();
                        } else if ("F".equals(mConsultInfo.getPayState())) {
                            Intent intent = new Intent();
                            intent.setClass(this, ConsultBuyActivity.class);
                            intent.putExtra("doctorInfo", mDoctorInfo);
                            intent.putExtra("consultInfo", mConsultInfo);
                            startActivity(intent);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showCenterToast("数据异常");
        }
    }

    @Override
    public void onExitDialogCancelClick() {
        // For the evaluation dialog, cancel sends IsPubConsult F; for the consult dialog, cancel
        // closes the screen.
        switch (dialogType) {
            case DIALOG_TYPE_EVAL:
                requestOpenConsult("F");
                break;
            case DIALOG_TYPE_CONSULT:
                finish();
                break;
        }
        super.onExitDialogCancelClick();
    }

    @Override
    public void onExitDialogOKClick() {
        // For the evaluation dialog, OK sends IsPubConsult T; for the consult dialog, OK builds
        // the order.
        switch (dialogType) {
            case DIALOG_TYPE_EVAL:
                requestOpenConsult("T");
                break;
            case DIALOG_TYPE_CONSULT:
                requestBuildOrder();
                break;
        }
        super.onExitDialogOKClick();
    }

    /**
     * 查询历史消息并显示
     */
    private boolean loadMoreHistoryMessage() {
        // With no adapter there is no chat yet, and the pull is ignored.
        if (chatAdapter == null)
            return true;
        if (chatMessageList.size() > 0) {
            // The time of the item at index 0 is the cut-off for the next page of history; the
            // results are merged into the list and sorted again by ConsultHelpUtil.
            String mCreateTime = chatMessageList.get(0).getTime();
            List<ChatMessage> list = ConsultHelpUtil.getHistoryMessages(this, mOrderNo, mCreateTime);
            chatMessageList.addAll(list);
            ConsultHelpUtil.sortChatMessage(chatMessageList);
            chatAdapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();
        }
        return false;
    }

    /**
     * H5定向到现场服务
     */
    private void dealDoctorService() {
        // Maps ZJMZ to vip, DBZX to seriousDis and JZPT to doc. Other types keep an empty type,
        // which still goes into the URL.
        String type = "";
        if ("ZJMZ".equals(consultType)) {
            type = "vip";
        } else if ("DBZX".equals(consultType)) {
            type = "seriousDis";
        } else if ("JZPT".equals(consultType)) {
            type = "doc";
        }
        // Opens the web page only when the network is available, e.g. ZJMZ loads
        // ...external_mapping.jsp?type=vip&sid=<sid>&deviceType=android in ConsultWebViewActvity.
        if (isNetWorkAvailable()) {
            String url = RequestURL.getH5ServerURL() + "/mobile/mapping/external_mapping.jsp" + "?type=" + type + "&sid="
                    + getUserInfo().sid + "&deviceType=android";
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(this, ConsultWebViewActvity.class);
            startActivity(intent);
        }
    }

    /**
     * 发送普通消息
     */
    private void sendChatMessage() {
        // Empty input shows a toast and sends nothing; otherwise the text is sent, the list is
        // redrawn and the input is cleared.
        String msg = mInputMsgET.getText().toString();
        if (StringUtil.isEmpty(msg)) {
            Toast.makeText(this, "消息不能为空！！！", Toast.LENGTH_SHORT).show();
        } else {
            consultSendMessageUtils.sendTextMessage(msg, chatMessageList);
            refreshMessage(chatMessageList);
            mInputMsgET.setText("");
        }
    }

    // ************************Request Server
    /**
     * 请求关闭订单
     */
    private void requestCloseOrder() {
        // Sends the close request only when the consult has an order number; the reply arrives
        // under MSG_WHAT_CONSULT_END_CONSULT.
        if (mConsultInfo != null && !TextUtils.isEmpty(mConsultInfo.getOrderNo())) {
            showProgressDialog("处理中...");
            RequestMessage reqMsg = new RequestMessage("onlineConsultclose");
            reqMsg.put("OrderNo", mConsultInfo.getOrderNo());
            request(handler, reqMsg, HandlerConstant.MSG_WHAT_CONSULT_END_CONSULT);
        }
    }

    /**
     * 关闭订单返回处理
     * 
     * @param msg
     */
    private void dealRequestCloseOrder(Message msg) {
        // On success, and only if an evaluation was asked for, shows the evaluation popup and
        // sends the consult_over broadcast; a failed close changes nothing.
        if (msg.arg1 == 1) {
            if (mIsWillEval) {
                switchViewState(VIEW_CONSULT_EVALING);
                mIsWillEval = false;
                Intent intent = new Intent("consult_over");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * 初始化评价弹出框
     */
    private void initEvalPopupWindow() {
        // The popup fills the screen width, wraps its height and takes focus; a background
        // drawable together with outside touch lets a tap outside dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_consult_eval, null);
        mRbEvalRank = (RatingBar) view.findViewById(R.id.consult_eval_ratingbar1);
        mRbQOSRank = (RatingBar) view.findViewById(R.id.consult_eval_ratingbar2);
        mEtEvalContent = (EditText) view.findViewById(R.id.chat_et_eval_msg);
        mEvalPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mEvalPopupWindow.setFocusable(true);
        mEvalPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mEvalPopupWindow.setOutsideTouchable(true);
        // Dismissing without a committed evaluation still sends the typed text as the evaluation
        // message, once, because havedEval is then set.
        mEvalPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                if (!havedEval) {
                    consultSendMessageUtils.sendEvalMessage(mEtEvalContent.getText().toString(), chatMessageList);
                    refreshMessage(chatMessageList);
                    mEtEvalContent.setText("");
                    havedEval = true;
                }
            }
        });
        mEvalPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 提交评价
     */
    private void commitEval() {
        // Both ratings are cut to whole stars, e.g. 3.5 becomes 3.
        int item = (int) mRbEvalRank.getRating();
        int qosrank = (int) mRbQOSRank.getRating();
        requestCommitEval(mEtEvalContent.getText().toString(), item, qosrank);
    }

    /**
     * 请求提交评价
     */
    private void requestCommitEval(String desc, int evalRank, int qosRank) {
        // Requires mOrderNo; the reply arrives under MSG_WHAT_CONSULT_ORDER_EVAL.
        if (!TextUtils.isEmpty(mOrderNo)) {
            showProgressDialog("请稍候");
            RequestMessage reqMsg = new RequestMessage("onlineConsultEvaluate");
            reqMsg.put("OrderNo", mOrderNo);
            reqMsg.put("Description", desc);
            reqMsg.put("EvalRank", Integer.valueOf(evalRank));
            reqMsg.put("QOSRank", Integer.valueOf(qosRank));
            request(handler, reqMsg, HandlerConstant.MSG_WHAT_CONSULT_ORDER_EVAL);
        }
    }

    /**
     * 提交评价返回处理
     * 
     * @param msg
     */
    private void dealRequestCommitEval(Message msg) {
        // On success, asks whether the consultation may be made public and sets the dialog type so
        // the answer goes to requestOpenConsult.
        if (msg.arg1 == 1) {
            showExitDialog("提交成功！", getString(R.string.commit_eval_order), "同意", "不同意", this);
            dialogType = DIALOG_TYPE_EVAL;
            // havedEval is set before the finish state below dismisses the popup, so the dismiss
            // listener does not send a second evaluation message.
            if (!havedEval) {
                consultSendMessageUtils.sendEvalMessage(mEtEvalContent.getText().toString(), chatMessageList);
                refreshMessage(chatMessageList);
                mEtEvalContent.setText("");
                havedEval = true;
            }
            Intent intent = new Intent("consultDoctor_change_consultCount");
            sendBroadcast(intent);
        } else
            showToast("订单评价出错，请稍后再试！");
        // Runs on success and on failure alike: the bottom bar is hidden and the popup closed, and
        // after a failure the dismiss sends the typed text as the evaluation message.
        switchViewState(VIEW_CONSULT_FINISH);
    }

    /**
     * 是否同意公开咨询
     * 
     * @param status
     */
    private void requestOpenConsult(String status) {
        // Sends T or F as IsPubConsult for this order; nothing is sent without an order number.
        if (mConsultInfo != null && !TextUtils.isEmpty(mConsultInfo.getOrderNo())) {
            RequestMessage reqMsg = new RequestMessage("openHisConsult");
            reqMsg.put("OrderNo", mConsultInfo.getOrderNo());
            reqMsg.put("IsPubConsult", status);
            request(handler, reqMsg, REQUEST_CODE_CONSULT_OPEN);
        }
    }

    /**
     * 切换视图控件状态
     * 
     * @param stateId
     */
    private void switchViewState(int stateId) {
        // VIEW_CONSULT_EVALING and VIEW_CONSULT_FINISH run only once each in a row. MORE and EMOJ
        // toggle their panels on repeated taps. VOICE and KEYBOARD swap the input row and do not
        // change mCurViewState.
        switch (stateId) {
            case VIEW_CONSULT_EVALING:// 评价中
                // Hides the finish button and the bottom bar, shows the evaluation popup and
                // closes the keyboard.
                if (mCurViewState != VIEW_CONSULT_EVALING) {
                    mIvFinish.setVisibility(View.GONE);
                    mCurViewState = VIEW_CONSULT_EVALING;
                    showPopupWindow(POPUPWINDOW_EVAL);
                    mBottomView.setVisibility(View.GONE);
                    hideSoftInputView();
                    mIsWillEval = false;
                }
                break;
            case VIEW_CONSULT_MORE:// 加号视图
                // Opening the plus panel focuses the input but hides the keyboard; a second tap
                // hides the panel. The emoji panel is always closed.
                mCurViewState = VIEW_CONSULT_MORE;

                dismissPopupWindow(POPUPWINDOW_EVAL);
                mBottomView.setVisibility(View.VISIBLE);

                if (mLlMore.getVisibility() == View.GONE) {
                    mLlMore.setVisibility(View.VISIBLE);
                    mInputMsgET.requestFocus();
                    hideSoftInputView();
                } else {
                    mLlMore.setVisibility(View.GONE);
                }
                if (mLlEmoj.getVisibility() == View.VISIBLE)
                    mLlEmoj.setVisibility(View.GONE);
                break;
            case VIEW_CONSULT_TEXT:// 文本显示
                // Shows the finish button and bottom bar, scrolls to the newest message and closes
                // both panels.
                mCurViewState = VIEW_CONSULT_TEXT;
                mIvFinish.setVisibility(View.VISIBLE);
                dismissPopupWindow(POPUPWINDOW_EVAL);
                mBottomView.setVisibility(View.VISIBLE);
                if (chatMessageList.size() > 0)
                    mPullToRefreshListView.getRefreshableView().setSelection(chatMessageList.size() - 1);
                if (mLlEmoj.getVisibility() == View.VISIBLE)
                    mLlEmoj.setVisibility(View.GONE);
                if (mLlMore.getVisibility() == View.VISIBLE)
                    mLlMore.setVisibility(View.GONE);
                break;
            case VIEW_CONSULT_EMOJ:// 表情显示
                mCurViewState = VIEW_CONSULT_EMOJ;
                mBottomView.setVisibility(View.VISIBLE);
                // Like the plus panel: the first tap opens emoji and closes the plus panel, and a
                // second tap closes both.
                if (mLlEmoj.getVisibility() == View.GONE) {
                    mLlEmoj.setVisibility(View.VISIBLE);
                    mLlMore.setVisibility(View.GONE);
                    mInputMsgET.requestFocus();
                    hideSoftInputView();
                } else {
                    mLlEmoj.setVisibility(View.GONE);
                    mLlMore.setVisibility(View.GONE);
                }
                break;
            case VIEW_CONSULT_FINISH:
                // Hides the finish button and bottom bar and closes the evaluation popup, so the
                // chat can no longer be used to send.
                if (mCurViewState != VIEW_CONSULT_FINISH) {
                    mIvFinish.setVisibility(View.GONE);
                    mCurViewState = VIEW_CONSULT_FINISH;
                    mBottomView.setVisibility(View.GONE);
                    dismissPopupWindow(POPUPWINDOW_EVAL);
                }
                break;

            case VIEW_CONSULT_VOICE:
                // Swaps the text row for the hold-to-speak button and shows the plus icon in place
                // of send.
                voiceImg.setVisibility(View.GONE);
                keyboardImg.setVisibility(View.VISIBLE);
                mInputLayout.setVisibility(View.GONE);
                pressSpeakBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
                moreImg.setVisibility(View.VISIBLE);
                hideSoftInputView();
                if (mLlMore.getVisibility() == View.VISIBLE)
                    mLlMore.setVisibility(View.GONE);
                if (mLlEmoj.getVisibility() == View.VISIBLE)
                    mLlEmoj.setVisibility(View.GONE);
                break;

            case VIEW_CONSULT_KEYBOARD:
                keyboardImg.setVisibility(View.GONE);
                voiceImg.setVisibility(View.VISIBLE);
                pressSpeakBtn.setVisibility(View.GONE);
                mInputLayout.setVisibility(View.VISIBLE);
                mInputMsgET.requestFocus();
                // Whitespace-only text counts as empty here, e.g. "  " shows the plus icon rather
                // than send, the same rule as onTextChanged.
                String str = mInputMsgET.getText().toString();
                if (TextUtils.isEmpty(str) || str.trim().length() <= 0) {
                    sendBtn.setVisibility(View.GONE);
                    moreImg.setVisibility(View.VISIBLE);
                } else {
                    moreImg.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                }
                showSoftInputView();
                if (mLlMore.getVisibility() == View.VISIBLE)
                    mLlMore.setVisibility(View.GONE);
                if (mLlEmoj.getVisibility() == View.VISIBLE)
                    mLlEmoj.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView() {
        // Uses the token of the focused view, so nothing happens when no view has focus.
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInputView() {
        // The keyboard is requested only when some view has focus; the list then scrolls to the
        // newest message either way.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInputMsgET, 0);
        if (chatMessageList.size() > 0)
            mPullToRefreshListView.getRefreshableView().setSelection(chatMessageList.size() - 1);
    }

    @Override
    public void onRecordFinished(float seconds, String filePath) {

        // Adds a pending voice message for the recording, shows it and requests its upload token.
        ChatMessage chatMessage = consultSendMessageUtils.addRecordVoice(seconds, filePath, chatMessageList);
        refreshMessage(chatMessageList);
        requestQiniuToken(chatMessage);
    }

    /**
     * 接收到消息处理
     * 
     * @param message
     */
    private void receiveMessage(ChatMessage message) {
        // eval closes the order and then opens the evaluation. isReqPubRecord asks about the
        // health record and is listed. tip only shows a toast and is not listed. Anything else is
        // listed and marked read.
        if ("eval".equals(message.getMsgType())) {
            mIsWillEval = true;
            requestCloseOrder();
        } else if ("isReqPubRecord".equals(message.getMsgType())) {
            // Pressing OK sends pubRecord T and a chat reply 同意; cancel sends F and 不同意.
            showDialog("提示", "是否向医生开放健康档案？", ConsultSingleActivity.this, new OnButtonClickListener() {
                @Override
                public void onClick(int value) {
                    if (value == 1) {
                        requestPubRecord("T");
                        consultSendMessageUtils.sendPubRecordMessage("同意", chatMessageList);
                        refreshMessage(chatMessageList);
                    } else {
                        requestPubRecord("F");
                        consultSendMessageUtils.sendPubRecordMessage("不同意", chatMessageList);
                        refreshMessage(chatMessageList);
                    }
                }
            });
            // Skips a message that is already listed according to ChatMessage.equals, so a
            // repeated broadcast is not shown twice.
            if (!chatMessageList.contains(message))
                chatMessageList.add(message);
            refreshMessage(chatMessageList);
            DBManager.updateConsultRecordReadStatus(this, mOrderNo);
        } else if ("tip".equals(message.getMsgType())) {
            showCenterToast(message.getContent());
        } else {
            if (!chatMessageList.contains(message))
                chatMessageList.add(message);
            refreshMessage(chatMessageList);
            DBManager.updateConsultRecordReadStatus(this, mOrderNo);
        }
    }

    /**
     * Reports 1 for OK and 0 for cancel from showDialog.
     */
    private interface OnButtonClickListener {
        void onClick(int value);
    }

    /**
     * 自定义dialog
     * 
     * @param title
     * @param content
     * @param context
     * @param listener
     */
    public void showDialog(String title, String content, Context context, final OnButtonClickListener listener) {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default alert layout.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.my_dialog);
        TextView text_dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        TextView txt_dialog_content = (TextView) window.findViewById(R.id.dialog_content);

        text_dialog_title.setText(title);
        txt_dialog_content.setText(content);

        Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The dialog is dismissed before the listener runs, so the listener can open other
                // views.
                listener.onClick(1);
            }
        });

        Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                dlg.cancel();
                listener.onClick(0);
            }
        });
    }

    /**
     * 请求 是否公开健康档案
     * 
     * @param IsPubRecord
     */
    private void requestPubRecord(String IsPubRecord) {
        // Sends T or F as IsPubRecord for this order; nothing is sent without an order number.
        if (mConsultInfo != null && !TextUtils.isEmpty(mConsultInfo.getOrderNo())) {
            RequestMessage reqMsg = new RequestMessage("pubRecord");
            reqMsg.put("OrderNo", mConsultInfo.getOrderNo());
            reqMsg.put("IsPubRecord", IsPubRecord);
            request(handler, reqMsg, REQUEST_CODE_CONSULT_OPEN);
        }
    }

    /**
     * 显示PopupWindow
     * 
     * @param id
     */
    private void showPopupWindow(int id) {
        // The popup is built on first use and reused after that; it is not shown twice.
        switch (id) {
            case POPUPWINDOW_EVAL:
                if (mEvalPopupWindow == null) {
                    initEvalPopupWindow();
                }
                if (!mEvalPopupWindow.isShowing()) {
                    // Constructed with WRAP_CONTENT, getHeight returns -2, so the y offset is
                    // sHeight - 3, e.g. 1917 for a height of 1920.
                    mEvalPopupWindow.showAtLocation(mPullToRefreshListView, Gravity.CENTER_HORIZONTAL, 0, JSKApplication.sHeight
                            - mEvalPopupWindow.getHeight() - 5);
                    backgroundAlpha(0.5f);
                }
                break;
        }
    }

    /**
     * 隐藏PopupWindow
     * 
     * @param id
     */
    private void dismissPopupWindow(int id) {
        switch (id) {
            case POPUPWINDOW_EVAL:
                // A no-op when the popup was never built or is already hidden.
                if (mEvalPopupWindow != null && mEvalPopupWindow.isShowing()) {
                    mEvalPopupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text other than whitespace shows send instead of plus and closes both panels; "  "
        // counts as empty.
        if (s.toString().trim().length() > 0) {
            moreImg.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
            if (mLlMore.getVisibility() == View.VISIBLE)
                mLlMore.setVisibility(View.GONE);
            if (mLlEmoj.getVisibility() == View.VISIBLE)
                mLlEmoj.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.GONE);
            moreImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void reUpload(ChatMessage message) {
        // Starts the token and upload cycle again with the same message.
        requestQiniuToken(message);
    }

    @Override
    public void reSend(ChatMessage message) {
        // The list is redrawn only when the sender reports that it resent; any exception is
        // printed and swallowed.
        try {
            boolean ret = consultSendMessageUtils.reSend(message, chatMessageList);
            if (ret)
                refreshMessage(chatMessageList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestQiniuToken(ChatMessage chatMessage) {
        // A null message, e.g. from a failed recording or image add, only shows a toast.
        if (chatMessage == null) {
            showCenterToast("文件不存在！");
        } else {

            // Parked by objKey until the token reply names it; a second request for the same
            // objKey replaces the entry.
            uploadMap.put(chatMessage.getObjKey(), chatMessage);
            RequestMessage params = new RequestMessage("qiniuUpload");
            params.put("objKey", chatMessage.getObjKey());
            // Voice uploads ask for mp3 transcoding; other files send an empty avthumb.
            if ("voice".equals(chatMessage.getMsgType()))
                params.put("avthumb", "mp3");
            else
                params.put("avthumb", "");
            request(handler, params, MSG_WHAT_GET_QINIUTOKEN);
        }
    }

    private void dealRequestQiniuToken(Message msg) {
        // The reply must hold both token and objKey; otherwise only an error is logged and the
        // message stays pending.
        if (msg.arg1 == 1) {
            String string = msg.obj.toString();
            Map<String, String> map = (Map<String, String>) StringUtil.getJSONObjFromString(string, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null || !map.containsKey("token") || !map.containsKey("objKey")) {
                Log.e(TAG, "token或者objKey为空");
            } else {
                String qiniuToken = map.get("token");
                String objKey = map.get("objKey");
                Log.i(TAG, "objKey = " + objKey);
                // An objKey not found in uploadMap is ignored; voice goes to a direct form upload,
                // anything else to UploadManager.
                if (uploadMap.containsKey(objKey)) {
                    ChatMessage chatMessage = uploadMap.get(objKey);
                    if (chatMessage != null) {
                        if ("voice".equals(chatMessage.getMsgType())) {
                            uploadQiniuVoice(qiniuToken, chatMessage);
                        } else {
                            uploadQiniuPic(qiniuToken, chatMessage);
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "token或者objKey为空");
        }
    }

    private void uploadQiniuPic(String qiniuToken, ChatMessage chatMessage) {
        // The adapter's listener is tagged with the message so that upload progress and results
        // update that row.
        ChatMessageAdapter.MyUploadListener listener = chatAdapter.new MyUploadListener();
        listener.setUserTag(chatMessage);
        String url = RequestURL.getQiniuUploadServerURL();
        UploadManager.getInstance(this).addTask(url, new File(chatMessage.getContent()), chatMessage.getObjKey(), listener, qiniuToken);
    }

    /**
     * 上传语音
     * 
     * @param qiniuToken
     * @param chatMessage
     */
    private void uploadQiniuVoice(String qiniuToken, final ChatMessage chatMessage) {
        // The message content is the local file path of the recording.
        final File file = new File(chatMessage.getContent());
        if (file != null) {
            String url = RequestURL.getQiniuUploadServerURL();
            ((PostRequest) OkHttpUtils
                    .post(url)//
                    .tag(this)//
                    .params("key", chatMessage.getObjKey())//
                    .params("token", qiniuToken)//
                    .params("file", file))//
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            // On success the reply must hold key, which becomes the download URL;
                            // a reply without key or with bad JSON sets the message to state 3
                            // with the local path kept, so it can be re-uploaded.
                            String url = "";
                            try {
                                JSONObject json = new JSONObject(s);
                                if (!json.has("key")) {
                                    showCenterToast("上传录音失败!");
                                    consultSendMessageUtils.setList(chatMessageList);
                                    consultSendMessageUtils.reSetChatMessage(chatMessage, chatMessage.getContent(), 3, 0);
                                    chatAdapter.notifyDataSetChanged();
                                    return;
                                }
                                String key = json.optString("key");
                                url = RequestURL.getQiniuDownloadServerURL(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showCenterToast("上传录音失败!");
                                consultSendMessageUtils.setList(chatMessageList);
                                consultSendMessageUtils.reSetChatMessage(chatMessage, chatMessage.getContent(), 3, 0);
                                chatAdapter.notifyDataSetChanged();
                                return;
                            }
                            // The voice message is sent with the download URL only after the
                            // upload succeeds.
                            consultSendMessageUtils.sendRecordVoice(chatMessage, url, chatMessageList);
                            chatAdapter.notifyDataSetChanged();
                            // 以下载地址的摘要重命名本地录音文件
                            String newUrl = null;
                            try {
                                // If digesting throws, newUrl stays null and the target name
                                // becomes null.amr.
                                newUrl = MD5Util.digest(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The recording is moved to the voice cache folder under the MD5 of
                            // its download URL with an .amr suffix; the result of the rename is
                            // only logged.
                            File newFile = new File(VoiceRecoderManager.CACHE_VOICE_FILE_PATH + File.separator + newUrl + ".amr");
                            boolean flag = file.renameTo(newFile);
                            if (flag) {
                                Log.e("ConsultSingleActivity", "文件重命名成功");
                            } else {
                                Log.e("ConsultSingleActivity", "文件重命名失败");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            // A network failure marks the message as failed (state 3), just like a
                            // bad reply.
                            super.onError(isFromCache, call, response, e);
                            showCenterToast("上传录音失败!");
                            consultSendMessageUtils.setList(chatMessageList);
                            consultSendMessageUtils.reSetChatMessage(chatMessage, chatMessage.getContent(), 3, 0);
                            chatAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                            super.upProgress(currentSize, totalSize, progress, networkSpeed);
                        }
                    });
        }
    }

}
