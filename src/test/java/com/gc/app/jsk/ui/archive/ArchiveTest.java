package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A1-A4: the family archive home, members added, deleted and opened. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
	@Rule
	public StandIns standIns = new StandIns();

	/** Opens the archive home from the Personal tab's grid, as the user does. */
	ArchiveMainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_menu_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.tab_menu_toolGridView);
		while (StandIns.nextStarted(0) != null);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = StandIns.nextStarted(2000);
		assertEquals(ArchiveMainActivity.class.getName(), next.getComponent().getClassName());
		ArchiveMainActivity home = (ArchiveMainActivity) StandIns.open(next);
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		StandIns.waitFor(() -> gallery.getCount() > 0);
		return home;
	}

	static void waitForText(android.app.Activity a, String text) throws Exception {
		try {
			StandIns.waitFor(() -> StandIns.texts(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in" + StandIns.texts(a));
		}
	}

	@Test
	public void tabsFollowTheSelectedMember() throws Exception {
		standIns.login();
		JSONObject me = ArchiveServer.persons().getJSONObject(0);
		ArchiveServer.addPressure(me, 121);
		JSONObject child = ArchiveServer.addPerson("小红");
		ArchiveServer.addPressure(child, 133);
		ArchiveServer.addCase(child, "协和医院");
		ArchiveMainActivity home = home();
		// 新的档案在前, 选中 小红: 病历与检测页都是她的
		waitForText(home, "协和医院");
		waitForText(home, "133");
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery_archive_main);
		gallery.setSelection(1);
		waitForText(home, "121");
		System.out.println("TEXTS " + StandIns.texts(home));
		assertFalse(StandIns.texts(home).contains("133"));
		assertFalse(StandIns.texts(home).contains("协和医院"));
		// 本人档案没有删除图标
		assertEquals(View.GONE, gallery.getSelectedView().findViewById(R.id.archive_head_delete).getVisibility());
	}
}
