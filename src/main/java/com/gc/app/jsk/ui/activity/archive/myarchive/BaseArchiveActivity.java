/*
 * Edits the basic-information part of a health archive: blood type and Rh, drug allergies,
 * exposure, disability, genetic disease and marriage status. The ArchiveRecord arrives in the
 * "archiverecord" extra. setValueToView turns its option lists into tag layouts and its free-text
 * fields into edit boxes, and the "type" extra can narrow the screen to one of the six sections.
 * The next button steps through the sections in mString order. Saving copies the selected tags and
 * typed text back into the record and posts it to the server; on success the record goes back to
 * the caller under "archiverecord" with RESULT_OK.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.Options;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.FlowLayout;
import com.gc.app.jsk.util.FlowLayoutUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基本信息界面
 */
public class BaseArchiveActivity extends BaseActivity {
    /**
     * 标题栏
     */
    private TextView mTvTitle;

    /**
     * 下一项按钮
     */
    private TextView mTvNext;
    /**
     * Flow试图，血型
     */
    private FlowLayout mFlBaseInfo1;
    /**
     * Flow试图，Rh血型
     */
    private FlowLayout mFlBaseInfo11;

    /**
     * Tag layouts for sections two to six, in mString order: drug allergy, exposure, disability,
     * genetic disease and marriage status.
     */
    private FlowLayout mFlBaseInfo2, mFlBaseInfo3, mFlBaseInfo4, mFlBaseInfo5, mFlBaseInfo6;

    private TextView mTvBaseInfo;

    /**
     * Free-text boxes for extra drug allergies, other disability details and a genetic disease
     * description.
     */
    private EditText mEtBaseInfo2, mEtBaseInfo4, mEtBaseInfo5;

    private LinearLayout item1, item2, item3, item4, item5, item6;
    /**
     * The six section containers, in the same order as mString and itemTitle; setItemVisible
     * relies on this shared index.
     */
    private List<LinearLayout> mItem = new ArrayList<>();
    /**
     * Name of the section currently shown. It is one of the mString entries, or null or empty when
     * no section was requested.
     */
    private String type;
    /**
     * Copy of mString as a list for indexOf lookups; it is filled on the first setItemVisible call
     * with a non-empty type.
     */
    private List<String> mStringList = new ArrayList<>();

    private String[] mString = {"血型", "药物过敏史", "暴露史", "残疾情况", "遗传病史", "婚育史"};


    /**
     * Heading shown above the visible section, indexed like mString.
     */
    String[] itemTitle = {"我的血型（可从常见标签中选择）", "我的药物过敏（可从常见标签中选择）",
            "我的暴露史（可从常见标签中选择）", "我的残疾情况（可从常见标签中选择）？", "是否具有遗传病", "婚姻状况"};

    private ArchiveRecord mRecord;

    /**
     * 血型
     */
    private Options pBloodTypeOption;
    /**
     * Rh血型
     */
    private Options pRHOption;
    /**
     * 药物过敏史，无
     */
    private Options drugAllergenNorOption;
    /**
     * 暴露史
     */
    private Options pExposeOption;
    /**
     * 度残疾情况
     */
    private Options pDisabledOption;

    private Options pGeneticOption;

    private Options marriageStatusOption;
    /**
     * What code for the save reply in handleMessage.
     */
    private static final int REQ_POST_BASEARCH = 0x0844;
    /**
     * Loaded once on first use and reused for every hint on the next button.
     */
    private Animation animation;


    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_archive_base_info);
        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvNext = (TextView) findViewById(R.id.archive_tv_next);
        item1 =
                (LinearLayout) findViewById(R.id.archive_base_item1);
        item1 = (LinearLayout) findViewById(R.id.archive_base_item1);
        item2 = (LinearLayout) findViewById(R.id.archive_base_item2);
        item3 = (LinearLayout) findViewById(R.id.archive_base_item3);
        item4 = (LinearLayout) findViewById(R.id.archive_base_item4);
        item5 = (LinearLayout) findViewById(R.id.archive_base_item5);
        item6 = (LinearLayout) findViewById(R.id.archive_base_item6);

        mItem.add(item1);
        mItem.add(item2);
        mItem.add(item3);
        mItem.add(item4);
        mItem.add(item5);
        mItem.add(item6);

        mFlBaseInfo1 = (FlowLayout) findViewById(R.id.archive_fl_item1);
        mFlBaseInfo11 = (FlowLayout) findViewById(R.id.archive_fl_base_item1);
        mFlBaseInfo2 = (FlowLayout) findViewById(R.id.archive_fl_base_item2);
        mFlBaseInfo3 = (FlowLayout) findViewById(R.id.archive_fl_base_item3);
        mFlBaseInfo4 = (FlowLayout) findViewById(R.id.archive_fl_base_item4);
        mFlBaseInfo5 = (FlowLayout) findViewById(R.id.archive_fl_base_item5);
        mFlBaseInfo6 = (FlowLayout) findViewById(R.id.archive_fl_base_item6);

        mTvBaseInfo = (TextView) findViewById(R.id.archive_tv_base_title);

        mEtBaseInfo2 = (EditText) findViewById(R.id.archive_et_base_item2);
        mEtBaseInfo4 = (EditText) findViewById(R.id.archive_et_base_item4);
        mEtBaseInfo5 = (EditText) findViewById(R.id.archive_et_base_item5);
        // The title bar's right button becomes the save button; onClick routes btn_right to save.
        Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("保存");
    }

    @Override
    protected void initData() {
        mTvTitle.setText("基本信息");
        mRecord =
                (ArchiveRecord) getIntent().getExtras().getSerializable("archiverecord");
        setValueToView();
        // The fields are filled before the section filter is applied, so hidden sections still
        // hold the record's values.
        type = getIntent().getStringExtra("type");
        setItemVisible(type);


    }

    /**
     * 给界面上的标签设置数据
     */
    public void setValueToView() {
        // Without a record nothing is shown and the option fields stay null; getValue later
        // depends on all seven options being set here.
        if (mRecord != null) {
            //血型
            pBloodTypeOption = mRecord.getPBloodTypeOption();
            pRHOption = mRecord.getPRHOption();
            //药物过敏史
            drugAllergenNorOption = mRecord.getDrugAllergenNorOption();
            //暴露史
            pExposeOption = mRecord.getPExposeOption();
            //残疾情况
            pDisabledOption = mRecord.getPDisabledOption();
            //遗传病史
            pGeneticOption = mRecord.getPGeneticOption();
            //婚育史
            marriageStatusOption = mRecord.getMarriageStatusOption();

            //-------------------设置标签----------------------------//
            //血型
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo1, pBloodTypeOption);
            //Rh血型
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo11, pRHOption);
            //药物过敏史，无
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo2, drugAllergenNorOption);
            //暴露史
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo3, pExposeOption);
            //残疾情况
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo4, pDisabledOption);
            //遗传病
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo5, pGeneticOption);
            //婚育史
            FlowLayoutUtil.initFlowLayout(this, mFlBaseInfo6, marriageStatusOption);

            mEtBaseInfo2.setText(mRecord.getDrugAllergenCus());
            mEtBaseInfo4.setText(mRecord.getPDisabledOther());
            mEtBaseInfo5.setText(mRecord.getPGeneticRemark());


        }
    }

    // 只显示type对应的条目
    public void setItemVisible(String type) {
        // Without a type, every section keeps its layout visibility and the header text is not
        // changed.
        if (type == null || "".equals(type)) return;
        if (mStringList.size() == 0) {
            for (int i = 0; i < mItem.size(); i++) {
                mStringList.add(mString[i]);
            }
        }
        // A type not in mString gives -1 and changes nothing. For example, "暴露史" gives index 2, so
        // only item3 shows, under the third heading.
        int indexOf = mStringList.indexOf(type);
        if (indexOf != -1) {
            mTvBaseInfo.setText(itemTitle[indexOf]);
            for (int i = 0; i < mItem.size(); i++) {
                if (i == indexOf) {
                    mItem.get(i).setVisibility(View.VISIBLE);
                } else {
                    mItem.get(i).setVisibility(View.GONE);
                }
            }
            // On the last section (index 5) the next button is hidden, which keeps nextPage from
            // stepping past the end of mString; on any other section the button plays the click
            // animation as a hint.
            if (indexOf == mString.length - 1) {
                mTvNext.setVisibility(View.GONE);
            } else {
                if (animation == null)
                    animation = AnimationUtils.loadAnimation(this, R.anim.textview_click);
                mTvNext.startAnimation(animation);
            }
        }
    }


    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: // 返回
                finish();
                break;
            case R.id.btn_right:
                save();
                break;
            case R.id.archive_tv_next:
                nextPage();
                break;
        }
    }


    /**
     * Copies the screen state into mRecord. The three text boxes always overwrite their fields,
     * but each option field is replaced only when at least one tag is selected, so a section with
     * nothing selected keeps its earlier value. Every option object must be non-null here.
     */
    public void getValue() {
        String et_2 = mEtBaseInfo2.getText().toString();
        String et_4 = mEtBaseInfo4.getText().toString();
        String et_5 = mEtBaseInfo5.getText().toString();

        mRecord.setDrugAllergenCus(et_2);
        mRecord.setPDisabledOther(et_4);
        //遗传病描述
        mRecord.setPGeneticRemark(et_5);

        String strValue;
        //血型  BA
        strValue = getFlowSelectedItem(pBloodTypeOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setPBloodType(strValue);

        //血型Rh阴性和阳性
        strValue = getFlowSelectedItem(pRHOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setPRH(strValue);

        //药物过敏史
        strValue = getFlowSelectedItem(drugAllergenNorOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setDrugAllergenNor(strValue);

        //暴露史
        strValue = getFlowSelectedItem(pExposeOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setPExpose(strValue);

        //残疾情况
        strValue = getFlowSelectedItem(pDisabledOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setPDisabled(strValue);

        //是否有遗传病
        strValue = getFlowSelectedItem(pGeneticOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setPGenetic(strValue);

        //婚育史
        strValue = getFlowSelectedItem(marriageStatusOption.getOptionList());
        if (!"".equals(strValue))
            mRecord.setMarriageStatus(strValue);

    }

    /**
     * Without a record, nothing is sent and a failure toast is shown. Otherwise the record is
     * updated from the screen and posted as a one-element "data" array with subMsgType "post".
     */
    public void save() {
        showProgressDialog("");
        if (mRecord == null) {
            dismissProgressDialog();
            ToastUtil.show("保存失败");
        } else {
            getValue();
            RequestMessage params = new RequestMessage("healthRecordAdd");
            params.setSubMsgType("post");

            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();

            // JSONObject.put declares a checked JSONException; if one put fails, the later fields
            // are skipped but the object is still sent.
            try {
                object.put("PID", mRecord.getPID());
                object.put("PatientID", mRecord.getPatientID());
                //其它过敏史
                object.put("DrugAllergenCus", mRecord.getDrugAllergenCus());
                //残疾说明
                object.put("PDisabledOther", mRecord.getPDisabledOther());
                //遗传病描述
                object.put("PGeneticRemark", mRecord.getPGeneticRemark());

                //血型字典值
                object.put("PBloodType", mRecord.getPBloodType());
                //血型Rh阴性和阳性
                object.put("PRH", mRecord.getPRH());
                //药物过敏史字典值
                object.put("DrugAllergenNor", mRecord.getDrugAllergenNor());
                //暴露史
                object.put("PExpose", mRecord.getPExpose());
                //残疾情况
                object.put("PDisabled", mRecord.getPDisabled());
                //是否有遗传病
                object.put("PGenetic", mRecord.getPGenetic());
                //婚育史
                object.put("MarriageStatus", mRecord.getMarriageStatus());

            } catch (Exception e) {
                e.printStackTrace();
            }


            array.put(object);
            params.put("data", array);
            params.put("version", 2);
            request(handler, params, REQ_POST_BASEARCH);
        }
    }


    /**
     * Flow布局选择的item
     */
    public String getFlowSelectedItem(List<OptionItem> optionList) {
        // Joins the keys of the selected items with commas in list order and drops the trailing
        // comma. For example, with keys A, B and C and A and C selected, the result is "A,C"; with
        // no selection it is an empty string.
        StringBuilder strBuilder = new StringBuilder("");
        for (OptionItem optinItme : optionList) {
            if (optinItme.isSelected()) {
                strBuilder.append(optinItme.getKey()).append(",");
            }
        }
        return strBuilder.length() > 0 ? strBuilder.substring(0,
                strBuilder.length() - 1) : "";
    }



    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REQ_POST_BASEARCH:
                dismissProgressDialog();
                // Only a successful reply (arg1 of 1) closes the screen; on failure the dialog
                // closes and the user stays on the edits.
                if (msg.arg1 == 1) {
                    ToastUtil.show("保存成功");
                    Intent intent = new Intent();
                    // Returns the updated record under the same "archiverecord" key it was
                    // received with.
                    intent.putExtra("archiverecord", mRecord);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Moves to the section after the current one. If no type was set, indexOf gives -1, so this
     * shows the first section at index 0. It relies on the next button being hidden on the last
     * section, since index 6 would be past the end of mString.
     */
    public void nextPage() {
        int index = mStringList.indexOf(type);
        index = index + 1;
        type = mString[index];
        setItemVisible(mString[index]);

    }

}
