/*
 * Robolectric tests that drive the archive screens of a logged-in member against ArchiveServer,
 * then read back what the server stored. Each test starts from ArchiveTest.home(), reaches the
 * record list through records and rows, and opens each started activity with StandIns.open. The
 * test itself moves between screens, so results of child activities are handed back by hand with
 * receiveResult. Stored records are fetched with medicalRecordAddOrUpdate get, keyed by PatientID
 * and, for an existing case, by MRID.
 */
package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.archive.tab.ErmFragment;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The medical records of a member: the paged list, a new record, a section edited, the health prescription. */
@RunWith(RobolectricTestRunner.class)
public class CaseTest {
	/**
	 * Supplies the login and the server store that the tests use.
	 */
	@Rule
	public StandIns standIns = new StandIns();
	JSONObject me;

	@Before
	public void member() throws Exception {
		// Cases below are added for the first person ArchiveServer lists after login.
		standIns.login();
		me = ArchiveServer.persons().getJSONObject(0);
	}

	static ListView records(ArchiveMainActivity home) {
		// Takes the first fragment of the home activity as the ErmFragment that holds the record
		// list.
		ErmFragment erm = (ErmFragment) home.getSupportFragmentManager().getFragments().get(0);
		return ((PullToRefreshListView) erm.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Counts only the wrapped adapter's items and leaves out the list's header views, which is
		// why row clicks use position 1 for the first record.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the first record row and opens the case detail it starts. */
	static Activity firstCase(ArchiveMainActivity home) throws Exception {
		ListView list = records(home);
		StandIns.waitFor(() -> rows(list) > 0);
		// Position 1 is the first record; position 0 belongs to a header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		return StandIns.open(StandIns.nextStarted(1000));
	}

	@Test
	public void recordsArePaged() throws Exception {
		for (int i = 1; i <= 25; i++)
			ArchiveServer.addCase(me, "医院" + i);
		ArchiveMainActivity home = ArchiveTest.home();
		ListView list = records(home);
		// The first page holds 20 of the 25 cases.
		StandIns.waitFor(() -> rows(list) == 20);
		ErmFragment erm = (ErmFragment) home.getSupportFragmentManager().getFragments().get(0);
		// 上拉: 第2页接在第1页后; 再上拉已无更多, 行不变
		erm.onPullUpToRefresh(null);
		StandIns.waitFor(() -> rows(list) == 25);
		erm.onPullUpToRefresh(null);
		// After the last pull-up, the main looper runs on and the thread waits, so a late page
		// would have arrived before the count is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, rows(list));
		// The first row is expected to be the last case added.
		assertEquals("医院25", ((com.gc.app.jsk.entity.ArchiveMedical) list.getAdapter().getItem(1)).getHospital());
	}

	@Test
	public void addARecord() throws Exception {
		ArchiveMainActivity home = ArchiveTest.home();
		// The member has no cases yet.
		assertEquals(0, rows(records(home)));
		home.findViewById(R.id.rl_add_case).performClick();
		Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
		// Home is paused while the add screens run and resumed after its result; the test then
		// waits for the new row to appear.
		new Instrumentation().callActivityOnPause(home);
		Activity addCase = StandIns.open(add);
		addCase.findViewById(R.id.archive_ll_treatment_type).performClick();
		Intent pick = shadowOf(addCase).getNextStartedActivityForResult().intent;
		Activity types = StandIns.open(pick);
		ListView typeList = (ListView) types.findViewById(R.id.archive_lv_treatment_type);
		// Picking type row 4 is expected to store CaseType BM06.
		typeList.performItemClick(typeList.getChildAt(4), 4, 4);
		shadowOf(addCase).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		addCase.findViewById(R.id.archive_ll_treatment_time).performClick();
		// Confirms the date dialog as it opens; the stored TreatmentDate must end in 上午.
		MsgDialogs.click("确定");
		((EditText) addCase.findViewById(R.id.archieve_et_hospital)).setText("人民医院");
		((EditText) addCase.findViewById(R.id.archieve_ev_hospDept)).setText("心内科");
		addCase.findViewById(R.id.btn_right).performClick();
		Intent detail;
		// Skips any other started activity until the case detail that the save opens.
		do
			detail = StandIns.nextStarted(5000);
		while (!detail.getComponent().getClassName().endsWith("CaseDetailActivity"));
		Activity caseDetail = StandIns.open(detail);
		assertTrue(StandIns.texts(caseDetail), StandIns.texts(caseDetail).contains("人民医院"));
		caseDetail.findViewById(R.id.btn_back).performClick();
		// The detail's result goes back to the add screen, which must then finish with RESULT_OK.
		shadowOf(addCase).receiveResult(detail, shadowOf(caseDetail).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(addCase).getResultCode());
		shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
		new Instrumentation().callActivityOnResume(home);
		StandIns.waitFor(() -> rows(records(home)) == 1);
		JSONObject stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID")))).getJSONObject(0);
		assertEquals("BM06", stored.getString("CaseType"));
		assertTrue(stored.getString("TreatmentDate").endsWith("上午"));
	}

	@Test
	public void aSectionIsEditedAndSaved() throws Exception {
		JSONObject c = ArchiveServer.addCase(me, "人民医院");
		Activity detail = firstCase(ArchiveTest.home());
		ListView sections = (ListView) detail.findViewById(R.id.list_case_add);
		// Row 1 opens an edit screen whose text is stored as DiseaseDiagnose.
		sections.performItemClick(sections.getChildAt(1), 1, 1); // 医生诊断
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity input = StandIns.open(edit);
		EditText text = (EditText) input.findViewById(R.id.case_multiLine_info);
		// The edit screen shows either a multi-line or a single-line field, and whichever is
		// visible is filled.
		if (text.getVisibility() != View.VISIBLE)
			text = (EditText) input.findViewById(R.id.case_singleLine_info);
		text.setText("高血压二级");
		MyArchiveTest.save(input);
		JSONObject stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID") + "|MRID|" + c.getString("MRID")))).getJSONObject(0);
		assertEquals("高血压二级", stored.getString("DiseaseDiagnose"));
	}

	@Test
	public void surgerySections() throws Exception {
		// A BM02 case shows the surgery sections used below.
		JSONObject c = ArchiveServer.addCase(me, "肿瘤医院", new JSONObject().put("CaseType", "BM02"));
		Activity detail = firstCase(ArchiveTest.home());
		ListView sections = (ListView) detail.findViewById(R.id.list_case_add);
		sections.performItemClick(sections.getChildAt(0), 0, 0); // 病情主述
		Activity illness = StandIns.open(shadowOf(detail).getNextStartedActivityForResult().intent);
		((EditText) illness.findViewById(R.id.illness_et_disease)).setText("胃癌");
		((EditText) illness.findViewById(R.id.illness_et_desc)).setText("上腹痛");
		illness.findViewById(R.id.illness_rb_first).performClick();
		MyArchiveTest.save(illness);
		sections.performItemClick(sections.getChildAt(1), 1, 1); // 手术方式
		Activity method = StandIns.open(shadowOf(detail).getNextStartedActivityForResult().intent);
		// Choosing 根治术 is expected to store OperationMethod 1.
		MyArchiveTest.find(method, "根治术").performClick();
		MyArchiveTest.save(method);
		JSONObject stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID") + "|MRID|" + c.getString("MRID")))).getJSONObject(0);
		assertEquals("胃癌", stored.getString("Disease"));
		assertEquals("初诊", stored.getString("FirstOrReturn"));
		assertEquals("1", stored.getString("OperationMethod"));
		Activity after = afterTreatment(detail, sections, 1); // 化疗
		// 不良反应: 选了保存, 再进来取消后保存
		for (int i = 0; i < 2; i++) {
			after.findViewById(R.id.afertreatmentlayout5).performClick();
			Intent reaction = shadowOf(after).getNextStartedActivityForResult().intent;
			Activity reactions = StandIns.open(reaction);
			MyArchiveTest.find(reactions, "恶心呕吐").performClick();
			MyArchiveTest.save(reactions);
			shadowOf(after).receiveResult(reaction, shadowOf(reactions).getResultCode(), shadowOf(reactions).getResultIntent());
		}
		MyArchiveTest.save(after);
		stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID") + "|MRID|" + c.getString("MRID")))).getJSONObject(0);
		// Type row 1 stores BM04; the later save with row 0 stores BM03.
		assertEquals("BM04", stored.getString("OperationTherapyMethod"));
		assertTrue(stored.getString("OperationTherapyDate").endsWith("上午"));
		assertEquals("", stored.optString("TherapyReaction"));
		// 改为放疗: 放疗日期不占用病历自己的就诊日期
		MyArchiveTest.save(afterTreatment(detail, sections, 0));
		stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID") + "|MRID|" + c.getString("MRID")))).getJSONObject(0);
		assertEquals("BM03", stored.getString("OperationTherapyMethod"));
		assertEquals("2016-3-1 上午", stored.getString("TreatmentDate"));
	}

	/** 术后治疗: 选治疗方式 (0 放疗, 1 化疗) 和日期, 未保存 */
	private static Activity afterTreatment(Activity detail, ListView sections, int type) throws Exception {
		// Row 3 opens the after-treatment screen; layout1 picks the type through a child activity
		// whose result is passed back by hand, and layout2 opens the date dialog.
		sections.performItemClick(sections.getChildAt(3), 3, 3);
		Activity after = StandIns.open(shadowOf(detail).getNextStartedActivityForResult().intent);
		after.findViewById(R.id.afertreatmentlayout1).performClick();
		Intent pick = shadowOf(after).getNextStartedActivityForResult().intent;
		Activity types = StandIns.open(pick);
		ListView typeList = (ListView) types.findViewById(R.id.archive_lv_treatment_type);
		assertEquals(2, typeList.getCount()); // 术后只有放疗, 化疗
		typeList.performItemClick(typeList.getChildAt(type), type, type);
		shadowOf(after).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		after.findViewById(R.id.afertreatmentlayout2).performClick();
		MsgDialogs.click("确定");
		return after;
	}

	@Test
	public void prescriptionMonitorOpensTheDetectTab() throws Exception {
		// Creates an online consultation order for the member, whose OrderNo then links the chat
		// and the case.
		JSONObject order = (JSONObject) ArchiveServer.call("onlineConsultAdd", null, "person", new JSONObject().put("PID", me.getString("PID")),
				"doctor", new JSONObject(), "consult", new JSONObject().put("Disease", "头晕"), "ServCat", "");
		String orderNo = order.getJSONObject("consult").getString("OrderNo");
		UserInfo user = LocalSetting.getInstance().getUserInfo();
		// A doctor chat of type BG that carries monitor and the order number, for the prescription
		// screen to list.
		standIns.server.getStore().recordChat("doctor", user.getUserID(), "BG",
				new java.util.HashMap<>(java.util.Map.of("Prop01", "monitor", "Prop02", orderNo)));
		// A BM01 case tied to the order shows the prescription entry on its detail screen.
		ArchiveServer.addCase(me, "线上咨询", new JSONObject().put("CaseType", "BM01").put("OrderNo", orderNo));
		Activity detail = firstCase(ArchiveTest.home());
		detail.findViewById(R.id.archieve_consultonline_prescription).performClick();
		Activity recipe = StandIns.open(StandIns.nextStarted(1000));
		StandIns.waitFor(() -> MyArchiveTest.find(recipe, "血糖") != null);
		MyArchiveTest.find(recipe, "血糖").performClick();
		// Tapping 血糖 stores BG as the default detection type and starts MainActivity, whose launch
		// mode must be singleTask.
		assertEquals("BG", SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE));
		Intent back = StandIns.nextStarted(1000);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, ArchiveTest.main.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// The main activity's detect tab ends up selected.
		StandIns.waitFor(() -> ArchiveTest.main.findViewById(R.id.main_tab_menu_detect).isSelected());
	}
}
