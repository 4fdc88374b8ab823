/*
 * Edits one of five family-history sections of an ArchiveRecord and posts the whole family-history
 * block to the server. initData reads the section label ("type") and the record from the intent.
 * setDataToView fills the four relative panels and the early-vessel tag panel from the record, and
 * setItemVisible shows only the panel whose label matches. The "next" link steps to the following
 * section within the same screen. On save, setViewtextToObject copies every panel's inputs back
 * into the record and save sends them as a healthRecordAdd post request. handleMessage returns the
 * record with RESULT_OK once the reply reports success.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHistoryActivity extends BaseActivity {
	private TextView mTvTitle, mTvFamily, mTvNext;
	private ArchiveRecord mRecord;
	private EditText mEtext1, mEtext2, mEtext3, mEtext4;
	private FlowLayout item5;
	private EditText mEtextWay1, mEtextWay2, mEtextWay3, mEtextWay4;
	private EditText mEtextSick1, mEtextSick2, mEtextSick3, mEtextSick4;
	private RadioGroup mRg1, mRg2, mRg3, mRg4;
	private FlowLayout mFlayout1, mFlayout2, mFlayout3, mFlayout4;
	private RelativeLayout item1, item2, item3, item4;
	/**
	 * Panels are held in the same order as mString and mTitle, so index i of each list refers to
	 * the same section.
	 */
	private List<View> mItem = new ArrayList<View>();
	/**
	 * Built lazily from mString in setItemVisible so that indexOf can map a section label to its
	 * panel index.
	 */
	private List<String> mStringList = new ArrayList<String>();
	/**
	 * Section labels that callers pass as "type"; the last one has no following section for the
	 * next link.
	 */
	private String[] mString = { "父亲所患疾病", "母亲所患疾病", "兄弟姐妹所患疾病", "子女所患疾病",
			"早发血管" };
	private String[] mTitle = { "父亲所患疾病（可从常见标签中选择）", "母亲所患疾病（可从常见标签中选择）",
			"我的兄弟姐妹所患疾病", "我的子女所患疾病", "我的早发血管（可从常见标签中选择）" };
	private Animation animation;
	private String type;
	/**
	 * Request code that ties the save request to its reply in handleMessage.
	 */
	private static final int REQ_POST_FAMILYHIS = 2119;

	/**
	 * Tag options are taken from the record in setDataToView, and setViewtextToObject reads their
	 * selection state, so they have to be set first.
	 */
	private Options PFatherOption;
	private Options PMatherOption;
	private Options PBrotherOption;
	private Options PChildrenOption;
	private Options PEarlyvesselOption;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_family_history);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvFamily = (TextView) findViewById(R.id.archive_tv_family_history);
		mTvNext = (TextView) findViewById(R.id.archive_tv_next);

		item1 = (RelativeLayout) findViewById(R.id.archive_family_item1);
		item2 = (RelativeLayout) findViewById(R.id.archive_family_item2);
		item3 = (RelativeLayout) findViewById(R.id.archive_family_item3);
		item4 = (RelativeLayout) findViewById(R.id.archive_family_item4);
		item5 = (FlowLayout) findViewById(R.id.archive_fl_family_item5);

		mItem.add(item1);
		mItem.add(item2);
		mItem.add(item3);
		mItem.add(item4);
		mItem.add(item5);

		// Each relative panel reuses the same inner ids, so the lookups are made inside each panel
		// rather than on the activity.
		mFlayout1 = (FlowLayout) item1
				.findViewById(R.id.archive_fl_family_history);
		mEtext1 = (EditText) item1.findViewById(R.id.archive_et_family_history);
		mRg1 = (RadioGroup) item1.findViewById(R.id.archive_rg);
		mEtextWay1 = (EditText) item1.findViewById(R.id.archive_et_family_way);
		mEtextSick1 = (EditText) item1
				.findViewById(R.id.archive_et_family_show);

		mFlayout2 = (FlowLayout) item2
				.findViewById(R.id.archive_fl_family_history);
		mEtext2 = (EditText) item2.findViewById(R.id.archive_et_family_history);
		mRg2 = (RadioGroup) item2.findViewById(R.id.archive_rg);
		mEtextWay2 = (EditText) item2.findViewById(R.id.archive_et_family_way);
		mEtextSick2 = (EditText) item2
				.findViewById(R.id.archive_et_family_show);

		mFlayout3 = (FlowLayout) item3
				.findViewById(R.id.archive_fl_family_history);
		mEtext3 = (EditText) item3.findViewById(R.id.archive_et_family_history);
		mRg3 = (RadioGroup) item3.findViewById(R.id.archive_rg);
		mEtextWay3 = (EditText) item3.findViewById(R.id.archive_et_family_way);
		mEtextSick3 = (EditText) item3
				.findViewById(R.id.archive_et_family_show);

		mFlayout4 = (FlowLayout) item4
				.findViewById(R.id.archive_fl_family_history);
		mEtext4 = (EditText) item4.findViewById(R.id.archive_et_family_history);
		mRg4 = (RadioGroup) item4.findViewById(R.id.archive_rg);
		mEtextWay4 = (EditText) item4.findViewById(R.id.archive_et_family_way);
		mEtextSick4 = (EditText) item4
				.findViewById(R.id.archive_et_family_show);

		// The title bar's right button acts as the save action; its clicks reach onClick as
		// btn_right.
		Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");

	}

	@Override
	protected void initData() {
		mTvTitle.setText("家族病史");
		// type selects the visible section, and the record arrives under the same "archiverecord"
		// key that the list fragment uses.
		type = getIntent().getExtras().getString("type");
		mRecord = (ArchiveRecord) getIntent().getExtras().getSerializable(
				"archiverecord");
		// Every panel is filled before visibility is set, so switching sections with the next link
		// shows panels that already hold the record's values.
		setDataToView();
		setItemVisible(type);
	}

	public void setDataToView() {
		// Without a record nothing is filled and the option fields stay null; save then stops at
		// its own null check before reading them.
		if (mRecord != null) {
			PFatherOption = mRecord.getPFatherOption();
			PMatherOption = mRecord.getPMatherOption();
			PBrotherOption = mRecord.getPBrotherOption();
			PChildrenOption = mRecord.getPChildrenOption();
			PEarlyvesselOption = mRecord.getEarlyvesselOption();

			FlowLayoutUtil.initFlowLayout(this, mFlayout1, PFatherOption);
			FlowLayoutUtil.initFlowLayout(this, mFlayout2, PMatherOption);
			FlowLayoutUtil.initFlowLayout(this, mFlayout3, PBrotherOption);
			FlowLayoutUtil.initFlowLayout(this, mFlayout4, PChildrenOption);
			FlowLayoutUtil.initFlowLayout(this, item5, PEarlyvesselOption);

			mEtext1.setText(mRecord.getPFatherOther()); // 父亲所患疾病
			mEtext2.setText(mRecord.getPMatherOther()); // 母亲所患疾病
			mEtext3.setText(mRecord.getPBrotherOther()); // 兄弟姐妹所患疾病
			mEtext4.setText(mRecord.getPChildrenOther()); // 子女所患疾病

			mEtextWay1.setText(mRecord.getFadiabetesway()); // 父亲所患疾病-治疗方式
			mEtextWay2.setText(mRecord.getMadiabetesway());
			mEtextWay3.setText(mRecord.getBrdiabetesway());
			mEtextWay4.setText(mRecord.getChdiabetesway());

			mEtextSick1.setText(mRecord.getFadiabetessymptom()); // 父亲所患疾病-症状体征
			mEtextSick2.setText(mRecord.getMadiabetessymptom());
			mEtextSick3.setText(mRecord.getBrdiabetessymptom());
			mEtextSick4.setText(mRecord.getChdiabetessymptom());

			setRadioGroupCheck(mRg1, mRecord.getFasanduolittle()); // 父亲所患疾病-控制情况
			setRadioGroupCheck(mRg2, mRecord.getMasanduolittle());
			setRadioGroupCheck(mRg3, mRecord.getBrsanduolittle());
			setRadioGroupCheck(mRg4, mRecord.getChsanduolittle());

		}
	}

	public void setViewtextToObject() {
		// Text boxes are copied as they are, so clearing a box clears the stored value. The radio
		// and tag values further down are written only when non-empty, so leaving nothing chosen
		// keeps the record's earlier value.
		String str1 = mEtext1.getText().toString();
		String str2 = mEtext2.getText().toString();
		String str3 = mEtext3.getText().toString();
		String str4 = mEtext4.getText().toString();
		mRecord.setPFatherOther(str1);
		mRecord.setPMatherOther(str2);
		mRecord.setPBrotherOther(str3);
		mRecord.setPChildrenOther(str4);

		String way1 = mEtextWay1.getText().toString();
		String way2 = mEtextWay2.getText().toString();
		String way3 = mEtextWay3.getText().toString();
		String way4 = mEtextWay4.getText().toString();
		mRecord.setFadiabetesway(way1);
		mRecord.setMadiabetesway(way2);
		mRecord.setBrdiabetesway(way3);
		mRecord.setChdiabetesway(way4);

		String show1 = mEtextSick1.getText().toString();
		String show2 = mEtextSick2.getText().toString();
		String show3 = mEtextSick3.getText().toString();
		String show4 = mEtextSick4.getText().toString();
		mRecord.setFadiabetessymptom(show1);
		mRecord.setMadiabetessymptom(show2);
		mRecord.setBrdiabetessymptom(show3);
		mRecord.setChdiabetessymptom(show4);

		String rgStr1 = getRadioGroupCheck(mRg1);
		String rgStr2 = getRadioGroupCheck(mRg2);
		String rgStr3 = getRadioGroupCheck(mRg3);
		String rgStr4 = getRadioGroupCheck(mRg4);
		if (!"".equals(rgStr1)) {
			mRecord.setFasanduolittle(rgStr1);
		}
		if (!"".equals(rgStr2)) {
			mRecord.setMasanduolittle(rgStr2);
		}
		if (!"".equals(rgStr3)) {
			mRecord.setBrsanduolittle(rgStr3);
		}
		if (!"".equals(rgStr4)) {
			mRecord.setChsanduolittle(rgStr4);
		}

		// Reads the tag selections made in the flow panels, which depends on setDataToView having
		// set the Options fields from a non-null record.
		String father = getFlowSelectedItem(PFatherOption.getOptionList());
		if (!"".equals(father)) {
			mRecord.setPFather(father);
		}
		String mother = getFlowSelectedItem(PMatherOption.getOptionList());
		if (!"".equals(mother)) {
			mRecord.setPMather(mother);
		}
		String brother = getFlowSelectedItem(PBrotherOption.getOptionList());
		if (!"".equals(brother)) {
			mRecord.setPBrother(brother);
		}

		String child = getFlowSelectedItem(PChildrenOption.getOptionList());
		if (!"".equals(child)) {
			mRecord.setPChildren(child);
		}

		String liveStock = getFlowSelectedItem(PEarlyvesselOption
				.getOptionList());
		if (!"".equals(liveStock)) {
			mRecord.setEarlyvessel(liveStock);
		}
	}

	/**
	 * Checks the button whose label equals the stored text; every child of the group has to be a
	 * RadioButton for the cast. Each child also gets this activity as its click listener, which
	 * routes archive_rb1..3 taps to changeRadioGroup. Both checked and selected are set because
	 * getRadioGroupCheck accepts either flag.
	 */
	public void setRadioGroupCheck(RadioGroup rg, String text) {
		if (rg != null && text != null && !"".equals(text)) {
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rBtn = (RadioButton) rg.getChildAt(i);
				rBtn.setOnClickListener(this);
				String rbStr = rBtn.getText().toString();
				if (text.equals(rbStr)) {
					rBtn.setChecked(true);
					rBtn.setSelected(true);
				}
			}
		}
	}

	/**
	 * Joins the keys of the selected options with commas and trims the trailing comma. For
	 * example, selected keys A and C build "A,C," and return "A,C". With no selection it returns
	 * "", and the caller then leaves the record unchanged.
	 */
	public String getFlowSelectedItem(List<OptionItem> items) {
		StringBuilder strBuilder = new StringBuilder("");
		for (OptionItem optionItem : items) {
			if (optionItem.isSelected()) {
				strBuilder.append(optionItem.getKey()).append(",");
			}
		}
		return strBuilder.length() > 0 ? strBuilder.substring(0,
				strBuilder.length() - 1) : "";
	}

	/**
	 * Returns the text of the first child that is checked or selected. When none is, it returns
	 * "", which the caller treats as no change.
	 */
	public String getRadioGroupCheck(RadioGroup rg) {
		if (rg != null) {
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rBtn = (RadioButton) rg.getChildAt(i);
				if (rBtn.isChecked() || rBtn.isSelected()) {
					return rBtn.getText().toString();
				}
			}
		}
		return "";
	}

	/**
	 * Shows only the panel for the given label and sets the matching heading. For example,
	 * "母亲所患疾病" gives index 1, so mTitle[1] is shown and only item2 stays visible. The label has to
	 * be one of the mString entries, since its index addresses mTitle directly. A null or empty
	 * label leaves the screen as it is.
	 */
	public void setItemVisible(String type) {
		if (type != null && !"".equals(type)) {

			if (mStringList.size() == 0) {
				for (int i = 0; i < mItem.size(); i++) {
					mStringList.add(mString[i]);
				}
			}
			int indexOf = mStringList.indexOf(type);
			mTvFamily.setText(mTitle[indexOf]);
			for (int i = 0; i < mItem.size(); i++) {
				if (i == indexOf) {
					mItem.get(i).setVisibility(View.VISIBLE);
				} else {
					mItem.get(i).setVisibility(View.GONE);
				}
			}
			// The last section (index 4) hides the next link. Every other section replays the
			// click animation on it, and the animation is loaded once and reused.
			if (indexOf == mString.length - 1) {
				mTvNext.setVisibility(View.GONE);
			} else {
				if (animation == null) {
					animation = AnimationUtils.loadAnimation(this,
							R.anim.textview_click);
				}
				mTvNext.startAnimation(animation);
			}
		}
	}

	/**
	 * Shows progress, copies the inputs into the record and posts it; with no record it reports
	 * failure at once. The single JSON object is wrapped in a one-element array under "data", sent
	 * with version 2.
	 */
	public void save() {
		showProgressDialog("");
		if (mRecord == null) {
			dismissProgressDialog();
			ToastUtil.show("保存失败");
		} else {
			showProgressDialog("");
			setViewtextToObject();
			RequestMessage params = new RequestMessage("healthRecordAdd");
			params.setSubMsgType("post");

			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			try {
				object.put("PID", mRecord.getPID());
				object.put("PatientID", mRecord.getPatientID());
				object.put("PFather", mRecord.getPFather()); // 父亲所患疾病
				object.put("PFatherOther", mRecord.getPFatherOther()); // 父亲所患其他疾病
				object.put("Fadiabetesway", mRecord.getFadiabetesway()); // 父亲所患疾病-治疗方式
				object.put("Fadiabetessymptom", mRecord.getFadiabetessymptom()); // 父亲所患疾病-症状体征
				object.put("Fasanduolittle", mRecord.getFasanduolittle()); // 父亲所患疾病-控制情况
				object.put("PMather", mRecord.getPMather()); // 母亲所患疾病
				object.put("PMatherOther", mRecord.getPMatherOther()); // 母亲所患其他疾病
				object.put("Madiabetesway", mRecord.getMadiabetesway()); // 母亲所患疾病-治疗方式
				object.put("Madiabetessymptom", mRecord.getMadiabetessymptom()); // 母亲所患疾病-症状体征
				object.put("Masanduolittle", mRecord.getMasanduolittle()); // 母亲所患疾病-控制情况
				object.put("PBrother", mRecord.getPBrother()); // 兄弟姐妹所患疾病
				object.put("PBrotherOther", mRecord.getPBrotherOther()); // 兄弟姐妹所患其他疾病
				object.put("Brdiabetesway", mRecord.getBrdiabetesway()); // 兄弟姐妹所患疾病-治疗方式
				object.put("Brdiabetessymptom", mRecord.getBrdiabetessymptom()); // 兄弟姐妹所患疾病-症状体征
				object.put("Brsanduolittle", mRecord.getBrsanduolittle()); // 兄弟姐妹所患疾病-控制情况
				object.put("PChildren", mRecord.getPChildren()); // 子女所患疾病
				object.put("PChildrenOther", mRecord.getPChildrenOther()); // 子女所患其他疾病
				object.put("Chdiabetesway", mRecord.getChdiabetesway()); // 子女所患疾病-治疗方式
				object.put("Chdiabetessymptom", mRecord.getChdiabetessymptom()); // 子女所患疾病-症状体征
				object.put("Chsanduolittle", mRecord.getChsanduolittle()); // 子女所患疾病-控制情况
				object.put("Earlyvessel", mRecord.getEarlyvessel()); // 家族中早发血管
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
			params.put("data", array);
			params.put("version", 2);
			request(handler, params, REQ_POST_FAMILYHIS);
		}
	}

	/**
	 * Only a reply whose arg1 equals 1 counts as success. It returns the edited record under
	 * "archiverecord" with RESULT_OK and closes the screen. Any other reply only dismisses the
	 * dialog, leaving the user on the screen with the edits intact.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REQ_POST_FAMILYHIS:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				ToastUtil.show("保存成功");

				Intent intent = new Intent();
				intent.putExtra("archiverecord", mRecord);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void registerListener() {

	}

	@Override
	public void onClick(View view) {
		// Back closes the screen without saving, while the right button, the next link and the
		// three radio buttons each route to their own handler.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			save();
			break;
		case R.id.archive_tv_next:
			nextPage();
			break;
		case R.id.archive_rb1:
			changeRadioGroup((RadioButton) view);
			break;
		case R.id.archive_rb2:
			changeRadioGroup((RadioButton) view);
			break;
		case R.id.archive_rb3:
			changeRadioGroup((RadioButton) view);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears both checked and selected on every sibling before marking the tapped button.
	 * Afterwards only that button carries either flag, so getRadioGroupCheck finds it. The
	 * button's parent has to be the RadioGroup itself.
	 */
	public void changeRadioGroup(RadioButton view) {
		RadioGroup rg = (RadioGroup) view.getParent();
		for (int i = 0; i < rg.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rg.getChildAt(i);
			rb.setChecked(false);
			rb.setSelected(false);
		}
		view.setSelected(true);
		view.setChecked(true);
	}

	@SuppressLint("ResourceAsColor")
	public void nextPage() {

		// Advances to the section after the current type; for example, index 2 (siblings) moves to
		// index 3 (children). It relies on the next link being hidden on the last section, since
		// index 4 has no successor in mString.
		int index = mStringList.indexOf(type);
		type = mString[index + 1];
		setItemVisible(type);
	}

}
