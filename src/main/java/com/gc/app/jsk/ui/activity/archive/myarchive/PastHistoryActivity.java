/*
 * Lets the user view and edit one section of a past-medical-history archive record at a time, and
 * posts the whole record to the server on save. initData reads a section name and an ArchiveRecord
 * from the launching intent. setData copies the record's name/time pairs into rows of five row
 * containers and its tag options into five flow layouts, and setIsVisible shows only the section
 * that matches the name. The row containers are the shared state: add and the date dialog change
 * them, and save reads them back by row position, writes the values into both a JSON request and
 * the record, and sends it. When handleMessage sees a successful reply, it returns the updated
 * record to the caller as the activity result.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.FlowLayout;
import com.gc.app.jsk.util.FlowLayoutUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 既往病史
 *
 */
public class PastHistoryActivity extends BaseActivity {

    /**
     * Request code passed to request in save and matched in handleMessage to recognise the save
     * reply.
     */
    private static final int REQ_POST_PAST = 2114;
    /**
     * Loaded lazily in setIsVisible on first use and reused on every later section change.
     */
    private Animation animation;
    /**
     * Section containers in the same order as item and itemTitle, so an index found in mString
     * picks the container to show.
     */
    private List<View> mItem = new ArrayList<>();
    private List<LinearLayout> mAddView = new ArrayList<>();
    /**
     * Copy of item filled by initList; setIsVisible and nextPage use indexOf on it to turn the
     * section name into an index.
     */
    private List<String> mString = new ArrayList<>();
    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * Shows the question text from itemTitle for the current section.
     */
    private TextView mTvPast;
    /**
     * Moves to the next section; setIsVisible hides it on the last one.
     */
    private TextView mTvNext;
    /**
     * 第一个item
     */
    private RelativeLayout item1;
    /**
     * 第二个item
     */
    private LinearLayout item2;
    private LinearLayout item3;
    private LinearLayout item4;
    private LinearLayout item5;
    /**
     * Tag flow layouts, one per section in the same order as item1 to item5, filled from the
     * record's option lists in setData.
     */
    private FlowLayout flow1;
    private FlowLayout flow2;
    private FlowLayout flow3;
    private FlowLayout flow4;
    private FlowLayout flow5;
    /**
     * Row containers for the name/time pairs. Each holds inflated archive_family rows, with a
     * limit of 5 rows for linear11 and linear12 and 3 for the others.
     */
    private LinearLayout linear11;
    private LinearLayout linear12;
    private LinearLayout linear31;
    private LinearLayout linear41;
    private LinearLayout linear51;
    private EditText editSick;
    /**
     * Most recently inflated row, overwritten by every call that inflates one.
     */
    private View itemView;

    //档案实体
    private ArchiveRecord mRecord;

    /**
     * Section names. The type extra from the intent must equal one of these for any section to be
     * shown.
     */
    String[] item = {"疾病", "疾病诊断", "手术", "外伤", "输血"};
    /**
     * Question shown in mTvPast, indexed in step with item.
     */
    String[] itemTitle = {"你曾经患过哪些疾病(指由医院确诊的疾病)?", "我的疾病诊断(可从常见标签中选择)", "您是否有动过手术 ? (若有，请填写时间和名称)", "您是否有过外伤 ? (若有，请填写时间和名称)", "您是否有输过血 ? (若有，请填写原因和时间)"};


    /**
     * Name of the section on screen; it starts as the intent extra and nextPage advances it.
     */
    private String type;
    /**
     * Row limit of the section last handled by init, set for each complete pair it renders.
     */
    int count = 0;

    //疾病
    List<String> tumor = new ArrayList<>();
    //时间
    List<String> tumorDate = new ArrayList<>();
    //名称
    List<String> work = new ArrayList<>();
    //时间
    List<String> worKDate = new ArrayList<>();
    //名称
    List<String> opertion = new ArrayList<>();
    //时间
    List<String> opertionDate = new ArrayList<>();
    //名称
    List<String> transfusion = new ArrayList<>();
    //时间
    List<String> transfusionDate = new ArrayList<>();
    //名称
    List<String> trauma = new ArrayList<>();
    //时间
    List<String> traumaDate = new ArrayList<>();

    /**
     * Builds the window and looks up every view. The theme and the no-title feature are applied
     * before setContentView, because window features must be requested before content is set. The
     * right-hand title button becomes the save button.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initComponent() {
        setTheme(android.R.style.Theme_Holo_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_archive_past_history);

        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvPast = (TextView) findViewById(R.id.archive_tv_title);
        mTvNext = (TextView) findViewById(R.id.archive_tv_next);

        item1 = (RelativeLayout) findViewById(R.id.item1);
        item2 = (LinearLayout) findViewById(R.id.item2);
        item3 = (LinearLayout) findViewById(R.id.item3);
        item4 = (LinearLayout) findViewById(R.id.item4);
        item5 = (LinearLayout) findViewById(R.id.item5);
        //流布局
        flow1 = (FlowLayout) item1.findViewById(R.id.archive_fl_item1);
        flow2 = (FlowLayout) item2.findViewById(R.id.archive_fl_item2);
        flow3 = (FlowLayout) item3.findViewById(R.id.archive_fl_item3);
        flow4 = (FlowLayout) item4.findViewById(R.id.archive_fl_item4);
        flow5 = (FlowLayout) item5.findViewById(R.id.archive_fl_item5);

        //疾病
        linear11 = (LinearLayout) item1.findViewById(R.id.linear11);
        //职业病
        linear12 = (LinearLayout) item1.findViewById(R.id.linear12);
        //手术
        linear31 = (LinearLayout) item3.findViewById(R.id.linear31);
        //外伤
        linear41 = (LinearLayout) item4.findViewById(R.id.linear41);
        //输血
        linear51 = (LinearLayout) item5.findViewById(R.id.linear51);

        //疾病诊断
        editSick = (EditText) item2.findViewById(R.id.archive_et_drug_allergy);
        // Clicks on this button reach onClick under btn_right, which calls save.
        Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("保存");
    }

    /**
     * Order matters here. initList must run before setIsVisible, which looks the section up in
     * mString, and setData needs the row containers found in initComponent. The record is read
     * through getExtras().getSerializable, so the intent must carry extras.
     */
    @Override
    protected void initData() {
        mTvTitle.setText("既往病史");
        initList();
        type = getIntent().getStringExtra("type");
        mRecord = (ArchiveRecord) this.getIntent().getExtras().getSerializable("archiverecord");
        setData();
        setIsVisible(type);

    }

    /**
     * 把对象加集合中
     */
    public void initList() {
        // Both lists follow the order of item, so index 0 is the disease section and index 4 the
        // transfusion section.
        mItem.add(item1);
        mItem.add(item2);
        mItem.add(item3);
        mItem.add(item4);
        mItem.add(item5);


        mAddView.add(linear11);
        mAddView.add(linear12);
        mAddView.add(linear31);
        mAddView.add(linear41);
        mAddView.add(linear51);

        for (String strType : item) {
            mString.add(strType);
        }
    }

    /**
     * Does anything only when there is a record; without one, the rows and flow layouts stay as
     * the layout defines them. Names and times go into parallel field lists before each init call:
     * five for tumours and occupational diseases, three for the others. These lists are appended
     * to, so a second setData call would add to the earlier entries.
     */
    public void setData() {

        if (mRecord != null) {

            //疾病
            String disease01 = mRecord.getPDiseaseTumor1();
            String disease02 = mRecord.getPDiseaseTumor2();
            String disease03 = mRecord.getPDiseaseTumor3();
            String disease04 = mRecord.getPDiseaseTumor4();
            String disease05 = mRecord.getPDiseaseTumor5();
            tumor.add(disease01);
            tumor.add(disease02);
            tumor.add(disease03);
            tumor.add(disease04);
            tumor.add(disease05);
            //时间
            String diseasetime01 = mRecord.getPDiseaseTumorTime1();
            String diseasetime02 = mRecord.getPDiseaseTumorTime2();
            String diseasetime03 = mRecord.getPDiseaseTumorTime3();
            String diseasetime04 = mRecord.getPDiseaseTumorTime4();
            String diseasetime05 = mRecord.getPDiseaseTumorTime5();
            tumorDate.add(diseasetime01);
            tumorDate.add(diseasetime02);
            tumorDate.add(diseasetime03);
            tumorDate.add(diseasetime04);
            tumorDate.add(diseasetime05);
            // The record's ith name and ith time form one row, so both lists must keep the same
            // order and length.
            init(tumor, tumorDate, linear11, "恶性肿瘤:", "确诊时间:");


            //职业病
            String work01 = mRecord.getPDiseaseWork1();
            String work02 = mRecord.getPDiseaseWork2();
            String work03 = mRecord.getPDiseaseWork3();
            String work04 = mRecord.getPDiseaseWork4();
            String work05 = mRecord.getPDiseaseWork5();
            work.add(work01);
            work.add(work02);
            work.add(work03);
            work.add(work04);
            work.add(work05);
            //时间
            String workTime01 = mRecord.getPDiseaseWorkTime1();
            String workTime02 = mRecord.getPDiseaseWorkTime2();
            String workTime03 = mRecord.getPDiseaseWorkTime3();
            String workTime04 = mRecord.getPDiseaseWorkTime4();
            String workTime05 = mRecord.getPDiseaseWorkTime5();
            worKDate.add(workTime01);
            worKDate.add(workTime02);
            worKDate.add(workTime03);
            worKDate.add(workTime04);
            worKDate.add(workTime05);
            init(work, worKDate, linear12, "职业病 :", "确诊时间:");

            //手术
            String opertion01 = mRecord.getPOperationOName01();
            String opertion02 = mRecord.getPOperationOName02();
            String opertion03 = mRecord.getPOperationOName03();
            opertion.add(opertion01);
            opertion.add(opertion02);
            opertion.add(opertion03);

            String opertiontime01 = mRecord.getPOperationOTime01();
            String opertiontime02 = mRecord.getPOperationOTime02();
            String opertiontime03 = mRecord.getPOperationOTime03();
            opertionDate.add(opertiontime01);
            opertionDate.add(opertiontime02);
            opertionDate.add(opertiontime03);
            // Operations, trauma and transfusion keep three slots each, matching their row limit
            // of 3 in init and add.
            init(opertion, opertionDate, linear31, "手术名称:", "手术时间:");

            //外伤
            String trauma01 = mRecord.getPTraumaName01();
            String trauma02 = mRecord.getPTraumaName02();
            String trauma03 = mRecord.getPTraumaName03();
            trauma.add(trauma01);
            trauma.add(trauma02);
            trauma.add(trauma03);

            String traumatime01 = mRecord.getPTraumaTime01();
            String traumatime02 = mRecord.getPTraumaTime02();
            String traumatime03 = mRecord.getPTraumaTime03();
            traumaDate.add(traumatime01);
            traumaDate.add(traumatime02);
            traumaDate.add(traumatime03);

            init(trauma, traumaDate, linear41, "外伤名称:", "发生时间:");

            //输血
            String transfusion01 = mRecord.getPTransfusionCause01();
            String transfusion02 = mRecord.getPTransfusionCause02();
            String transfusion03 = mRecord.getPTransfusionCause03();
            transfusion.add(transfusion01);
            transfusion.add(transfusion02);
            transfusion.add(transfusion03);
            String transfusiontime01 = mRecord.getPTransfusionTime01();
            String transfusiontime02 = mRecord.getPTransfusionTime02();
            String transfusiontime03 = mRecord.getPTransfusionTime03();
            transfusionDate.add(transfusiontime01);
            transfusionDate.add(transfusiontime02);
            transfusionDate.add(transfusiontime03);

            init(transfusion, transfusionDate, linear51, "输血原因:", "输血时间:");

            //疾病诊断
            editSick.setText(mRecord.getSicknessremark());

            // Each flow layout gets the record's option list for its section; getData later reads
            // the selection state back from those same option lists.
            FlowLayoutUtil.initFlowLayout(this, flow1, mRecord.getPDiseaseOOption());
            FlowLayoutUtil.initFlowLayout(this, flow2, mRecord.getSicknessdiagnoseOption());
            FlowLayoutUtil.initFlowLayout(this, flow3, mRecord.getPOperationOption());
            FlowLayoutUtil.initFlowLayout(this, flow4, mRecord.getPTraumaOption());
            FlowLayoutUtil.initFlowLayout(this, flow5, mRecord.getPTransfusionOption());

        }
    }


    /**
     * 遍历赋值
     *
     * @param listName 名称的集合
     * @param listTime 时间的集合
     * @param linear   布局
     * @param tvName   名称
     * @param tvTime   时间
     */
    public void init(List<String> listName, List<String> listTime, LinearLayout linear, String tvName, String tvTime) {
        // Turns parallel name and time lists into rows inside linear. Only pairs with both parts
        // non-empty become rows, and each such row is found again with getChildAt(count - 1). That
        // works because the first complete pair clears the container, so children and complete
        // pairs are counted in step. If index 0 is incomplete, a placeholder row is added and then
        // removed once a complete pair appears. Example: names ["", "A", "B"] with times ["", t1,
        // t2] on linear31 give a placeholder, then rows A and B, and the placeholder is gone.
        if (listName.size() > 0) {
            // Clears rows left from the layout or from an earlier call before rebuilding.
            linear.removeAllViews();
            int count = 0;
            for (int i = 0; i < listName.size(); i++) {
                String name = listName.get(i);
                // listTime is read at the same index, so it must be at least as long as listName.
                String time = listTime.get(i);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(time)) {

                    count++;
                    // Drops the placeholder row added for an incomplete first pair.
                    if (count == 1) {
                        linear.removeAllViews();
                    }

                    //赋值加布局
                    itemView = LayoutInflater.from(this).inflate(R.layout.archive_family, null);
                    linear.addView(itemView);

                    ((EditText) linear.getChildAt(count - 1).findViewById(R.id.et_name)).setText(name);
                    ((TextView) linear.getChildAt(count - 1).findViewById(R.id.tv_time)).setText(time);
                    ((TextView) linear.getChildAt(count - 1).findViewById(R.id.tv1)).setText(tvName);
                    ((TextView) linear.getChildAt(count - 1).findViewById(R.id.tv2)).setText(tvTime);

                    //Array总数
                    if (linear == linear11) {

                        // Sets the section's limit, which the button text below compares against.
                        // Rows below the limit read "+添加" and the row that reaches it reads "-删除",
                        // so the fifth tumour row cannot add a sixth.
                        this.count = 5;
                    } else if (linear == linear12) {
                        this.count = 5;
                    } else if (linear == linear31) {
                        this.count = 3;
                    } else if (linear == linear41) {
                        this.count = 3;
                    } else if (linear == linear51) {
                        this.count = 3;
                    }


                    //控制添加/删除按钮的文字
                    if (count < this.count) {
                        ((TextView) linear.getChildAt(count - 1).findViewById(R.id.tv_add)).setText("+添加");
                    } else if (count == this.count) {
                        ((TextView) linear.getChildAt(count - 1).findViewById(R.id.tv_add)).setText("-删除");
                    }

                    linear.getChildAt(count - 1).setVisibility(View.VISIBLE);
                } else {
                    // Only an incomplete pair at index 0 gets a placeholder, holding whichever
                    // half is present, so the section is never left with no row. Later incomplete
                    // pairs are skipped.
                    if (i == 0) {
                        itemView = LayoutInflater.from(this).inflate(R.layout.archive_family, null);
                        ((EditText) itemView.findViewById(R.id.et_name)).setText(name);
                        ((TextView) itemView.findViewById(R.id.tv_time)).setText(time);
                        ((TextView) itemView.findViewById(R.id.tv1)).setText(tvName);
                        ((TextView) itemView.findViewById(R.id.tv2)).setText(tvTime);
                        linear.addView(itemView);
                    }
                }
            }
            // Every row but the last becomes a delete button, which leaves add only on the final
            // row, unless the limit has made that row delete too.
            if (linear.getChildCount() > 1) {
                for (int i = 0; i < linear.getChildCount() - 1; i++) {
                    ((TextView) linear.getChildAt(i).findViewById(R.id.tv_add)).setText("-删除");
                }
            }
        } else {
            // With an empty name list, a single blank row with the section labels is shown.
            itemView = LayoutInflater.from(this).inflate(R.layout.archive_family, null);
            linear.addView(itemView);
            ((TextView) linear.getChildAt(0).findViewById(R.id.tv1)).setText(tvName);
            ((TextView) linear.getChildAt(0).findViewById(R.id.tv2)).setText(tvTime);
            linear.getChildAt(0).setVisibility(View.VISIBLE);
        }


    }


    /**
     * Finds type's index in mString; an unknown type changes nothing. Otherwise it sets the
     * question text and shows only the matching container. On the last section (index 4,
     * transfusion) it hides the next button.
     */
    public void setIsVisible(String type) {
        int position = mString.indexOf(type);
        if (position != -1) {
            mTvPast.setText(itemTitle[position]);
            for (int i = 0; i < mItem.size(); i++) {
                //如果i和点击传递过来的值相同
                if (i == position) {
                    //显示i为这个的
                    mItem.get(i).setVisibility(View.VISIBLE);
                } else {
                    //不是的不显示
                    mItem.get(i).setVisibility(View.GONE);
                }
            }

            if (position == item.length - 1) {
                mTvNext.setVisibility(View.GONE);
            } else {
                // The animation is loaded once and replayed on the next button for every section
                // but the last.
                if (animation == null) {
                    animation = AnimationUtils.loadAnimation(this, R.anim.textview_click);

                }
                mTvNext.startAnimation(animation);
            }

        }
    }


    /**
     * 获取实体中的值
     */
    public void getData() {
        // Copies the selected tags of the five flow layouts into the record as comma-joined keys,
        // and always overwrites the diagnosis remark with the edit text. A tag field is set only
        // when something is selected, so with no selection the record keeps the value it arrived
        // with. save calls this first, because it reads these fields from the record.
        if (mRecord != null) {
            //疾病的标签
            String PDiseaseO = getFlowSelectedItem(mRecord.getPDiseaseOOption().getOptionList());
            if (!"".equals(PDiseaseO)) {
                mRecord.setPDiseaseO(PDiseaseO);
            }
            //疾病诊断
            String sickDiagnose = getFlowSelectedItem(mRecord.getSicknessdiagnoseOption().getOptionList());
            if (!"".equals(sickDiagnose)) {
                mRecord.setSicknessdiagnose(sickDiagnose);
            }
            //手术
            String POperation = getFlowSelectedItem(mRecord.getPOperationOption().getOptionList());
            if (!"".equals(POperation)) {
                mRecord.setPOperation(POperation);
            }

            //输血
            String PTransfusion = getFlowSelectedItem(mRecord.getPTransfusionOption().getOptionList());
            if (!"".equals(PTransfusion)) {
                mRecord.setPTransfusion(PTransfusion);
            }
            //外伤
            String PTrauma = getFlowSelectedItem(mRecord.getPTraumaOption().getOptionList());
            if (!"".equals(PTrauma)) {
                mRecord.setPTrauma(PTrauma);
            }


            //疾病诊断其他
            String Sicknessremark = editSick.getText().toString();
            mRecord.setSicknessremark(Sicknessremark);
        }


    }

    /**
     * 把标签中选中的数据取出来
     *
     * @param options
     * @return
     */
    public String getFlowSelectedItem(List<OptionItem> options) {
        // Appends the key of each selected option with a trailing comma, then cuts the last comma.
        // For example, selected keys 2 and 7 give "2,7," and then "2,7". With nothing selected the
        // builder stays empty and "" is returned, which getData treats as no selection.
        StringBuilder strBuilder = new StringBuilder("");
        for (OptionItem item : options) {
            if (item.isSelected()) {
                strBuilder.append(item.getKey()).append(",");
            }
        }
        if (strBuilder.length() > 0) {
            return strBuilder.substring(0, strBuilder.length() - 1);
        }
        return "";
    }

    /**
     * 直接请求保存
     */
    public void save() {
        // The progress dialog is shown before the record check, so the null branch has to dismiss
        // it too.
        showProgressDialog("");
        if (mRecord == null) {
            dismissProgressDialog();
            ToastUtil.show("保存失败");
        } else {
            // getData must run before the JSON is built, because the tag and remark fields put
            // below come from the record it updates.
            getData();
            RequestMessage req = new RequestMessage("healthRecordAdd");
            req.setSubMsgType("post");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsObj = new JSONObject();
            //id
            try {
                // Every row field is written to both the JSON and mRecord, so the record handed
                // back in handleMessage matches what was posted.
                jsObj.put("PID", mRecord.getPID());
                //病例号
                jsObj.put("PatientID", mRecord.getPatientID());
                //疾病的标签
                jsObj.put("PDiseaseO", mRecord.getPDiseaseO());


                //1.疾病  “恶性肿瘤”
                for (int i = 0; i < 5; i++) {
                    // Rows are read by position: slot i takes the ith child of linear11, and a
                    // slot with no row gets empty strings. So a row removed with the delete button
                    // clears that slot in the record; with two rows, slots 3 to 5 are sent as "".
                    String str1 = "";
                    String str2 = "";
                    if (linear11.getChildAt(i) != null) {
                        EditText et11 = (EditText) linear11.getChildAt(i).findViewById(R.id.et_name);
                        TextView tv11 = (TextView) linear11.getChildAt(i).findViewById(R.id.tv_time);
                        str1 = et11.getText().toString();
                        str2 = tv11.getText().toString();
                    }

                    if (i == 0) {
                        jsObj.put("PDiseaseTumor1", str1);
                        jsObj.put("PDiseaseTumorTime1", str2);
                        mRecord.setPDiseaseTumor1(str1);
                        mRecord.setPDiseaseTumorTime1(str2);
                    } else if (i == 1) {
                        jsObj.put("PDiseaseTumor2", str1);
                        jsObj.put("PDiseaseTumorTime2", str2);
                        mRecord.setPDiseaseTumor2(str1);
                        mRecord.setPDiseaseTumorTime2(str2);
                    } else if (i == 2) {
                        jsObj.put("PDiseaseTumor3", str1);
                        jsObj.put("PDiseaseTumorTime3", str2);
                        mRecord.setPDiseaseTumor3(str1);
                        mRecord.setPDiseaseTumorTime3(str2);
                    } else if (i == 3) {
                        jsObj.put("PDiseaseTumor4", str1);
                        jsObj.put("PDiseaseTumorTime4", str2);
                        mRecord.setPDiseaseTumor4(str1);
                        mRecord.setPDiseaseTumorTime4(str2);
                    } else if (i == 4) {
                        jsObj.put("PDiseaseTumor5", str1);
                        jsObj.put("PDiseaseTumorTime5", str2);
                        mRecord.setPDiseaseTumor5(str1);
                        mRecord.setPDiseaseTumorTime5(str2);
                    }
                }
                //2. 职业病

                for (int i = 0; i < 5; i++) {
                    // Same positional mapping as the tumour loop, over up to five rows of
                    // linear12.
                    String str1 = "";
                    String str2 = "";
                    if (linear12.getChildAt(i) != null) {
                        EditText et11 = (EditText) linear12.getChildAt(i).findViewById(R.id.et_name);
                        TextView tv11 = (TextView) linear12.getChildAt(i).findViewById(R.id.tv_time);
                        str1 = et11.getText().toString();
                        str2 = tv11.getText().toString();
                    }

                    if (i == 0) {
                        jsObj.put("PDiseaseWork1", str1);
                        jsObj.put("PDiseaseWorkTime1", str2);
                        mRecord.setPDiseaseWork1(str1);
                        mRecord.setPDiseaseWorkTime1(str2);
                    } else if (i == 1) {
                        jsObj.put("PDiseaseWork2", str1);
                        jsObj.put("PDiseaseWorkTime2", str2);
                        mRecord.setPDiseaseWork2(str1);
                        mRecord.setPDiseaseWorkTime2(str2);
                    } else if (i == 2) {
                        jsObj.put("PDiseaseWork3", str1);
                        jsObj.put("PDiseaseWorkTime3", str2);
                        mRecord.setPDiseaseWork3(str1);
                        mRecord.setPDiseaseWorkTime3(str2);
                    } else if (i == 3) {
                        jsObj.put("PDiseaseWork4", str1);
                        jsObj.put("PDiseaseWorkTime4", str2);
                        mRecord.setPDiseaseWork4(str1);
                        mRecord.setPDiseaseWorkTime4(str2);
                    } else if (i == 4) {
                        jsObj.put("PDiseaseWork5", str1);
                        jsObj.put("PDiseaseWorkTime5", str2);
                        mRecord.setPDiseaseWork5(str1);
                        mRecord.setPDiseaseWorkTime5(str2);
                    }


                }

                //3. 手术

                for (int i = 0; i < 3; i++) {
                    // Operation rows, at most three, mapped the same way.
                    String str1 = "";
                    String str2 = "";
                    if (linear31.getChildAt(i) != null) {
                        EditText et11 = (EditText) linear31.getChildAt(i).findViewById(R.id.et_name);
                        TextView tv11 = (TextView) linear31.getChildAt(i).findViewById(R.id.tv_time);
                        str1 = et11.getText().toString();
                        str2 = tv11.getText().toString();
                    }

                    if (i == 0) {
                        jsObj.put("POperationOName01", str1);
                        jsObj.put("POperationOTime01", str2);
                        mRecord.setPOperationOName01(str1);
                        mRecord.setPOperationOTime01(str2);
                    } else if (i == 1) {
                        jsObj.put("POperationOName02", str1);
                        jsObj.put("POperationOTime02", str2);
                        mRecord.setPOperationOName02(str1);
                        mRecord.setPOperationOTime02(str2);
                    } else if (i == 2) {
                        jsObj.put("POperationOName03", str1);
                        jsObj.put("POperationOTime03", str2);
                        mRecord.setPOperationOName03(str1);
                        mRecord.setPOperationOTime03(str2);
                    }


                }

                //疾病诊断
                jsObj.put("Sicknessdiagnose", mRecord.getSicknessdiagnose());
                // getData has just set the remark from editSick, so it matches the current text.
                jsObj.put("Sicknessremark", mRecord.getSicknessremark());
                //手术的标签
                jsObj.put("POperation", mRecord.getPOperation());
                //输血
                for (int i = 0; i < 3; i++) {
                    // Transfusion rows from linear51, three slots.
                    String str1 = "";
                    String str2 = "";
                    if (linear51.getChildAt(i) != null) {
                        EditText et11 = (EditText) linear51.getChildAt(i).findViewById(R.id.et_name);
                        TextView tv11 = (TextView) linear51.getChildAt(i).findViewById(R.id.tv_time);
                        str1 = et11.getText().toString();
                        str2 = tv11.getText().toString();
                    }

                    if (i == 0) {
                        jsObj.put("PTransfusionCause01", str1);
                        jsObj.put("PTransfusionTime01", str2);
                        mRecord.setPTransfusionCause01(str1);
                        mRecord.setPTransfusionTime01(str2);
                    } else if (i == 1) {
                        jsObj.put("PTransfusionCause02", str1);
                        jsObj.put("PTransfusionTime02", str2);
                        mRecord.setPTransfusionCause02(str1);
                        mRecord.setPTransfusionTime02(str2);
                    } else if (i == 2) {
                        jsObj.put("PTransfusionCause03", str1);
                        jsObj.put("PTransfusionTime03", str2);
                        mRecord.setPTransfusionCause03(str1);
                        mRecord.setPTransfusionTime03(str2);
                    }


                }
                //输血的标签
                jsObj.put("PTransfusion", mRecord.getPTransfusion());


                //外伤
                for (int i = 0; i < 3; i++) {
                    // Trauma rows from linear41, three slots.
                    String str1 = "";
                    String str2 = "";
                    if (linear41.getChildAt(i) != null) {
                        EditText et11 = (EditText) linear41.getChildAt(i).findViewById(R.id.et_name);
                        TextView tv11 = (TextView) linear41.getChildAt(i).findViewById(R.id.tv_time);
                        str1 = et11.getText().toString();
                        str2 = tv11.getText().toString();
                    }

                    if (i == 0) {
                        jsObj.put("PTraumaName01", str1);
                        jsObj.put("PTraumaTime01", str2);
                        mRecord.setPTraumaName01(str1);
                        mRecord.setPTraumaTime01(str2);
                    } else if (i == 1) {
                        jsObj.put("PTraumaName02", str1);
                        jsObj.put("PTraumaTime02", str2);
                        mRecord.setPTraumaName02(str1);
                        mRecord.setPTraumaTime02(str2);
                    } else if (i == 2) {
                        jsObj.put("PTraumaName03", str1);
                        jsObj.put("PTraumaTime03", str2);
                        mRecord.setPTraumaName03(str1);
                        mRecord.setPTraumaTime03(str2);
                    }


                }
                //外伤的标签
                jsObj.put("PTrauma", mRecord.getPTrauma());
            } catch (JSONException e) {
                // The exception is only printed. The puts after the failing one are skipped, but
                // the partly filled object is still added and sent.
                e.printStackTrace();
            }

            jsonArray.put(jsObj);

            req.put("data", jsonArray);
            req.put("version", 2);

            // handleMessage dismisses the progress dialog when a message with this code arrives.
            request(handler, req, REQ_POST_PAST);

        }

    }

    /**
     * On the save reply the dialog is dismissed in every case. Only arg1 == 1 counts as success,
     * which returns the updated record under archiverecord with RESULT_OK and closes the screen.
     * Any other arg1 leaves the user on the page with the edits in place. Every message is still
     * passed on to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REQ_POST_PAST:
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    ToastUtil.show("保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("archiverecord", mRecord);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Dispatches clicks by view id. tv_time and tv_add occur once per row, so their handlers find
     * the row through the clicked view's parents rather than through a field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.btn_right:
                save();

                break;
            case R.id.archive_tv_next:
                nextPage();
                break;
            case R.id.tv_time:
                setTime(v);
                break;
            case R.id.tv_add:
                add(v);
                break;
            default:
                break;
        }
    }

    /**
     * 设置时间
     *
     * @param v
     */
    public void setTime(View v) {
        // The clicked view's parent must be a RelativeLayout row; its tv_time is the view that
        // receives the picked date.
        showDialog((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.tv_time));
    }

    /**
     * 检查完整性
     *
     * @param parent
     * @return 返回false 为不完整 true 为完整
     */
    public boolean check(View parent) {
        // A row is complete only when both its time and its name are non-empty; add uses this to
        // refuse a new row after an incomplete one.
        TextView tvTime = (TextView) parent.findViewById(R.id.tv_time);
        TextView etName = (TextView) parent.findViewById(R.id.et_name);

        if (TextUtils.isEmpty(tvTime.getText()) == true) {
            return false;
        } else if (TextUtils.isEmpty(etName.getText()) == true) {
            return false;
        }

        return true;

    }

    /**
     * 添加  删除
     */
    public void add(View v) {

        // The clicked button's parent is taken as its row and the row's parent as the section
        // container, matching the archive_family rows built by init.
        RelativeLayout relat = (RelativeLayout) v.getParent();
        LinearLayout linear = (LinearLayout) v.getParent().getParent();

        // The action is chosen from the button text, so both "-删除" and " - 删除" count as delete.
        // The text that init and this method set therefore decides what a later click does.
        String str = ((TextView) v).getText().toString();

        //删除
        if (str.indexOf("删除") != -1) {
            // After a removal, the new last row is switched back to add, because it now ends the
            // section.
            linear.removeView(relat);
            View view = linear.getChildAt(linear.getChildCount() - 1);
            ((TextView) view.findViewById(R.id.tv_add)).setText("+添加");
        } else if (str.indexOf("添加") != -1) {
            //添加
            itemView = LayoutInflater.from(this).inflate(R.layout.archive_family, null);
            // Row limit for this section. It stays 0 if the container is none of the five, and
            // then no row is added.
            int count = 0;

            //当前一行未填完整时不添加新行
            if (check(relat)) {
                // Picks the labels and the row limit by comparing the container's identity with
                // the five fields.
                if (linear == linear11) {

                    ((TextView) itemView.findViewById(R.id.tv1)).setText("恶性肿瘤:");
                    ((TextView) itemView.findViewById(R.id.tv2)).setText("确诊时间:");
                    count = 5;
                } else if (linear == linear12) {
                    ((TextView) itemView.findViewById(R.id.tv1)).setText("职业病:");
                    ((TextView) itemView.findViewById(R.id.tv2)).setText("确诊时间:");
                    count = 5;
                } else if (linear == linear31) {
                    ((TextView) itemView.findViewById(R.id.tv1)).setText("手术名称:");
                    ((TextView) itemView.findViewById(R.id.tv2)).setText("手术时间:");
                    count = 3;
                } else if (linear == linear41) {
                    ((TextView) itemView.findViewById(R.id.tv1)).setText("外伤名称:");
                    ((TextView) itemView.findViewById(R.id.tv2)).setText("发生时间:");
                    count = 3;
                } else if (linear == linear51) {
                    ((TextView) itemView.findViewById(R.id.tv1)).setText("输血原因:");
                    ((TextView) itemView.findViewById(R.id.tv2)).setText("输血时间:");
                    count = 3;
                }

                //未达到行数上限
                if (linear.getChildCount() < count) {
                    // Example: linear31 with two rows and a complete second row gets a third row.
                    // The child count then equals 3, so that row becomes a delete button and no
                    // add button is left.
                    linear.addView(itemView);
                    if (linear.getChildCount() == count) {
                        View viewC = linear.getChildAt(linear.getChildCount() - 1);

                        ((TextView) viewC.findViewById(R.id.tv_add)).setText(" - 删除");

                    }
                }

                // All rows before the last are made delete buttons, so only the final row can add.
                for (int i = 0; i < linear.getChildCount() - 1; i++) {
                    View view = linear.getChildAt(i);
                    ((TextView) view.findViewById(R.id.tv_add)).setText(" - 删除");
                }

            } else {
                ToastUtil.show("请输入完整信息");
            }
        }
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // Advances type to the next section name and redisplays. An unknown type gives index -1
        // and so moves to the first section. On the last section setIsVisible hides the next
        // button, which keeps position + 1 inside item.
        int position = mString.indexOf(type);
        position = position + 1;
        type = item[position];
        //设置接下来页面的显示
        setIsVisible(type);
    }

    /**
     * NumberPicker and DatePicker.setMaxDate need API level 11, hence the target annotation.
     */
    @TargetApi(11)
    private void showDialog(final TextView tv) {
        final AlertDialog dlg = new AlertDialog.Builder(PastHistoryActivity.this)
                .create();
        // The dialog is shown first and its window content then replaced with the picker layout.
        // The number picker in that layout is hidden, so only the date picker is used.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_time_picker);
        final DatePicker dpTime = (DatePicker) window
                .findViewById(R.id.archive_dp_date);
        NumberPicker npDate = (NumberPicker) window
                .findViewById(R.id.archive_np_date);
        npDate.setVisibility(View.GONE);

        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);

        // The picker cannot go past the current moment and starts at today's date.
        dpTime.setMaxDate(new Date().getTime());
        dpTime.init(year, month, day, null);

        Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = dpTime.getYear();
                int month = dpTime.getMonth();
                int day = dpTime.getDayOfMonth();
                // DatePicker months are 0-based, hence the + 1. Parts are not zero-padded, so
                // single-digit months and days appear as one digit.
                String daystr = year + "-" + (month + 1) + "-" + day;
                dlg.dismiss();
                tv.setText(daystr);
            }
        });
        Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                dlg.cancel();
            }
        });
    }

    /**
     * 绑定监听
     */
    @Override
    protected void registerListener() {

        // Registers this activity on the add and time views of each section, so the rows must
        // already exist when this runs.
        setListener(linear11);
        setListener(linear12);
        setListener(linear31);
        setListener(linear41);
        setListener(linear51);

    }

    /**
     * Looks up tv_add and tv_time through the container's findViewById and points both at this
     * activity's onClick, once for each child the container has.
     */
    public void setListener(LinearLayout view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            view.findViewById(R.id.tv_add).setOnClickListener(this);
            view.findViewById(R.id.tv_time).setOnClickListener(this);
        }
    }
}
