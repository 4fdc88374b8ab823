/*
 * The tests sign in through the StandIns rule, put members, readings and cases on the server
 * through ArchiveServer, and then drive the screens as a user does. home() opens the archive home
 * from MainActivity's Personal tab and returns once the member gallery has items. waitForText
 * polls the visible texts. The static main field keeps the main screen that home() opened, so
 * addAMember can reach that screen's family popup afterwards. Stored results are read back through
 * ArchiveServer.
 */
package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.archive.PersonInfoActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The family archive home, members added, deleted and opened. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
	@Rule
	public StandIns standIns = new StandIns();

	/** The main screen the last home() opened the archive from. */
	static MainActivity main;

	/** Opens the archive home from the Personal tab's grid, as the user does. */
	static ArchiveMainActivity home() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_menu_personal).performClick();
		// Idling the main looper runs the tasks the tab click posted, so the tool grid is in place
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.tab_menu_toolGridView);
		while (StandIns.nextStarted(0) != null);
		// The loop just above drains every Intent started so far. The next one read is therefore
		// the one this click starts. Grid item 1 is passed as both position and id.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = StandIns.nextStarted(2000);
		assertEquals(ArchiveMainActivity.class.getName(), next.getComponent().getClassName());
		ArchiveMainActivity home = (ArchiveMainActivity) StandIns.open(next);
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		// Returns only once the gallery has at least one member, so callers never see an empty
		// home.
		StandIns.waitFor(() -> gallery.getCount() > 0);
		return home;
	}

	static void waitForText(android.app.Activity a, String text) throws Exception {
		try {
			// waitFor signals a timeout with an AssertionError. It is rethrown with the missing
			// text and everything visible, to make failures readable.
			StandIns.waitFor(() -> StandIns.texts(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in" + StandIns.texts(a));
		}
	}

	@Test
	public void tabsFollowTheSelectedMember() throws Exception {
		standIns.login();
		// Before anything is added, the account's own record is the only archive, so index 0 of
		// the newest-first list is the user.
		JSONObject me = ArchiveServer.persons().getJSONObject(0);
		ArchiveServer.addPressure(me, 121);
		// The child is added after the user's record, so it is the newest and the home selects it
		// first.
		JSONObject child = ArchiveServer.addPerson("小红");
		ArchiveServer.addPressure(child, 133);
		ArchiveServer.addCase(child, "协和医院");
		ArchiveMainActivity home = home();
		// 新的档案在前, 选中 小红: 病历与检测页都是她的
		waitForText(home, "协和医院");
		waitForText(home, "133");
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		// Gallery position 1 is the user's own record, because the newer child sits at 0.
		gallery.setSelection(1);
		waitForText(home, "121");
		// Waits for both of the child's values to leave the screen, so the tabs are known to have
		// reloaded for the newly selected member.
		StandIns.waitFor(() -> !StandIns.texts(home).contains("133") && !StandIns.texts(home).contains("协和医院"));
		// 本人档案没有删除图标
		assertEquals(View.GONE, gallery.getSelectedView().findViewById(R.id.archive_head_delete).getVisibility());
	}

	@Test
	public void addAMember() throws Exception {
		standIns.login();
		ArchiveMainActivity home = home();
		// 主界面检测页标题的家庭成员列表, 已打开过
		main.findViewById(R.id.main_tab_menu_detect).performClick();
		main.findViewById(R.id.title_bar_btn_right).performClick();
		StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// The popup list is captured before the member is added. The assertions at the end then
		// show that this same list was updated in place.
		ListView family = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		home.findViewById(R.id.btn_right).performClick();
		// The editor is started for result. Its result is handed back to the home by hand further
		// down, once the editor has finished.
		Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
		PersonInfoActivity person = (PersonInfoActivity) StandIns.open(add);
		((EditText) person.findViewById(R.id.person_et_name)).setText("小明");
		((RadioButton) person.findViewById(R.id.person_rb_man)).setChecked(true);
		((TextView) person.findViewById(R.id.person_tv_birthday)).setText("2010-06-01");
		((EditText) person.findViewById(R.id.person_et_relation)).setText("儿子");
		person.findViewById(R.id.btn_right).performClick();
		StandIns.waitFor(person::isFinishing);
		shadowOf(home).receiveResult(add, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
		// 新档案排在最前并成为当前档案
		waitForText(home, "小明");
		JSONObject stored = ArchiveServer.persons().getJSONObject(0);
		assertEquals("小明", stored.getString("PName"));
		// The man radio button is stored as "AX01", where ArchiveServer's own additions use
		// "AX02".
		assertEquals("AX01", stored.getString("PSex"));
		// 它也加进了主界面的家庭成员列表, "新增家庭成员 +" 仍是最后一项
		assertEquals("小明", ((ArchiveRecord) family.getItemAtPosition(family.getCount() - 2)).getPName());
		assertEquals("新增家庭成员 +", ((ArchiveRecord) family.getItemAtPosition(family.getCount() - 1)).getPName());
	}

	@Test
	public void deleteShowsTheNextMember() throws Exception {
		standIns.login();
		// 小芳 is added before 小丽, so 小丽 is the newest and is selected when the home opens.
		ArchiveServer.addCase(ArchiveServer.addPerson("小芳"), "二院");
		JSONObject gone = ArchiveServer.addPerson("小丽");
		ArchiveServer.addCase(gone, "一院");
		ArchiveMainActivity home = home();
		waitForText(home, "一院");
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		View delete = gallery.getSelectedView().findViewById(R.id.archive_head_delete);
		// The delete icon shows on this member because the record is not the user's own.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		MsgDialogs.click("确定");
		// 删除后居中的 小芳 与她的病历
		waitForText(home, "二院");
		assertTrue(StandIns.texts(home).contains("小芳"));
		// Two archives remain: the user's own and 小芳's.
		assertEquals(2, ArchiveServer.persons().length());
	}

	@Test
	public void openAMembersArchive() throws Exception {
		standIns.login();
		ArchiveMainActivity home = home();
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		// Tapping the selected member at position 0 starts that member's archive screen for
		// result.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
		android.app.Activity info = StandIns.open(next);
		waitForText(info, "张三");
		for (String tab : new String[] { "基本信息", "既往病史", "家族病史", "生活环境", "血型" })
			assertTrue(tab, StandIns.texts(info).contains(tab));
	}
}
