/*
 * Lets the user enter sex, age, payment period and insured amount for one insurance product, and
 * sends them to the server for a premium calculation. initData reads the product from the intent
 * and asks the server for the product's defaults. handleMessage parses that reply into
 * mDefaultValue, which the pickers and the submit path all read. Age, payment period and amount
 * are chosen from popup lists that are built on first use and then reused. Choosing a new age
 * clears the chosen payment period, because the allowed periods depend on age. On submit, check
 * validates the inputs and requestSubmit sends them; a successful reply opens the result screen
 * with the product and the result.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsProd;
import com.gc.app.jsk.entity.InsProdCalcuDefault;
import com.gc.app.jsk.entity.InsProdCalcuResult;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ActivityCollections;
import com.gc.app.jsk.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保险计算器
 *
 */
public class InsuranceCalcuActivity extends BaseActivity {

    /**
     * Reply codes given to request and matched in handleMessage to tell the default-value reply
     * from the calculation reply.
     */
    private static final int MSG_WHAT_INSPROD_DEFAULT_VALUE = 4100 + 2; // 查询保险产品默认值
    private static final int MSG_WAHT_INSPROD_CALCU = 4400 + 41; // 保险计算器
    private TextView mTvTitle, mTvname, mTvAge, mTvPayPeriod, mTvInsAmount, mTvInsDura;
    private ImageView mIvHead;
    private RadioGroup mRgSex;
    private InsProd mInsProd = null;
    private BaseAdapter<OptionItem> mAdapter;
    /**
     * Payment periods allowed for the current age. setPayPriod clears and refills this same list
     * instead of replacing it, and the year popup's adapter and click handler are built over it.
     */
    private List<OptionItem> mOptionList = new ArrayList<>();
    /**
     * Stays null until initAge runs with defaults loaded; after that it is kept for the life of
     * the activity.
     */
    private List<String> mAgeList;
    /**
     * Each popup is created on the first tap of its field and reused on later taps.
     */
    private PopupWindow mPopupWindowYear, mPopupWindowAmount, mPopupWindowAge;
    /**
     * Null until the default-value reply arrives and parses; check swaps in an empty instance if
     * it is still null at submit time.
     */
    private InsProdCalcuDefault mDefaultValue; // 默认值即其他相关数据

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_insurance_calcu);
        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvname = (TextView) findViewById(R.id.insur_tv_insur_name);
        mRgSex = (RadioGroup) findViewById(R.id.insur_rg_sex);
        mTvAge = (TextView) findViewById(R.id.insur_tv_age);
        mTvPayPeriod = (TextView) findViewById(R.id.insur_tv_year_limit);
        mTvInsAmount = (TextView) findViewById(R.id.insur_tv_money);
        mTvInsDura = (TextView) findViewById(R.id.insur_tv_year_care_start);
        mIvHead = (ImageView) findViewById(R.id.insur_iv_head);
    }

    /**
     * Keeps only the period options whose key in years, added to the chosen age, stays within
     * getPayPeriodLimit. For example, with limit 70 and age 30, keys 10 and 40 are kept and key 50
     * is dropped. If the age text is not a number, the list stays empty. If an option key is not a
     * number, the loop stops there and only the options added before it remain.
     */
    public void setPayPriod() {
        mOptionList.clear();
        // 获得年龄
        String mAge = mTvAge.getText().toString().trim().split("岁")[0];
        // The age label is stored as a number followed by 岁, so the split above turns "30岁" into
        // "30".
        List<OptionItem> optionList = mDefaultValue.getPayPeriod().getOptionList();
        try {
            int age = Integer.parseInt(mAge);
            for (OptionItem option : optionList) {
                int key = Integer.parseInt(option.getKey());
                // 判断key值是否超过缴费年限上限减去当前年龄
                if (mDefaultValue.getPayPeriodLimit() - age >= key) {
                    mOptionList.add(option);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "年龄格式错误");
        }
    }

    /**
     * Builds one label per age from getPAgeFrom to getPAgeTo, both inclusive; 18 to 60 gives 43
     * entries, and from greater than to gives an empty list. It only builds once, so later calls
     * keep the first list.
     */
    public void initAge() {
        // 仅在首次调用时按默认值的年龄范围生成年龄列表
        if (mDefaultValue != null && mAgeList == null) {
            mAgeList = new ArrayList<>();
            int pAgeFrom = mDefaultValue.getPAgeFrom();
            int pAgeTo = mDefaultValue.getPAgeTo();

            for (int i = pAgeFrom; i <= pAgeTo; i++) {
                mAgeList.add(i + "岁");
            }
        }
    }

    /**
     * If the intent carries no product, no defaults are requested, mDefaultValue stays null, and
     * the three pickers never open.
     */
    @Override
    protected void initData() {
        // 获取传递的是保险产品对象
        mInsProd = (InsProd) getIntent().getSerializableExtra("ins_prod");
        Log.i("---------", "--InsuranceCalcuActivity保障期间---" + mInsProd + "+-----"
                + (mInsProd != null ? mInsProd.getInsDuration() : null) + "--------");
        if (mInsProd != null) {
            mTvTitle.setText(mInsProd.getInsProdSName());
            mTvname.setText(mInsProd.getInsProdSName());
            ImageLoaderUtil.displayImage(this, mInsProd.getInsProdImg(),
                    mIvHead, R.drawable.default_failed_loading_placeholder);
            // The reply arrives later in handleMessage, where setData overwrites the duration that
            // the line below shows from the product.
            requestDefaultValue();
            mTvInsDura.setText(mInsProd.getInsDuration());
        }
    }

    /**
     * The pickers do nothing until the default-value reply has been parsed, because each one reads
     * its options from mDefaultValue.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.insur_tv_age:
                // The age picker opens only when the insured-amount option list is present; the
                // age range itself comes from getPAgeFrom and getPAgeTo.
                if (mDefaultValue != null && mDefaultValue.getInsAmount() != null
                        && mDefaultValue.getInsAmount().getOptionList() != null) {
                    if (mPopupWindowAge == null) {
                        initPopWindowAge();
                    }
                    if (!mPopupWindowAge.isShowing()) {
                        hideSoftInput();
                        // The popup is centred horizontally, with a vertical offset of three
                        // fifths of the screen height stored in JSKApplication.sHeight.
                        mPopupWindowAge.showAtLocation(mTvAge, Gravity.CENTER_HORIZONTAL, 0,
                                JSKApplication.sHeight * 3 / 5);
                    }
                }

                break;
            case R.id.insur_tv_year_limit:
                if (mDefaultValue != null && mDefaultValue.getPayPeriod() != null
                        && mDefaultValue.getPayPeriod().getOptionList() != null) {
                    // An age must be picked first, because setPayPriod filters the periods by it.
                    String age = mTvAge.getText().toString();
                    if (TextUtils.isEmpty(age)) {
                        Toast.makeText(InsuranceCalcuActivity.this, "请选择年龄", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        setPayPriod();
                    }
                    // The popup is built once over mOptionList; later taps only refilter that list
                    // through setPayPriod above.
                    if (mPopupWindowYear == null) {
                        initPopWindowYear();
                    }
                    if (!mPopupWindowYear.isShowing()) {
                        hideSoftInput();
                        mPopupWindowYear.showAtLocation(mTvPayPeriod,
                                Gravity.CENTER_HORIZONTAL, 0, JSKApplication.sHeight * 3 / 5);
                    }
                }

                break;
            case R.id.insur_tv_money:
                if (mDefaultValue != null && mDefaultValue.getInsAmount() != null
                        && mDefaultValue.getInsAmount().getOptionList() != null) {
                    if (mPopupWindowAmount == null) {
                        initPopWindowAmount();
                    }
                    if (!mPopupWindowAmount.isShowing()) {
                        hideSoftInput();
                        mPopupWindowAmount.showAtLocation(mTvInsAmount,
                                Gravity.CENTER_HORIZONTAL, 0, JSKApplication.sHeight * 3 / 5);
                    }
                }

                break;
            case R.id.btn_calcu_start:
                requestSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the checked radio button to the server's sex code. It returns null when neither button
     * is checked, and check treats that as empty.
     */
    private String getSexValue() {
        String sex = null;
        int id = mRgSex.getCheckedRadioButtonId();
        if (id == R.id.insur_rb_sex_male) {
            sex = "AX01";
        } else if (id == R.id.insur_rb_sex_female) {
            sex = "AX02";
        }
        return sex;
    }

    @Override
    protected void registerListener() {
    }

    /**
     * Tapping an amount sets the selected flag on that option in mDefaultValue's amount list and
     * clears the flag on all the others. check and requestSubmit read the amount from these flags;
     * the text view only displays it.
     */
    @SuppressLint("InflateParams")
    private void initPopWindowAmount() {
        View view = LayoutInflater.from(this).inflate(R.layout.popw_ins_calcu_year, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_select_year);
        // 给pop窗口设置大小
        mPopupWindowAmount = new PopupWindow(view, JSKApplication.sWidth,
                LayoutParams.WRAP_CONTENT);
        // 设置点击外部区域可返回
        mPopupWindowAmount.setOutsideTouchable(true);
        // Focusable lets the popup take touches and the back key, so it can be dismissed without
        // picking a value.
        mPopupWindowAmount.setFocusable(true);
        // 如果下面一行没有，点击外部无法关闭pop
        mPopupWindowAmount.setBackgroundDrawable(new BitmapDrawable());
        mAdapter = new BaseAdapter<OptionItem>(this,
                mDefaultValue.getInsAmount().getOptionList(), R.layout.item_popw_ins_calcu_year) {

            @Override
            public void convert(ViewHolder helper, OptionItem item) {
                helper.setText(R.id.tv_select_year, item.getValue());
            }
        };
        mAdapter.notifyDataSetChanged();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Options are matched by key, not by position. An option with a null key is never
                // selected, and if keys repeat, every match is flagged and the last one's value is
                // shown.
                List<OptionItem> list = mDefaultValue.getInsAmount().getOptionList();
                for (int i = 0; i < list.size(); i++) {
                    OptionItem item = list.get(i);
                    String key = item.getKey();
                    if (key != null && key.equals(list.get(position).getKey())) {
                        item.setSelected(true);
                        mTvInsAmount.setText(item.getValue());
                    } else {
                        item.setSelected(false);
                    }
                }
                mPopupWindowAmount.dismiss();
            }

        });

    }

    /**
     * initAge must run first so that mAgeList exists when the adapter is built. The popup height
     * is fixed at 40% of the screen, so a long age list scrolls.
     */
    @SuppressLint("InflateParams")
    private void initPopWindowAge() {
        initAge();
        View view = LayoutInflater.from(this).inflate(R.layout.popw_ins_calcu_year, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_select_year);
        // 给pop窗口设置大小
        mPopupWindowAge = new PopupWindow(view, JSKApplication.sWidth, (int) (JSKApplication.sHeight * 0.4));
        // 设置点击外部区域可返回
        mPopupWindowAge.setOutsideTouchable(true);
        mPopupWindowAge.setFocusable(true);
        // 如果下面一行没有，点击外部无法关闭pop
        mPopupWindowAge.setBackgroundDrawable(new BitmapDrawable());
        listView.setAdapter(new BaseAdapter<String>(this, mAgeList,
                R.layout.item_popw_ins_calcu_year) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_select_year, item);
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvAge.setText(mAgeList.get(position));
                mPopupWindowAge.dismiss();
                // A previously chosen period may be over the limit for the new age, so its
                // selection flag in the model and its text are both cleared. The user must then
                // pick the period again.
                if (!TextUtils.isEmpty(mTvPayPeriod.getText())) {
                    mDefaultValue.getPayPeriod().clearSelectState();
                    mTvPayPeriod.setText(null);
                }
            }

        });

    }

    /**
     * Lists only the age-filtered periods in mOptionList, but the selection flags live on the full
     * period list in mDefaultValue.
     */
    @SuppressLint("InflateParams")
    private void initPopWindowYear() {
        View view = LayoutInflater.from(this).inflate(R.layout.popw_ins_calcu_year, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_select_year);
        // 给pop窗口设置大小
        mPopupWindowYear = new PopupWindow(view, JSKApplication.sWidth,
                LayoutParams.WRAP_CONTENT);
        // 设置点击外部区域可返回
        mPopupWindowYear.setOutsideTouchable(true);
        mPopupWindowYear.setFocusable(true);
        // 如果下面一行没有，点击外部无法关闭pop
        mPopupWindowYear.setBackgroundDrawable(new BitmapDrawable());
        listView.setAdapter(new BaseAdapter<OptionItem>(this, mOptionList,
                R.layout.item_popw_ins_calcu_year) {

            @Override
            public void convert(ViewHolder helper, OptionItem item) {
                helper.setText(R.id.tv_select_year, item.getValue());
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the filtered list, so its key is looked up in the full list.
                // For example, with full keys 5, 10 and 20 and filtered keys 5 and 10, tapping
                // position 1 flags key 10.
                List<OptionItem> list = mDefaultValue.getPayPeriod().getOptionList();
                for (int i = 0; i < list.size(); i++) {
                    OptionItem item = list.get(i);
                    String key = item.getKey();
                    if (key != null && key.equals(mOptionList.get(position).getKey())) {
                        item.setSelected(true);
                        mTvPayPeriod.setText(item.getValue());
                    } else {
                        item.setSelected(false);
                    }
                }
                mPopupWindowYear.dismiss();
            }

        });

    }

    /**
     * An arg2 of 200 is treated as success; any other status skips parsing and falls through to
     * the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_WHAT_INSPROD_DEFAULT_VALUE:
                if (msg.arg2 == 200) {
                    // Parsing can yield null, and setData checks for that before using the result.
                    mDefaultValue = (InsProdCalcuDefault) StringUtil.getJSONObjFromString(
                            msg.obj.toString(), InsProdCalcuDefault.class);
                    setData();
                }
                break;
            case MSG_WAHT_INSPROD_CALCU:
                if (msg.arg2 == 200) {
                    InsProdCalcuResult serverResult = (InsProdCalcuResult) StringUtil
                            .getJSONObjFromString(
                                    msg.obj.toString(), InsProdCalcuResult.class);
                    if (serverResult == null) {
                        Log.e(TAG, "服务器端返回数据格式错误");
                        Toast.makeText(this, "计算失败", Toast.LENGTH_SHORT).show();
                        // Returns false here without passing the message to the base class.
                        return result;
                    } else {
                        Intent intent = new Intent(InsuranceCalcuActivity.this,
                                InsuranceCalcuResultActivity.class);
                        intent.putExtra("ins_calculation_result", serverResult);
                        intent.putExtra("ins_prod", mInsProd);
                        startActivity(intent);
                        // Registers this screen so that ActivityCollections.finishAll on the
                        // result screen also closes it.
                        ActivityCollections.addActivity(InsuranceCalcuActivity.this);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // The non-short-circuit OR makes sure the base handler always runs for messages that reach
        // this line.
        result = super.handleMessage(msg) | result;
        return result;
    }

    /**
     * Replaces the duration taken from the product with the server's value, and shows the amount
     * option that the defaults mark as selected.
     */
    private void setData() {
        if (mDefaultValue != null) {
            mTvInsDura.setText(mDefaultValue.getInsDuration());
            mTvInsAmount.setText(mDefaultValue.getInsAmount()
                    .getSelectedDisplayValue(""));
        }
    }

    /**
     * 请求保险产品计算器默认值数据
     */
    private void requestDefaultValue() {
        RequestMessage requestMsg = new RequestMessage("insCalculation");
        requestMsg.setSubMsgType("getDefaultValue");
        // The product ID is sent as a single "InsProdID|<id>" string under the "fields" key.
        requestMsg.put("fields", "InsProdID|" + mInsProd.getInsProdID());
        request(handler, requestMsg, MSG_WHAT_INSPROD_DEFAULT_VALUE);
    }

    /**
     * 提交计算
     */
    private void requestSubmit() {
        // The period and amount come from the selection flags in mDefaultValue, not from the text
        // views. The age comes from its label with 岁 removed, so "30岁" is sent as "30".
        if (check()) {
            Map<String, Object> data = new HashMap<>();
            data.put("InsProdID", mDefaultValue.getInsProdID());
            data.put("PayPeriod", mDefaultValue.getPayPeriod()
                    .getSelectedValue(""));
            data.put("InsAmount", mDefaultValue.getInsAmount().getSelectedValue(""));
            data.put("PAge", mTvAge.getText().toString().split("岁")[0]);
            data.put("PSex", getSexValue());
            data.put("InsDuration", mDefaultValue.getInsDuration());
            RequestMessage requestMsg = new RequestMessage("insCalculation");
            requestMsg.setSubMsgType("getResult");
            requestMsg.put("data", data);
            request(handler, requestMsg, MSG_WAHT_INSPROD_CALCU);
        }
    }

    /**
     * Checks the fields in order and shows a toast only for the first one that fails; it returns
     * true only when every check passes.
     */
    private boolean check() {
        // An empty instance keeps the checks below from dereferencing null when the default-value
        // reply never arrived.
        if (mDefaultValue == null) {
            mDefaultValue = new InsProdCalcuDefault();
        }
        // When the ID is missing, it is copied from the product and false is returned without a
        // toast, so a second tap can get past this step.
        if (mDefaultValue.getInsProdID() == null) {
            mDefaultValue.setInsProdID(mInsProd.getInsProdID());
            Log.e(TAG, "参数传递错误，保单ID为null");
        } else if (TextUtils.isEmpty(getSexValue())) {
            Toast.makeText(this, "性别未选择", Toast.LENGTH_SHORT).show();
        } else {
            String age = mTvAge.getText().toString();
            if (TextUtils.isEmpty(age)) {
                Toast.makeText(this, "年龄未填写", Toast.LENGTH_SHORT).show();
            } else {
                String payPeriod = mTvPayPeriod.getText().toString();
                if (TextUtils.isEmpty(payPeriod)) {
                    Toast.makeText(this, "缴费年限未填写", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount is checked through the model's selection flags, matching what
                    // requestSubmit sends.
                    String amount = mDefaultValue.getInsAmount().getSelectedValue("");
                    if (TextUtils.isEmpty(amount)) {
                        Toast.makeText(this, "投保保额未填写", Toast.LENGTH_SHORT).show();
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
