/*
 * Drives the consultation list screens under Robolectric against the server and login that the
 * StandIns rule provides. The screens covered are the question tree that returns its choice to the
 * caller, the online doctor list narrowed by its area, hospital and department popups, the ongoing
 * and history tabs of the user's consultations, and one order's archived chat. Each test logs in
 * first and builds its data through the Consult helpers or the server's store. It then opens a
 * screen and polls with StandIns.waitFor until the asynchronous replies reach the views, and only
 * then asserts.
 */
package com.gc.app.jsk.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ConsultFAQTree;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultDoctorListActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultQuestionActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleHisActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.Node;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Quick question, online doctor list and its filters, my consultations, consult history.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultListsTest {
	/**
	 * Every test calls this rule's login() before it opens any screen.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Scans the adapter from the top and clicks the first row whose Node name equals name, passing
	 * the position as both position and id. Each later name must already be shown, so callers pick
	 * from the outer level inward.
	 */
	private static void pick(ListView tree, String name) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Every adapter item is cast to Node, so an item of another type would throw
			// ClassCastException instead of being skipped.
			if (name.equals(((Node) tree.getAdapter().getItem(i)).getName())) {
				tree.performItemClick(null, i, i);
				return;
			}
		}
		// If no row carries the name, the test fails with that name in its message.
		throw new AssertionError("no row " + name);
	}

	/** Opens a filter of the doctor list and picks its row. */
	private static ListView filter(Activity list, int tab, int row) {
		// The tab click is what shows the popup, so it must come before the popup window is read.
		list.findViewById(tab).performClick();
		// The list is taken from the latest popup window the application shadow recorded, which is
		// the one this click opened.
		ListView rows = Consult.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				ListView.class);
		// A negative row only opens the popup and returns its list; row 0 is clicked like any
		// other row.
		if (row >= 0) {
			rows.performItemClick(null, row, row);
		}
		return rows;
	}

	@Test
	public void quickQuestionReturnsTheChosenQuestion() throws Exception {
		standIns.login();
		Activity question = Robolectric.buildActivity(ConsultQuestionActivity.class).setup().get();
		ListView tree = (ListView) question.findViewById(R.id.consult_lv_question);
		// The tree loads asynchronously, so the wait lasts until the top level holds its three
		// rows.
		StandIns.waitFor(() -> tree.getAdapter().getCount() == 3);
		pick(tree, "头部");
		pick(tree, "头痛");
		// The third pick is a question row, and the commit below returns it.
		pick(tree, "头痛的原因有哪些？");
		question.findViewById(R.id.consult_btn_question_commit).performClick();
		// The commit must finish with RESULT_OK and a ConsultFAQTree under "question" whose label
		// is the picked row.
		assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
		assertEquals("头痛的原因有哪些？",
				((ConsultFAQTree) shadowOf(question).getResultIntent().getSerializableExtra("question")).getLabel());
	}

	@Test
	public void onlineDoctorListFiltersByAreaHospitalAndDepartment() throws Exception {
		standIns.login();
		Activity list = StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultDoctorListActivity.class));
		// Both seeded doctors must be listed before any filter is used, so each later wait sees a
		// real change.
		StandIns.waitFor(() -> StandIns.texts(list).contains("[李明]") && StandIns.texts(list).contains("[王芳]"));
		// Area row 1 hides one doctor and keeps another, which the assert checks. The texts are
		// also the assert message, so a failure shows what was on screen.
		filter(list, R.id.ll_area, 1);
		StandIns.waitFor(() -> !StandIns.texts(list).contains("[王芳]"));
		assertTrue(StandIns.texts(list), StandIns.texts(list).contains("[赵强]") && !StandIns.texts(list).contains("[孙丽]"));

		// Area row 2 removes the first doctor from the list.
		filter(list, R.id.ll_area, 2);
		StandIns.waitFor(() -> !StandIns.texts(list).contains("[李明]"));
		// Row 0 is picked in the hospital popup, which must hold two rows for this area.
		ListView hospitals = filter(list, R.id.ll_hosp, 0);
		assertEquals(2, hospitals.getAdapter().getCount());
		// After the area and hospital picks, the hospital label shows its set text and the
		// department label still shows its default.
		assertEquals("全部", ((TextView) list.findViewById(R.id.tv_hosp_name)).getText().toString());
		assertEquals("科室", ((TextView) list.findViewById(R.id.tv_deptCat_name)).getText().toString());

		// Department row 2 narrows the list to one doctor and shows that department's name.
		filter(list, R.id.ll_deptcat, 2);
		StandIns.waitFor(() -> !StandIns.texts(list).contains("[孙丽]"));
		assertTrue(StandIns.texts(list), StandIns.texts(list).contains("[王芳]") && StandIns.texts(list).contains("[内分泌科]"));

		// Picking an area again puts the department label back to its default. Both doctors of
		// area 1 come back, so the earlier department filter no longer applies.
		filter(list, R.id.ll_area, 1);
		assertEquals("科室", ((TextView) list.findViewById(R.id.tv_deptCat_name)).getText().toString());
		StandIns.waitFor(() -> StandIns.texts(list).contains("[李明]") && StandIns.texts(list).contains("[赵强]"));
	}

	@Test
	public void myConsultationsOpenOngoingAndHistoryAndDeleteHistory() throws Exception {
		standIns.login();
		// Consult.order makes one order per doctor. The second order is then closed through the
		// server so that it belongs in the history tab.
		ConsultInfo ongoing = Consult.order(1001, "YZ31");
		ConsultInfo done = Consult.order(1002, "YZ32");
		RequestMessage close = new RequestMessage("onlineConsultclose");
		close.put("OrderNo", done.getOrderNo());
		Consult.call(close);

		FragmentActivity mine = (FragmentActivity) StandIns.open(new Intent(RuntimeEnvironment.getApplication(), MyConsultActivity.class));
		// Fragments 0 and 1 are the ongoing and history tabs, and both use the same list id, so
		// each list is looked up inside its own fragment's view.
		ListView ing = (ListView) mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_consult_mine);
		ListView his = (ListView) mine.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_consult_mine);
		StandIns.waitFor(() -> StandIns.texts(mine).contains("[李明]"));
		ing.performItemClick(null, 1, 0);
		// This waits for the next activity the row click starts, with 5000 as its limit, and fails
		// below if it is not the chat for the ongoing order.
		Intent chat = StandIns.nextStarted(5000);
		assertEquals(ConsultSingleActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ongoing.getOrderNo(), ((ConsultInfo) chat.getSerializableExtra("consultInfo")).getOrderNo());

		((ViewPager) mine.findViewById(R.id.vp_consult_mine)).setCurrentItem(1);
		StandIns.waitFor(() -> StandIns.texts(mine).contains("[王芳]"));
		his.performItemClick(null, 1, 0);
		Intent history = StandIns.nextStarted(5000);
		assertEquals(ConsultSingleHisActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(done.getOrderNo(), ((ConsultInfo) history.getSerializableExtra("consultInfo")).getOrderNo());

		// getView builds row 1 afresh, and its delete control is clicked. The confirm dialog that
		// follows is the latest dialog, whose OK text is clicked next.
		Consult.text(his.getAdapter().getView(1, null, his), "删除").performClick();
		Consult.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		StandIns.waitFor(() -> !StandIns.texts(mine).contains("[王芳]"));
		// The server is queried for completed orders, so the test proves the delete reached the
		// server and did not only remove the row from the screen.
		RequestMessage left = new RequestMessage("myConsultList");
		left.setSubMsgType("get");
		left.put("orderStatus", "COMP");
		assertEquals(0, new JSONObject(Consult.call(left)).getJSONArray("data").length());
	}

	@Test
	public void historyShowsTheArchivedConversation() throws Exception {
		standIns.login();
		ConsultInfo order = Consult.order(1001, "YZ31");
		// The user's ID and 900001, the IM account of doctor 1001 (Doctor.ID), are the two
		// parties, one message in each direction.
		String user = LocalSetting.getInstance().getUserInfo().getUserID();
		Map<String, String> props = new HashMap<String, String>();
		props.put("Prop01", "text");
		// Prop01 to Prop03 give each record its type, the order number and a timestamp in
		// milliseconds. The same props are used for both messages.
		props.put("Prop02", order.getOrderNo());
		props.put("Prop03", String.valueOf(System.currentTimeMillis()));
		standIns.server.getStore().recordChat(user, "900001", "医生您好，我头痛", props);
		standIns.server.getStore().recordChat("900001", user, "请问痛了几天？", props);

		Activity history = StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultSingleHisActivity.class)
				.putExtra("doctorInfo", Consult.doctor(1001)).putExtra("consultInfo", order));
		// The wait lasts until the doctor's reply shows, and then the doctor's name and the user's
		// message must be there too.
		StandIns.waitFor(() -> StandIns.texts(history).contains("[请问痛了几天？]"));
		assertTrue(StandIns.texts(history), StandIns.texts(history).contains("[李明]")
				&& StandIns.texts(history).contains("[医生您好，我头痛]"));
	}
}
