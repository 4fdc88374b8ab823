/*
 * Edits a multi-choice field of a medical record, either adverse reactions or surgery method, with
 * optional free text, and posts it. The "type" extra picks the field, and the record's case type
 * picks which reaction fields apply: BM03 uses the radiotherapy fields and BM04 the other therapy
 * fields, with BM02 first replaced by the record's operation-therapy method. initData passes the
 * matching Options to FlowLayoutUtil for display. check then turns the selected items into a
 * comma-joined key string on the entity, save sends it with the ids under request code 110, and
 * handleMessage returns the entity on success.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.Options;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.FlowLayout;
import com.gc.app.jsk.util.FlowLayoutUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病历的通用模块，选择信息
 */
public class CaseGeneralSelectActivity extends BaseActivity {

    private String type;
    private ArchiveMedical medEntity;
    /**
     * Effective case type used by every branch: the record's CaseType, or its
     * OperationTherapyMethod when CaseType is BM02. On the reaction screen, a value that is
     * neither BM03 nor BM04 matches no branch, so only the ids are sent.
     */
    private String CaseType = "";
    /*布局*/
    private TextView titleTV;
    private TextView selectTitleTV;
    private FlowLayout flowLayout;
    private EditText inputET;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_casegeneral_select);

        titleTV = (TextView) findViewById(R.id.text_title);
        selectTitleTV = (TextView) findViewById(R.id.general_select_title);
        flowLayout = (FlowLayout) findViewById(R.id.general_select_flowlayout);
        inputET = (EditText) findViewById(R.id.general_select_input);

        Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("保存");
    }

    @Override
    protected void initData() {
        // Both extras are read without checks, so the activity must be started with "medical" and
        // "type".
        medEntity = (ArchiveMedical) getIntent().getExtras().getSerializable("medical");
        type = getIntent().getExtras().getString("type");

        // BM02 类型时改用 OperationTherapyMethod 作为病案类型
        CaseType = medEntity.getCaseType();
        if ("BM02".equals(CaseType)) {
            CaseType = medEntity.getOperationTherapyMethod();
        }
        titleTV.setText(type);

        if (medEntity != null) {
            Options option = null;
            String others = "";
            // The prompt and the option source follow the label; the surgery-method screen hides
            // the free-text box because that field has no companion free text.
            if ("不良反应".equals(type)) {
                if ("BM03".equals(CaseType)) {
                    option = medEntity.getRadioTherapyReactionOption();
                    others = medEntity.getRadioTherapyReactionOther();
                    selectTitleTV.setText("请选择不良反应");
                } else if ("BM04".equals(CaseType)) {
                    option = medEntity.getTherapyReactionOption();
                    others = medEntity.getTherapyReactionOther();
                    selectTitleTV.setText("请选择不良反应");
                }
            } else if ("手术方式".equals(type)) {
                option = medEntity.getOperationMethodOption();
                inputET.setVisibility(View.GONE);
                selectTitleTV.setText("请选择手术方式（不知道可不选）");
            }
            // check later reads the selected flags through the same entity getter, so selection
            // state has to live on those option items.
            FlowLayoutUtil.initFlowLayout(this, flowLayout, option);
            // others stays "" unless a BM03 or BM04 reaction screen loaded stored free text.
            inputET.setText(others);
        }
    }

    @Override /**点击事件*/
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:/**返回*/
                finish();
                break;
            case R.id.btn_right:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerListener() {

    }

    /**
     * Reads the values check has just written into the entity; reactions send both the key list
     * and the free text, while surgery method sends only the key list.
     */
    private void save() {
        if (check()) {
            showProgressDialog("正在保存");
            RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
            params.put("subMsgType", "post");
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("PatientID", medEntity.getPatientID());
                object.put("MRID", medEntity.getMRID());

                if ("不良反应".equals(type)) {
                    if ("BM03".equals(CaseType)) {
                        object.put("RadioTherapyReaction", medEntity.getRadioTherapyReaction());
                        object.put("RadioTherapyReactionOther", medEntity.getRadioTherapyReactionOther());
                    } else if ("BM04".equals(CaseType)) {
                        object.put("TherapyReaction", medEntity.getTherapyReaction());
                        object.put("TherapyReactionOther", medEntity.getTherapyReactionOther());
                    }
                } else if ("手术方式".equals(type)) {
                    object.put("OperationMethod", medEntity.getOperationMethod());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            array.put(object);
            params.put("data", array);
            params.put("version", Integer.valueOf(2));
            request(handler, params, 110);
        }
    }

    /**
     * Always returns true, so selecting nothing is allowed. If no item is selected, the stored
     * selection is cleared.
     */
    private boolean check() {
        Options option = null;
        if ("不良反应".equals(type)) {
            if ("BM03".equals(CaseType)) {
                option = medEntity.getRadioTherapyReactionOption();
            } else if ("BM04".equals(CaseType)) {
                option = medEntity.getTherapyReactionOption();
            }
        } else if ("手术方式".equals(type)) {
            option = medEntity.getOperationMethodOption();
        }

        // When the label and case type give no Options, or its list is null, the stored key string
        // is left unchanged.
        if (option != null) {
            StringBuilder stringBuilder = new StringBuilder("");
            List<OptionItem> items = option.getOptionList();
            if (items != null) {
                for (OptionItem optionItem : items) {
                    if (optionItem.isSelected()) {
                        stringBuilder.append(optionItem.getKey() + ",");
                    }
                }

                // Each selected item adds "key,", so selected keys 2 and 5 build "2,5," and the
                // trailing comma is cut to give "2,5"; with nothing selected the result is "".
                String flows = stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
                if ("不良反应".equals(type)) {
                    if ("BM03".equals(CaseType)) {
                        medEntity.setRadioTherapyReaction(flows);
                    } else if ("BM04".equals(CaseType)) {
                        medEntity.setTherapyReaction(flows);
                    }
                } else if ("手术方式".equals(type)) {
                    medEntity.setOperationMethod(flows);
                }
            }
        }
        // The free text is stored for BM03 or BM04 only on the adverse-reaction screen.
        String others = inputET.getText().toString();
        if ("不良反应".equals(type) && "BM03".equals(CaseType)) {
            medEntity.setRadioTherapyReactionOther(others);
        } else if ("不良反应".equals(type) && "BM04".equals(CaseType)) {
            medEntity.setTherapyReactionOther(others);
        }
        return true;
    }

    /**
     * Success is arg1 == 1 on message 110; any other result only hides the progress dialog and
     * keeps the screen open.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 110:/** 保存病案 */
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showToast("保存成功");

                    Intent intent = new Intent();
                    intent.putExtra("medical", medEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }
}
