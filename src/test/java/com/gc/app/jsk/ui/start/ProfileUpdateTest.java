/*
 * Three Robolectric tests, each logging in through the StandIns rule and driving real screens: the
 * Detect tab's weight check routed through My profile, and two update checks from About. Replies
 * arrive off the test thread, so each step polls with StandIns.waitFor and reads dialogs, toasts
 * and started intents through Robolectric shadows. updateDialog picks the update dialog out of
 * whatever dialog is latest, so a wait can tell it apart from a toast or a closed dialog.
 */
package com.gc.app.jsk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.mine.AboutAppActivity;
import com.gc.app.jsk.ui.activity.mine.MyProfileActivity;
import com.gc.app.jsk.util.LocalSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** My profile, asked for by the Detect tab when the height is missing; the update check from About. */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest {
	@Rule
	public StandIns standIns = new StandIns();

	/** Weighing without a height asks for the profile; the height saved there reaches the Detect tab, which goes on to Bluetooth. */
	@Test
	public void heightFromTheProfileLetsDetectionGoOn() throws Exception {
		standIns.login();
		UserInfo user = LocalSetting.getInstance().getUserInfo();
		// The height is cleared and saved back, so the weight check below finds it missing.
		user.Height = "";
		LocalSetting.getInstance().saveUserInfo(user);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_menu_detect).performClick();
		final AdapterView<?> gallery = main.findViewById(R.id.gallery_detect);
		// The gallery fills from a later reply; it needs more than one item before the search for
		// HW can run.
		StandIns.waitFor(() -> gallery.getCount() > 1);
		// If several items are HW, the last one stays selected; if none is, the wait below times
		// out.
		for (int i = 0; i < gallery.getCount(); i++) {
			if ("HW".equals(((DetectionInfo) gallery.getItemAtPosition(i)).detectionType)) {
				gallery.setSelection(i);
			}
		}
		StandIns.waitFor(() -> "HW".equals(((DetectionInfo) gallery.getSelectedItem()).detectionType));
		main.findViewById(R.id.jsk_ll_shake).performClick();
		// The prompt is read right after the click, so it must already be shown by then.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("检测体重需要完善您的身高信息。", ((TextView) ask.findViewById(R.id.tv_dialog_profile_message)).getText().toString());
		ask.findViewById(R.id.btn_dialog_ok).performClick();

		// Robolectric records a started activity without launching it, so the profile screen is
		// built by hand from the captured intent.
		Intent edit = StandIns.nextStarted(1000);
		final Activity profile = Robolectric.buildActivity(MyProfileActivity.class, edit).setup().get();
		// Waits until the loaded profile shows the name, so the height is typed into a filled
		// form.
		StandIns.waitFor(() -> StandIns.texts(profile).contains("[张三]"));
		((TextView) profile.findViewById(R.id.my_profile_et_height)).setText("170");
		profile.findViewById(R.id.btn_right).performClick();
		StandIns.waitFor(profile::isFinishing);
		assertEquals("170", LocalSetting.getInstance().getUserInfo().Height);

		// The profile's result is handed back to Main by hand, under the same intent; Detect then
		// goes on to ask for Bluetooth to be enabled.
		shadowOf(main).receiveResult(edit, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, StandIns.nextStarted(1000).getAction());
	}

	/** The update check: "no update" first; a newer version's dialog downloads the package (to the SD card) and asks to install it. */
	@Test
	public void updateCheckDownloadsAndInstalls() throws Exception {
		standIns.login();
		// The package is downloaded to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		about.findViewById(R.id.checkNewVerion).performClick();
		StandIns.waitFor(() -> "您当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// A newer version is now published; the guide flag is cleared first, so the assertion
		// after the install intent shows that the update set it again.
		standIns.server.getStore().publishApp("1.1", "修复了问题");
		LocalSetting.getInstance().setIsNeedGuide(false);
		about.findViewById(R.id.checkNewVerion).performClick();
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_update_message) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("修复了问题", ((TextView) update.findViewById(R.id.tv_dialog_update_message)).getText().toString());
		update.findViewById(R.id.btn_dialog_update_right).performClick();
		// The longer timeout leaves room for the download.
		Intent install = StandIns.nextStarted(10000);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(LocalSetting.getInstance().getIsNeedGuide());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Returns the latest dialog only while it shows and has the update message view; otherwise
	 * returns null, which lets waits poll for it to appear or close.
	 */
	private static Dialog updateDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.tv_dialog_update_message) != null ? d : null;
	}

	/** 1.10 is newer than the installed 1.9; an update put off with Back is offered again on the next check. */
	@Test
	public void updatePutOffIsOfferedAgain() throws Exception {
		standIns.login();
		// The installed version becomes 1.9. Comparing part by part, 10 > 9 makes 1.10 newer,
		// while a plain string comparison would rank "1.10" below "1.9".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		standIns.server.getStore().publishApp("1.10", "修复了问题");
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		about.findViewById(R.id.checkNewVerion).performClick();
		// Waits for either outcome, so a wrong no-update toast fails at once in the next
		// assertion, with the toast text as its message, instead of timing out.
		StandIns.waitFor(() -> updateDialog() != null || "您当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(ShadowToast.getTextOfLatestToast(), updateDialog());
		updateDialog().onBackPressed();
		StandIns.waitFor(() -> updateDialog() == null);
		about.findViewById(R.id.checkNewVerion).performClick();
		StandIns.waitFor(() -> updateDialog() != null);
		updateDialog().findViewById(R.id.btn_dialog_update_left).performClick(); // put off again: the check ends
	}
}
