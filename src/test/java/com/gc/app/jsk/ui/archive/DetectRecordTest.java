/*
 * One reading of each of seven device types is stored for the user's own record, and then the
 * archive home is opened. The test moves to the home's second page, the CheckRecordFragment, and
 * steps its inner pager through every tab. On each tab it checks that every value appears in its
 * display form, and that the tab's first value appears only once.
 */
package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.archive.tab.CheckRecordFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seven detection history tabs show the member's readings, each in its own form and once. */
@RunWith(RobolectricTestRunner.class)
public class DetectRecordTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void eachTabShowsItsReadings() throws Exception {
		standIns.login();
		JSONObject me = ArchiveServer.persons().getJSONObject(0);
		ArchiveServer.addReading(me, "BP", "SBP", 125.4, "DBP", 82, "Pulse", 71);
		ArchiveServer.addReading(me, "BG", "BG", 6.34);
		ArchiveServer.addReading(me, "BF", "GT", 1.523, "TC", 4.87);
		ArchiveServer.addReading(me, "EYE", "LeftEye", 4.8, "RightEye", 5.1);
		ArchiveServer.addReading(me, "ECG", "HR", 76);
		ArchiveServer.addReading(me, "HW", "Height", 172, "Weight", 65.2);
		ArchiveServer.addReading(me, "BA", "BodyFatRate", 22.5);
		ArchiveMainActivity home = ArchiveTest.home();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		// The fragment at index 1 is taken to be the page the outer pager has just moved to.
		CheckRecordFragment check = (CheckRecordFragment) home.getSupportFragmentManager().getFragments().get(1);
		// These are the display forms of the stored values, in tab order. For example, 125.4 is
		// shown as 125, 6.34 as 6.3, 1.523 as 1.52, 65.2 as 65, and the body fat rate 22.5 as
		// 22.5%.
		String[][] shown = { { "125", "82", "71" }, { "6.3" }, { "1.52", "4.87" }, { "4.8", "5.1" }, { "76" }, { "172", "65" }, { "22.5%" } };
		for (int tab = 0; tab < shown.length; tab++) {
			check.mViewPager.setCurrentItem(tab);
			shadowOf(Looper.getMainLooper()).idle();
			for (String v : shown[tab])
				ArchiveTest.waitForText(home, "[" + v + "]");
			// The pause and the second idle let any later load land first, so a reading appended a
			// second time would be counted.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			String texts = StandIns.texts(home), reading = "[" + shown[tab][0] + "]";
			// indexOf equals lastIndexOf only when the bracketed reading occurs exactly once in
			// the visible texts.
			assertEquals(texts, texts.indexOf(reading), texts.lastIndexOf(reading));
		}
	}
}
