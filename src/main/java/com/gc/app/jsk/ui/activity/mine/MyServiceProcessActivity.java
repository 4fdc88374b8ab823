/*
 * Shows the progress of one consultation order and lets the user rate it once it is complete. The
 * order number, doctor id and consult type come from the launching intent. initData builds the
 * step list from the intent's type and sends a consultQuery request. Its reply arrives in
 * handleMessage, is parsed into doctorInfo and consultInfo, and is drawn by refreshData, which
 * replaces consultType with the server's value, rebuilds the steps and highlights the current one
 * from two status fields. The evaluation popup is built on the first tap, and a successful
 * onlineConsultEvaluate reply hides the evaluate button.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.CommonGridAdapter;
import com.gc.app.jsk.constant.HandlerConstant;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultProcessAdapter;
import com.gc.app.jsk.ui.view.AutoGridView;
import com.gc.app.jsk.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceProcessActivity extends BaseActivity
{
    /**
     * Intent extra keys read in initData; the consult type is read under the literal key
     * consultType instead.
     */
    public static final String ORDERNO = "order";
    public static final String DOCTORID = "doctorid";
    /**
     * Handler code that ties the consultQuery request to its reply; it must differ from
     * HandlerConstant.MSG_WHAT_CONSULT_ORDER_EVAL, which the same switch in handleMessage also
     * handles.
     */
    private static final int MSG_WHAT_CHECK_ORDER = 4004;
    private TextView consultTypeTV, serviceTypeTV, honorTV, doctorNameTV, departTV, hospitalTV, dateTV;
    private String consultType, doctorId;
    private TextView patientNameTV, patientSexTV, patientAgeTV, patientMainContentTV;
    private ConsultInfo consultInfo;
    private DoctorInfo doctorInfo;
    private AutoGridView username_listView, imgGridView;
    private String orderNo;
    private ConsultProcessAdapter consultProcessAdapter;
    private TextView titleTV;
    private TextView evalStatueTV, evalBtn;
    private CommonGridAdapter imgGridAdapter;
    private PopupWindow mEvalPopupWindow;
    private EditText mEtEvalContent;
    private RatingBar mRbEvalRank, mRbQOSRank;

    @Override
    protected void initComponent()
    {
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_my_service_process);
        titleTV = (TextView) findViewById(R.id.text_title);
        consultTypeTV = (TextView) findViewById(R.id.item_my_service_title);
        serviceTypeTV = (TextView) findViewById(R.id.item_my_service_type);
        honorTV = (TextView) findViewById(R.id.item_my_service_title_column2);
        doctorNameTV = (TextView) findViewById(R.id.item_my_service_doctor_name);
        departTV = (TextView) findViewById(R.id.item_my_service_doctor_depart);
        hospitalTV = (TextView) findViewById(R.id.item_my_service_doctor_hospital);
        dateTV = (TextView) findViewById(R.id.item_my_service_date);

        patientNameTV = (TextView) findViewById(R.id.myservice_proces_patient_name);
        patientSexTV = (TextView) findViewById(R.id.myservice_proces_patient_sex);
        patientAgeTV = (TextView) findViewById(R.id.myservice_proces_patient_age);
        patientMainContentTV = (TextView) findViewById(R.id.myservice_proces_patient_maincontent);

        evalStatueTV = (TextView) findViewById(R.id.myservice_process_evalStatue);
        evalBtn = (TextView) findViewById(R.id.myservice_process_evalBtn);

        // username_listView shows the process step cells from consultProcessAdapter, and
        // imgGridView shows the medical image thumbnails.
        username_listView = (AutoGridView) findViewById(R.id.myservice_process_gridview);
        imgGridView = (AutoGridView) findViewById(R.id.myservice_process_img_gridview);
    }

    @Override
    protected void initData()
    {
        // The intent's type is used at once, to hide the hospital for DBZX and to build the first
        // step list, before the server's value is known.
        consultType = getIntent().getExtras().getString("consultType");
        if ("DBZX".equals(consultType))
        {
            hospitalTV.setVisibility(View.GONE);
        }
        orderNo = getIntent().getExtras().getString(ORDERNO);
        doctorId = getIntent().getExtras().getString(DOCTORID);
        // Filling the steps from the intent's type lets the title and steps show before the reply;
        // refreshData rebuilds them from the server's type.
        consultProcessAdapter = new ConsultProcessAdapter(this);
        username_listView.setAdapter(consultProcessAdapter);
        // 提交订单流程
        consultProcessAdapter.setList(getConsultList());
        imgGridAdapter = new CommonGridAdapter(this);
        imgGridView.setAdapter(imgGridAdapter);
        requestOrderInfo();

    }

    @Override
    protected void registerListener()
    {
        evalBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.myservice_process_evalBtn:
            {
                // The popup is built lazily on the first tap and then reused, so text and ratings
                // set in it survive until cleared.
                if (mEvalPopupWindow == null)
                {
                    initEvalPopupWindow();
                }
                if (!mEvalPopupWindow.isShowing())
                {
                    // While the popup is shown, 0.5f is passed to backgroundAlpha; the dismiss
                    // listener set in initEvalPopupWindow passes 1f back.
                    mEvalPopupWindow.showAtLocation(evalBtn, Gravity.CENTER_HORIZONTAL, 0, JSKApplication.sHeight - mEvalPopupWindow.getHeight() - 5);
                    backgroundAlpha(0.5f);
                }
                break;
            }
            case R.id.chat_btn_eval_commit:
            {
                commitEval();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returns true only when an order reply with arg1 == 1 was handled; failed order replies,
        // evaluation replies and unknown codes all return false.
        boolean result = true;
        switch (msg.what)
        {
            case MSG_WHAT_CHECK_ORDER:
                // The progress dialog is dismissed whatever the outcome, since requestOrderInfo
                // opened it before sending.
                dismissProgressDialog();
                if (msg.arg1 == 1)
                {
                    dealRequestCheckOrder(msg);
                }
                else
                {
                    result = false;
                }
                break;
            case HandlerConstant.MSG_WHAT_CONSULT_ORDER_EVAL:
                dismissProgressDialog();
                // dealRequestCommitEval checks arg1 itself, so success and failure both reach it.
                dealRequestCommitEval(msg);
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void requestOrderInfo()
    {
        // With no type the dialog is never shown, so no reply arrives and the page keeps only what
        // initData set.
        if (null == consultType || consultType.length() == 0)
        {// 无法确定 请求类型时，不发送请求
            return;
        }
        showProgressDialog("");
        RequestMessage reqMsg = new RequestMessage("consultQuery");
        reqMsg.put("ServCat", consultType);
        reqMsg.put("OrderNo", orderNo);
        reqMsg.put("DoctorID", doctorId);
        reqMsg.setVersion(3);
        request(handler, reqMsg, MSG_WHAT_CHECK_ORDER);
    }

    /**
     * 处理 查询订单响应
     */
    public void dealRequestCheckOrder(Message msg)
    {
        try
        {
            // An empty reply body is ignored without a toast, and the page is not refreshed.
            if (!TextUtils.isEmpty(msg.obj.toString()))
            {
                JSONObject dataJSON = new JSONObject(msg.obj.toString()).optJSONObject("data");
                // optJSONObject returns null when "data" is missing or not an object, and such a
                // reply is reported as bad data.
                if (dataJSON == null) throw new JSONException("no data object");
                // A missing doctor or consult key keeps the earlier entity; if one was never set,
                // refreshData returns without drawing.
                if (dataJSON.has("doctor"))
                {
                    JSONObject doctorJSON = dataJSON.optJSONObject("doctor");
                    doctorInfo = gson.fromJson(doctorJSON.toString(), DoctorInfo.class);
                }
                if (dataJSON.has("consult"))
                {
                    JSONObject consultJSON = dataJSON.optJSONObject("consult");
                    consultInfo = gson.fromJson(consultJSON.toString(), ConsultInfo.class);
                }
                refreshData();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Any parse failure, including a missing data object, ends in this toast and leaves
            // the fields as they were.
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshData()
    {
        // Both entities are needed, because every branch below reads from each of them.
        if (doctorInfo == null || consultInfo == null)
            return;
        // The server's ConsultFrom replaces the intent's type, so getConsultList on the next line
        // picks the step list and title from the server's value.
        consultType = consultInfo.getConsultFrom();

        consultProcessAdapter.setList(getConsultList());

        // setCompoundDrawables draws only within the bounds already set on the drawable, so the
        // phone icon gets a 30 by 30 box here.
        Drawable drawable = getResources().getDrawable(R.drawable.consult_process_cell);
        drawable.setBounds(0, 0, 30, 30);
        String title = "";
        int titleID = R.color.text_color_grey;
        if ("JZPT".equals(consultInfo.getConsultFrom()))
        {
            title = "就诊陪同";
            titleID = R.color.consult_type_jzpt;
            honorTV.setText("服务人员：");
            departTV.setText(doctorInfo.getMobile());
            departTV.setCompoundDrawables(drawable, null, null, null);
            departTV.setCompoundDrawablePadding(10);
            // For JZPT the department field holds the staff member's mobile number, and tapping it
            // starts a call when the number is not empty.
            departTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!TextUtils.isEmpty(doctorInfo.getMobile()))
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // A mobile of 13800000000 becomes the URI tel:13800000000 for ACTION_CALL.
                        Uri data = Uri.parse(String.format("tel:%s", doctorInfo.getMobile()));
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
            });
        }
        else if ("ZJMZ".equals(consultInfo.getConsultFrom()))
        {
            title = "专家面诊";
            titleID = R.color.consult_type_zjmz;
            honorTV.setText("专家：");
            departTV.setText(doctorInfo.getDeptCatName());
            departTV.setCompoundDrawables(null, null, null, null);
        }
        else if ("DBZX".equals(consultInfo.getConsultFrom()))
        {
            title = "大病咨询";
            titleID = R.color.consult_type_dbzx;
            honorTV.setText("专家：");
            departTV.setText(doctorInfo.getDeptCatName());
            departTV.setCompoundDrawables(null, null, null, null);
        }
        else
        {
            departTV.setText("");
            departTV.setCompoundDrawables(null, null, null, null);
        }
        // For an unknown ConsultFrom, title stays empty, so this shows 【】 in the grey color and
        // the service type is blank.
        consultTypeTV.setText("【" + title + "】");
        consultTypeTV.setTextColor(getResources().getColor(titleID));
        serviceTypeTV.setText(title);

        doctorNameTV.setText(doctorInfo.getDoctorName());
        hospitalTV.setText(doctorInfo.getHospialName());
        // The appointment time is rendered with the pattern yyyy-MM-dd HH:mm, for example
        // 2020-03-05 14:30.
        dateTV.setText(TimeTool.formatDateString(consultInfo.getAppointmentTime(), "yyyy-MM-dd HH:mm"));

        patientNameTV.setText("姓名：" + consultInfo.getPName());
        // AX01 shows 男 and AX02 shows 女; any other code leaves the sex text unchanged.
        if ("AX01".equals(consultInfo.getPSex()))
        {// 男
            patientSexTV.setText("性别：男");
        }
        else if ("AX02".equals(consultInfo.getPSex()))
        {
            patientSexTV.setText("性别：女");
        }
        patientAgeTV.setText("年龄：" + consultInfo.getPAge());
        patientMainContentTV.setText("主述：" + consultInfo.getDisease());
        if (!TextUtils.isEmpty(consultInfo.getMedicalImgs()))
        {
            // A MedicalImgs value of a.jpg,b.jpg gives two entries, each being the image server
            // URL with the path appended directly.
            String[] imagePathItem = consultInfo.getMedicalImgs().split(",");
            List<String> stringList = new ArrayList<String>();
            for (int i = 0; i < imagePathItem.length; i++)
            {
                stringList.add(RequestURL.getImgServerURL() + imagePathItem[i]);
            }
            imgGridView.setVisibility(View.VISIBLE);
            imgGridAdapter.setList(stringList);
        }
        else
        {
            imgGridView.setVisibility(View.GONE);
        }

        // The index points into the five-step list: 2 is the service step, 3 is assistant
        // confirmation, 4 is evaluation, and -1 highlights none.
        int selectPostion = -1;
        if ("ON".equals(consultInfo.getOrderStatus()) && "ON".equals(consultInfo.getStatus()))
        {// 已付款，待就诊
            selectPostion = 2;
            evalStatueTV.setText("已付款，待就诊");
        }
        else if ("ON".equals(consultInfo.getOrderStatus()) && "COMP".equals(consultInfo.getStatus()))
        {// 已就诊，待助理确认
            selectPostion = 3;
            evalStatueTV.setText("已就诊，助理待确认");
        }
        else if ("COMP".equals(consultInfo.getOrderStatus()) && "COMP".equals(consultInfo.getStatus()))
        {// 已完成
            selectPostion = 4;
            // Only the value T counts as evaluated; any other value shows the evaluate button.
            if ("T".equals(consultInfo.getIsEvaluated()))
            {
                evalStatueTV.setText("已完成，已评价");
                evalBtn.setVisibility(View.GONE);
            }
            else
            {
                evalStatueTV.setText("已完成，待评价");
                evalBtn.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Any other status pair clears the status text and leaves the evaluate button's
            // visibility as it was.
            evalStatueTV.setText("");
        }
        consultProcessAdapter.setSelectItem(selectPostion);

    }

    /**
     * 初始化评价popupWindow
     */
    private void initEvalPopupWindow()
    {
        // Width and height come from the PopupWindow constructor below, and the true argument
        // makes it focusable so the EditText can get the keyboard.
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.popupwindow_consult_eval, null);
        mRbEvalRank = (RatingBar) popupLayout.findViewById(R.id.consult_eval_ratingbar1);
        mRbQOSRank = (RatingBar) popupLayout.findViewById(R.id.consult_eval_ratingbar2);

        mEtEvalContent = (EditText) popupLayout.findViewById(R.id.chat_et_eval_msg);
        mEvalPopupWindow = new PopupWindow(popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mEvalPopupWindow.setFocusable(true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        mEvalPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mEvalPopupWindow.setOutsideTouchable(true);
        mEvalPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Runs on every dismissal, whether from a tap outside or from a successful commit,
                // so the background never stays dimmed.
                backgroundAlpha(1f);
            }
        });
        // The popup resizes for the soft keyboard, keeping the text field and commit button in
        // view.
        mEvalPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 提交评价
     */
    private void commitEval()
    {
        // Ratings are cut to whole numbers, so a rating of 3.5 is sent as 3.
        int rank = (int) mRbEvalRank.getRating();
        int qosrank = (int) mRbQOSRank.getRating();
        requestCommitEval(mEtEvalContent.getText().toString(), rank, qosrank);
    }

    /**
     * 提交评价
     * 
     * @param desc
     *            内容
     */
    private void requestCommitEval(String desc, int evalRank, int qosRank)
    {
        // With no order number nothing is sent and no progress dialog opens, so the popup stays
        // open.
        if (!TextUtils.isEmpty(orderNo))
        {
            showProgressDialog("请稍候");
            RequestMessage reqMsg = new RequestMessage("onlineConsultEvaluate");
            reqMsg.put("OrderNo", orderNo);
            reqMsg.put("Description", desc);
            reqMsg.put("EvalRank", evalRank);
            reqMsg.put("QOSRank", qosRank);

            request(handler, reqMsg, HandlerConstant.MSG_WHAT_CONSULT_ORDER_EVAL);
        }
    }

    /**
     * 处理评价订单的响应
     */
    private void dealRequestCommitEval(Message msg)
    {
        if (msg.arg1 == 1)
        {
            // Dismissing runs the listener that restores the background, and clearing the text
            // means the next evaluation starts empty.
            mEvalPopupWindow.dismiss();
            mEtEvalContent.setText("");
            // Sets the same state that refreshData shows for an evaluated order, without querying
            // the order again.
            evalStatueTV.setText("已完成，已评价");
            evalBtn.setVisibility(View.GONE);
        }
        else
        {
            // On failure the popup stays open with the text and ratings kept, so the user can try
            // again.
            showToast("订单评价出错，请稍后再试！");
        }
    }

    private List<String> getConsultList()
    {
        // The three lists differ only at index 2, the service step, whose name also becomes the
        // page title.
        String[] JZMPList = new String[] { "病情描述", "支付", "就诊陪同", "助理确认", "评价" };
        String[] ZJMZList = new String[] { "病情描述", "支付", "专家面诊", "助理确认", "评价" };
        String[] DBZXList = new String[] { "病情描述", "支付", "大病咨询", "助理确认", "评价" };
        String[] consultList;
        if ("JZPT".equals(consultType))
        {
            consultList = JZMPList;
        }
        else if ("ZJMZ".equals(consultType))
        {
            consultList = ZJMZList;
        }
        else if ("DBZX".equals(consultType))
        {
            consultList = DBZXList;
        }
        else
        {
            // For an unknown or null type the list is empty and the title is left as it was.
            return new ArrayList<String>();
        }
        titleTV.setText(consultList[2]);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < consultList.length; i++)
        {
            list.add(consultList[i]);
        }
        return list;
    }

}
