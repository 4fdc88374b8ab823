/*
 * Covers the message centre opened from the Personal tab's message icon and the reminder settings
 * behind its right title button. The first test reads a message and checks that the unread badge
 * and the server's unread count both drop by one; the second adds, edits and deletes a monitoring
 * reminder, then adds and saves a wellness reminder and checks what the server stored. Screens
 * started for a result are built from Robolectric's record of the start, and their results are
 * handed back by hand through receiveResult.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.RequestMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the Personal tab's message icon: the three message tabs, and the reminder settings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * The ListView in the PullToRefreshListView of the pager child at index, taken as message tab
	 * index.
	 */
	private static ListView tab(Activity messages, int index) {
		return ((PullToRefreshListView) ((ViewPager) messages.findViewById(R.id.mine_vp_content)).getChildAt(index)
				.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	@Test
	public void readingMessagesMarksThemAndOpensThem() throws Exception {
		Personal personal = new Personal(standIns);
		// The unread badge sits on the main screen's personal tab, which stays alive while other
		// screens open.
		TextView badge = personal.main.findViewById(R.id.tab_personal_tv_message);
		// Three unread messages before any is read.
		StandIns.waitFor(() -> "3".equals(badge.getText().toString()));
		Activity messages = personal.open(R.id.tab_personal_message_layout);
		StandIns.waitFor(() -> StandIns.texts(messages).contains("[冬季养生小贴士]") && StandIns.texts(messages).contains("[欢迎使用健康管家]"));
		Personal.tapRow(tab(messages, 0), 0);
		Activity remind = Personal.next();
		assertTrue(StandIns.texts(remind).contains("[冬季养生小贴士]"));
		// The detail shows the message in a web view that loads its media detail page.
		assertTrue(shadowOf((android.webkit.WebView) remind.findViewById(R.id.remind_wv_detail)).getLastLoadedUrl().contains("detail_media.jsp?mediaID=1"));
		// Reading one message drops the badge from 3 to 2.
		StandIns.waitFor(() -> "2".equals(badge.getText().toString()));
		RequestMessage unread = new RequestMessage("memberMsg");
		unread.put("subMsgType", "myNotReadNum");
		// The server's own unread count agrees with the badge.
		assertEquals("2", Server.call(unread).getJSONObject("data").getString("NotReadNum"));
		((ViewPager) messages.findViewById(R.id.mine_vp_content)).setCurrentItem(2);
		// The first row of the third message tab opens a text screen.
		Personal.tapRow(tab(messages, 2), 0);
		Activity text = Personal.next();
		assertTrue(StandIns.texts(text), StandIns.texts(text).contains("您可以在这里记录检测数据"));
	}

	/**
	 * Sets the NumberPicker of the latest dialog, then confirms with its OK button.
	 */
	private static void pick(int value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.numpicker)).setValue(value);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
	}

	@Test
	public void monitoringReminderWithSeveralDaysIsAddedEditedAndDeleted() throws Exception {
		Activity messages = new Personal(standIns).open(R.id.tab_personal_message_layout);
		messages.findViewById(R.id.btn_right).performClick();
		Activity set = Personal.next();
		// The settings screen starts with no reminders.
		StandIns.waitFor(() -> StandIns.texts(set).contains("[0条]"));
		set.findViewById(R.id.btn_right).performClick();
		// The add screen is started for a result, so its intent comes from Robolectric's record of
		// that start, and StandIns.open builds it.
		Intent addIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity add = StandIns.open(addIntent);
		add.findViewById(R.id.remind_rb_monitor).performClick();
		add.findViewById(R.id.remind_tv_monitortype).performClick();
		// Type value 0 is shown later as 血压, and day value 5 as 5天 in the edit screen.
		pick(0);
		add.findViewById(R.id.remind_iv_monitortime).performClick();
		// The time dialog is confirmed with its default value.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_ok).performClick();
		add.findViewById(R.id.remind_ll_monitor_days).performClick();
		pick(5);
		((EditText) add.findViewById(R.id.remind_et_monitor_content)).setText("早晚各测一次");
		add.findViewById(R.id.remind_btn_save).performClick();
		StandIns.waitFor(add::isFinishing);
		// Robolectric does not pass a result back between these screens by itself, so
		// receiveResult feeds the add screen's result intent to the settings screen.
		shadowOf(set).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The count shows the new reminder.
		StandIns.waitFor(() -> StandIns.texts(set).contains("[1条]"));

		// The monitoring icon opens a popup listing the reminders; row views are built from its
		// adapter.
		set.findViewById(R.id.remind_iv_monitor).performClick();
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_remind);
		Personal.tapInRow(popup, 0, R.id.remind_iv_edit);
		Intent editIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity edit = StandIns.open(editIntent);
		assertTrue(StandIns.texts(edit), StandIns.texts(edit).contains("[5天]") && StandIns.texts(edit).contains("[血压]"));
		// Saved unchanged; no result is handed back, so the count is not checked here.
		edit.findViewById(R.id.remind_btn_save).performClick();
		StandIns.waitFor(edit::isFinishing);

		// The delete icon asks for confirmation; after OK the count goes back to 0.
		Personal.tapInRow(popup, 0, R.id.remind_iv_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_ok).performClick();
		StandIns.waitFor(() -> StandIns.texts(set).contains("[0条]") && !StandIns.texts(set).contains("[1条]"));

		set.findViewById(R.id.btn_right).performClick();
		Intent wellnessIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity wellness = StandIns.open(wellnessIntent);
		wellness.findViewById(R.id.remind_rb_ys).performClick();
		// A wellness reminder with the 12 option.
		wellness.findViewById(R.id.remind_rb_12).performClick();
		wellness.findViewById(R.id.remind_btn_save).performClick();
		StandIns.waitFor(wellness::isFinishing); // a wellness reminder has no time or days
		shadowOf(set).receiveResult(wellnessIntent, Activity.RESULT_OK, shadowOf(wellness).getResultIntent());
		StandIns.waitFor(() -> StandIns.texts(set).contains("[1条]"));

		set.findViewById(R.id.remind_iv_ys).performClick();
		// The popup reference is replaced with the wellness reminder list.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_remind);
		Personal.tapInRow(popup, 0, R.id.remind_iv_edit);
		Activity wellnessEdit = StandIns.open(shadowOf(set).getNextStartedActivityForResult().intent);
		wellnessEdit.findViewById(R.id.remind_btn_save).performClick();
		StandIns.waitFor(wellnessEdit::isFinishing);
		RequestMessage list = new RequestMessage("remindSubs");
		list.setSubMsgType("get");
		// The server's first stored reminder must be the wellness one, with its type code and
		// content.
		JSONObject saved = Server.call(list).getJSONArray("data").getJSONObject(0);
		assertEquals("RT20", saved.getString("RemindType"));
		assertEquals("12时辰养生", saved.getString("RemindContent"));
	}
}
