/*
 * Covers the ECG item of the Detect tab. The tap opens the heart-rate screen, which records from
 * an audio source set in ShadowAudioRecord. At the end of the recording it offers to upload, and
 * on OK it finishes with RESULT_OK. The archive's ECG history is then hosted in a bare
 * FragmentActivity and read through its pull-to-refresh list, and the static helpers skip header
 * and footer rows. A second test seeds eleven daily readings and checks that a pull-up pages in
 * the next day.
 */
package com.gc.app.jsk.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.evdabex.ecgmonitor.ac.AudioEcgSensor;
import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.RecentDetectChild;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.ElectFragment;
import com.gc.app.jsk.ui.activity.detect.HeartRateDetectActivity;

import java.io.File;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ECG item of the Detect tab opens the microphone ECG screen; with the audio sensor it shows the
 * trace and the heart rate, saves the 30 s recording, uploads it (headImageUpload, then testingDataAdd), and the
 * archive's ECG history (ElectFragment) lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgDetectTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void freshDatabase() {
		DetectTab.freshDatabase();
	}

	@After
	public void clearSource() {
		// The audio source is global to ShadowAudioRecord, so it is cleared after each test and
		// cannot feed a later one.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordUploadAndHistory() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "ECG");
		t.shake();
		// The intent is taken before the source is set and the screen opened, so the recording
		// reads from the sensor from its first sample.
		Intent ecg = DetectTab.started(HeartRateDetectActivity.class);
		ShadowAudioRecord.setSource(new AudioEcgSensor(72, true));
		Activity hr = StandIns.open(ecg);
		TextView rate = hr.findViewById(R.id.lbl_heartrate);
		// The pattern accepts 70 to 74, a margin around the 72 the sensor was built with.
		StandIns.waitFor(() -> rate.getText().toString().matches("7[0-4]"));
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("数据检测成功，是否上传？", ((TextView) upload.findViewById(R.id.dialog_content)).getText().toString());
		// "00:30" shows the full 30 s recording ran before the dialog appeared.
		assertEquals("00:30", ((TextView) hr.findViewById(R.id.lbl_elapsedtime)).getText().toString());
		// Exactly one recording file is expected under the app's files/ecg folder.
		assertEquals(1, new File(hr.getFilesDir(), "ecg").listFiles().length);
		upload.findViewById(R.id.dialog_button_ok).performClick();
		StandIns.waitFor(() -> hr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(hr).getResultCode());

		ElectFragment history = history();
		StandIns.waitFor(() -> rows(history) == 1);
		RecentDetectChild row = row(history, 0);
		// The stored rate may differ from 72 by up to 2.5.
		assertEquals(72, Double.parseDouble(row.getFirstData()), 2.5);
		assertTrue(row.getEcgImgPath() > 0); // the trace picture uploaded
	}

	/** The ECG history lists the newest day; a pull-up adds the next page's. */
	@Test
	public void historyPagesOnPullUp() throws Exception {
		standIns.login();
		// Eleven readings, day 0 to 10, each a day older with HR 60 + day. The newest is therefore
		// 60 and the oldest, ten days back, is 70.
		for (int day = 0; day <= 10; day++)
			DetectTab.seed("ECG", day * 86400L, "HR", 60 + day);
		ElectFragment history = history();
		StandIns.waitFor(() -> rows(history) == 1);
		// Calls the pull-up handler directly, as a pull gesture would.
		history.onPullUpToRefresh(null);
		StandIns.waitFor(() -> rows(history) == 2);
		// Newest first: 60 is today's reading, and 70 is the row the pull-up added.
		assertEquals("60", row(history, 0).getFirstData());
		assertEquals("70", row(history, 1).getFirstData());
	}

	/** The ECG history tab as the archive shows it once the user swipes to it. */
	static ElectFragment history() {
		ElectFragment history = new ElectFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so getView() is usable right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
		// Marks the fragment visible, as the archive's pager would when the user swipes to this
		// tab.
		history.setUserVisibleHint(true);
		return history;
	}

	static ListView list(ElectFragment history) {
		return ((PullToRefreshListView) history.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	static int rows(ElectFragment history) {
		ListView list = list(history);
		// Counts zero while no adapter is set, and excludes header and footer views from the
		// adapter's count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static RecentDetectChild row(ElectFragment history, int i) {
		// The adapter's positions include the header views, so the index is shifted past them.
		return (RecentDetectChild) list(history).getAdapter().getItem(i + list(history).getHeaderViewsCount());
	}
}
