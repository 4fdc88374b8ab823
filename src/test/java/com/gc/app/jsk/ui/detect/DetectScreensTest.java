package com.gc.app.jsk.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.TargetInfo;
import com.gc.app.jsk.ui.activity.detect.DayReportActivity;
import com.gc.app.jsk.ui.activity.detect.RecordActivity;
import com.gc.app.jsk.ui.activity.main.DeviceMainActivity;
import com.gc.app.jsk.ui.activity.mine.MonitorActivity;
import com.gc.app.jsk.ui.activity.mine.MyDeviceActivity;
import com.gc.app.jsk.ui.activity.mine.MyTargetActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gc.app.jsk.ui.activity.detect.InputByHandActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The Detect tab's lists, the day report, manual entry, the recent chart and list, the record list,
 * the device lists and the health targets.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectScreensTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void freshDatabase() {
		DetectTab.freshDatabase();
	}

	/** A tap on the selected type opens its day report with grades and advice; manual entry saves. */
	@Test
	public void dayReportAndManualEntry() throws Exception {
		standIns.login();
		// One BP reading taken an hour ago; the values follow as key, value pairs.
		DetectTab.seed("BP", 3600, "SBP", 150, "DBP", 95, "Pulse", 70);
		Activity report = dayReport(new DetectTab(standIns, false, "BP"));
		StandIns.waitFor(() -> StandIns.texts(report).contains("血压偏高"));
		report.findViewById(R.id.iv_detect_input).performClick();
		Intent entry = DetectTab.started(InputByHandActivity.class);
		Activity input = StandIns.open(entry);
		((EditText) input.findViewById(R.id.et_detect_input_value_bp)).setText(".");
		((EditText) input.findViewById(R.id.et_detect_input_value2_bp)).setText("82");
		((EditText) input.findViewById(R.id.et_detect_input_value3_bp)).setText("66");
		input.findViewById(R.id.btn_detect_input_save).performClick(); // a slip of the finger: not a number
		DetectTab.idle(500);
		// An input that is not a number gives this toast and keeps the screen open so it can be
		// corrected.
		assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		((EditText) input.findViewById(R.id.et_detect_input_value_bp)).setText("128");
		((EditText) input.findViewById(R.id.et_detect_input_value2_bp)).setText("82");
		((EditText) input.findViewById(R.id.et_detect_input_value3_bp)).setText("66");
		input.findViewById(R.id.btn_detect_input_save).performClick();
		StandIns.waitFor(() -> input.isFinishing());
		// The save returns RESULT_OK to the screen that started the entry.
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

		DetectTab hw = new DetectTab(standIns, false, "HW");
		dayReport(hw).findViewById(R.id.iv_detect_input).performClick();
		Activity weight = StandIns.open(DetectTab.started(InputByHandActivity.class));
		((EditText) weight.findViewById(R.id.et_detect_input_value)).setText("70");
		weight.findViewById(R.id.btn_detect_input_save).performClick();
		StandIns.waitFor(() -> weight.isFinishing());
		Activity bmi = dayReport(hw);
		// 70 / (1.72 × 1.72) ≈ 23.66, which is shown as 23.7.
		StandIns.waitFor(() -> StandIns.texts(bmi).contains("[23.7kg/m²]")); // the weight's BMI with the profile's height, 172
	}

	/** A tap on the selected type of the tab opens its day report. */
	static Activity dayReport(DetectTab t) throws Exception {
		// A click on the already selected cell, which opens its day report rather than moving the
		// selection.
		t.gallery.performItemClick(t.gallery.getSelectedView(), t.gallery.getSelectedItemPosition(), 0);
		return StandIns.open(DetectTab.started(DayReportActivity.class));
	}

	static int rows(ListView list) {
		// Header and footer views count in getCount, so they are taken off to leave only the data
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The tab shows the followed types' latest values with the change, the recent list; a long press deletes. */
	@Test
	public void latestRecentAndDelete() throws Exception {
		standIns.login();
		// The older reading, two days ago: 120/80.
		DetectTab.seed("BP", 2 * 86400, "SBP", 120, "DBP", 80, "Pulse", 72);
		// The newer reading, an hour ago: 150/95.
		DetectTab.seed("BP", 3600, "SBP", 150, "DBP", 95, "Pulse", 70);
		DetectTab t = new DetectTab(standIns, false, "BP");
		StandIns.waitFor(() -> t.rows() == 2);
		// The change is 150 − 120 = 30, shown upward.
		assertEquals("150 ↑30", t.cell());
		ListView list = t.view(R.id.jsk_list);
		// Row 0 is the newest reading (150), as the cell after the delete shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure_right).performClick();
		// With only one reading left there is nothing to compare, so the change text is empty
		// ("120 ").
		StandIns.waitFor(() -> t.rows() == 1 && t.cell().equals("120 "));
		// Selecting BG and then BP makes the tab reload BP. A row that came back from a cache
		// would show here.
		for (String type : new String[] { "BG", "BP" }) // away to another type and back: the deleted row stays gone
			for (int i = 0; i < t.gallery.getCount(); i++)
				if (type.equals(((DetectionInfo) t.gallery.getItemAtPosition(i)).detectionType)) {
					t.gallery.setSelection(i);
					DetectTab.idle(1500);
				}
		assertEquals(1, t.rows());
	}

	/** The day report's second tab charts the recent readings, and lists them in its other mode. */
	@Test
	public void recentChartAndList() throws Exception {
		standIns.login();
		DetectTab.seed("BG", 2 * 86400, "BG", 5.2);
		DetectTab.seed("BG", 3600, "BG", 6.4);
		Activity report = dayReport(new DetectTab(standIns, false, "BG"));
		((ViewPager) report.findViewById(R.id.mine_vp_content)).setCurrentItem(1);
		// These texts appear only in the chart mode of the second page.
		StandIns.waitFor(() -> StandIns.texts(report).contains("[近10次检测记录] [列表模式] [血糖] [mmol/L]")); // the chart
		Object chart = ReflectionHelpers.getField(ReflectionHelpers.getField(report, "recentDetectFragment"), "chartMode");
		// One series, oldest first: 5.2 from two days ago, then 6.4 from an hour ago.
		assertEquals("[5.2, 6.4]", Arrays.toString(((List<double[]>) ReflectionHelpers.getField(chart, "yList")).get(0))); // a point a reading
		// Switches the second page from the chart to the list mode.
		report.findViewById(R.id.detect_tv_model).performClick();
		StandIns.waitFor(() -> report.findViewById(R.id.detec_list_refreshlist) != null
				&& rows((ListView) report.findViewById(R.id.detec_list_refreshlist)) == 2); // the list
	}

	/** A low body fat reading is graded low (偏低) on the tab's recent list and in the day report's list mode. */
	@Test
	public void lowBodyFatGradedLow() throws Exception {
		standIns.login();
		DetectTab.seed("BA", 3600, "BodyFatRate", 8);
		DetectTab t = new DetectTab(standIns, false, "BA");
		StandIns.waitFor(() -> t.rows() == 1);
		assertTrue(t.texts(), t.texts().contains("[8] [偏低]"));
		Activity report = dayReport(t);
		((ViewPager) report.findViewById(R.id.mine_vp_content)).setCurrentItem(1);
		// The pager builds its second page only after it is selected, so the switch is waited for
		// before the click.
		StandIns.waitFor(() -> report.findViewById(R.id.detect_tv_model) != null);
		report.findViewById(R.id.detect_tv_model).performClick();
		StandIns.waitFor(() -> report.findViewById(R.id.detec_list_refreshlist) != null
				&& rows((ListView) report.findViewById(R.id.detec_list_refreshlist)) == 1);
		assertTrue(StandIns.texts(report), StandIns.texts(report).contains("[8] [偏低]"));
	}

	/** The record list (Personal tab) opens a type's day report. */
	@Test
	public void recordListOpensDayReport() throws Exception {
		standIns.login();
		new DetectTab(standIns, false, "BG");
		// RecordActivity is built on its own; the tab above only sets up the login state and the
		// types.
		Activity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.record_listview);
		// Row 0 is the BG type, as the extra checked below shows.
		shadowOf(list).performItemClick(0);
		Intent day = DetectTab.started(DayReportActivity.class);
		assertEquals("BG", ((DetectionInfo) day.getSerializableExtra("DetectionInfo")).detectionType);
		Activity report = StandIns.open(day);
		assertTrue(StandIns.texts(report), StandIns.texts(report).contains("[今日测量报告]"));
	}

	/** Supported devices from the tab: a tick picks the model, and My devices (Personal tab) shows it ticked. */
	@Test
	public void deviceListsPickAModel() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "BP");
		t.view(R.id.jsk_tv_supp_equ).performClick();
		Activity devices = StandIns.open(DetectTab.started(DeviceMainActivity.class));
		ListView list = ((PullToRefreshListView) devices.findViewById(R.id.archive_lv_list)).getRefreshableView();
		// Picks the third supported model. Its code is read from the same row, to be matched later
		// in My devices.
		shadowOf(list).performItemClick(2);
		String code = ((TextView) list.getChildAt(2).findViewById(R.id.device_tv_version)).getText().toString();
		Activity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
		ListView types = monitor.findViewById(R.id.hc_devices);
		// Taps the BP row, which starts My devices for that type.
		for (int i = 0; i < types.getCount(); i++)
			if ("BP".equals(ReflectionHelpers.getField(types.getItemAtPosition(i), "healthType")))
				shadowOf(types).performItemClick(i);
		Activity mine = StandIns.open(DetectTab.started(MyDeviceActivity.class));
		ListView my = ((PullToRefreshListView) mine.findViewById(R.id.mine_lv_my_device)).getRefreshableView();
		// Only the first ticked row is compared; a tick on another model fails the wait.
		StandIns.waitFor(() -> {
			for (int i = 0; i < my.getChildCount(); i++) {
				CheckBox tick = my.getChildAt(i).findViewById(R.id.check_flag);
				if (tick != null && tick.isChecked())
					return code.equals(((TextView) my.getChildAt(i).findViewById(R.id.device_tv_version)).getText().toString());
			}
			return false;
		});
	}

	/** Health targets: unfollowing a type (updateTarget) takes it off the Detect tab. */
	@Test
	public void unfollowedTypeLeavesTheTab() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "BP");
		// BG is followed before the change.
		assertTrue(t.types(), t.types().contains("BG "));
		// The tab is paused here so that the resume below reloads the followed types.
		t.controller.pause();
		Activity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// The right title button of the record list opens the health targets.
		records.findViewById(R.id.btn_right).performClick();
		Activity targets = StandIns.open(DetectTab.started(MyTargetActivity.class));
		ListView list = targets.findViewById(R.id.target_listview);
		StandIns.waitFor(() -> list.getChildCount() > 0);
		DetectTab.idle(1500); // the server's targets replace the cached ones
		// Tapping the follow mark of the BG row unfollows it.
		for (int i = 0; i < list.getChildCount(); i++)
			if ("BG".equals(((TargetInfo) list.getItemAtPosition(i)).detectionType))
				list.getChildAt(i).findViewById(R.id.item_attention).performClick();
		// The right title button saves the targets and closes the screen.
		targets.findViewById(R.id.btn_right).performClick();
		StandIns.waitFor(() -> targets.isFinishing());
		t.controller.resume();
		StandIns.waitFor(() -> !t.types().contains("BG ") && t.types().contains("BP "));
	}
}
