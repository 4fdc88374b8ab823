/*
 * Before each test, the user signs in and the PID of their own archive is taken from the server.
 * editor() opens ArchiveInfoActivity for that PID, switches to a tab, taps one row and opens the
 * editor activity that the tap starts. Each test picks values with find(), saves with save(), and
 * checks the stored fields through ArchiveServer.person. It then opens a fresh editor to see that
 * the choice comes back selected.
 */
package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.archive.myarchive.ArchiveInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four tabs of a member's archive, edited, saved and shown again on the next load. */
@RunWith(RobolectricTestRunner.class)
public class MyArchiveTest {
	@Rule
	public StandIns standIns = new StandIns();
	String pid;

	@Before
	public void member() throws Exception {
		standIns.login();
		pid = ArchiveServer.persons().getJSONObject(0).getString("PID");
	}

	/** Opens the member's archive, taps row `row` of tab `tab` and opens the editor it starts. */
	Activity editor(int tab, int row) throws Exception {
		ArchiveInfoActivity info = Robolectric.buildActivity(ArchiveInfoActivity.class, new Intent().putExtra("PID", pid)).setup().get();
		// Waits until the archive's data has loaded and is shown, before switching tabs.
		StandIns.waitFor(() -> StandIns.texts(info).contains("张三"));
		((ViewPager) info.findViewById(R.id.mine_vp_content)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment index is taken to equal the pager tab index.
		Fragment page = info.getSupportFragmentManager().getFragments().get(tab);
		ListView list = (ListView) page.getView().findViewById(R.id.archive_list_only);
		list.performItemClick(list.getChildAt(row), row, row);
		// The result is never delivered back to the archive screen. Each later check opens a new
		// editor instead, which loads again from the server.
		Intent next = shadowOf(info).getNextStartedActivityForResult().intent;
		return StandIns.open(next);
	}

	/** The visible view showing exactly this text. */
	static TextView find(View v, String text) {
		// Views that are not visible are skipped together with their children, so hidden labels
		// with the same text never match.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The search is depth-first in child order and returns the first match. Callers call
		// performClick on the result directly, so a text that is missing ends the test with an
		// exception.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/** Saves with the title bar's button and waits for the screen to close with RESULT_OK. */
	static void save(Activity a) throws Exception {
		a.findViewById(R.id.btn_right).performClick();
		StandIns.waitFor(a::isFinishing);
		// Finishing alone is not enough: the screen must also have set RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void basicInfoWithTheCustomAllergen() throws Exception {
		// Row 1 of tab 0 opens the drug allergy editor.
		Activity base = editor(0, 1);
		assertTrue(StandIns.texts(base).contains("我的药物过敏"));
		find(base, "青霉素").performClick();
		find(base, "磺胺").performClick();
		// 多选: 点 "无" 取消其他标签
		find(base, "无").performClick();
		// After "无" has cleared the other tags, penicillin is picked again, so it is the only tag
		// still selected.
		find(base, "青霉素").performClick();
		((EditText) base.findViewById(R.id.archive_et_base_item2)).setText("花粉");
		save(base);
		JSONObject p = ArchiveServer.person(pid);
		// The test expects the stored code "1" for this selection, with the typed allergen saved
		// in its own field.
		assertEquals("1", p.getString("DrugAllergenNor"));
		assertEquals("花粉", p.getString("DrugAllergenCus"));
		Activity again = editor(0, 1);
		assertEquals("花粉", ((EditText) again.findViewById(R.id.archive_et_base_item2)).getText().toString());
		assertTrue(find(again, "青霉素").isSelected());
		// Sulfa was cleared by "无", so it must stay unselected after the reload.
		assertFalse(find(again, "磺胺").isSelected());
	}

	@Test
	public void pastTraumaRowsUpToThree() throws Exception {
		Activity past = editor(1, 3);
		assertTrue(StandIns.texts(past).contains("外伤"));
		// Choosing "有" makes the trauma rows available for entry.
		find(past, "有").performClick();
		ViewGroup rows = (ViewGroup) past.findViewById(R.id.linear41);
		for (int i = 0; i < 3; i++) {
			View row = rows.getChildAt(i);
			((EditText) row.findViewById(R.id.et_name)).setText("骨折" + i);
			((TextView) row.findViewById(R.id.tv_time)).setText("2015-0" + (i + 1) + "-01");
			// Only the first two rows' add buttons are tapped. This gives exactly three rows,
			// dated 2015-01-01 to 2015-03-01.
			if (i < 2)
				row.findViewById(R.id.tv_add).performClick();
		}
		// 外伤最多 3 行, 最后一行的按钮是删除
		assertEquals(3, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(2).findViewById(R.id.tv_add)).getText().toString().contains("删除"));
		save(past);
		JSONObject p = ArchiveServer.person(pid);
		assertEquals("1", p.getString("PTrauma"));
		// Answering yes to trauma must not set the transfusion field to "1".
		assertFalse("1".equals(p.optString("PTransfusion")));
		// The third row (i = 2) is stored under the name field ending in 03.
		assertEquals("骨折2", p.getString("PTraumaName03"));
		Activity again = editor(1, 3);
		assertTrue(find(again, "有").isSelected());
		assertEquals(3, ((ViewGroup) again.findViewById(R.id.linear41)).getChildCount());
	}

	@Test
	public void familyHistory() throws Exception {
		Activity family = editor(2, 0);
		find(family, "高血压").performClick();
		save(family);
		// One tap on hypertension stores "1" in PFather.
		assertEquals("1", ArchiveServer.person(pid).getString("PFather"));
		assertTrue(find(editor(2, 0), "高血压").isSelected());
	}

	@Test
	public void livingEnvironment() throws Exception {
		Activity life = editor(3, 0);
		find(life, "油烟机").performClick();
		save(life);
		// Picking the range hood stores "2" in PPlatoonWind.
		assertEquals("2", ArchiveServer.person(pid).getString("PPlatoonWind"));
		assertTrue(find(editor(3, 0), "油烟机").isSelected());
	}
}
