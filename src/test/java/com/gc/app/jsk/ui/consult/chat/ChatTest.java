/*
 * Each test starts from the state openChat builds. That state has fresh app IM managers, a
 * logged-in user and doctor 1001 connected as a second Smack client. It also has the chat opened
 * with its order made, the first user message taken from the doctor's inbox, and the order number
 * read from the server's store. Tests act on the chat's views and then check three things: what
 * reached the doctor through doctor.next(), the store's order objects, and the send-state views of
 * the chat list's last matching row, found by last(id). Dialog texts are polled through
 * dialogText, and close() logs the doctor out after each test so that the next test's client can
 * log in with the same account.
 */
package com.gc.app.jsk.ui.consult.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.consult.ConsultPictureActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.consult.util.SmileUtils;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.jsk.util.record.AudioRecordButton;
import com.gc.app.jsk.util.record.VoiceRecoderManager;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The chat with the doctor (a second IM client) on an order made from the chat: text with emoji and its receipt,
 * a picture through the Qiniu stand-in and the viewer, voice recorded, uploaded and played, finish and rate, the
 * record request; and the branches: a doctor offline receives later, a failed upload is marked and resent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * doctorOfflineReceivesLater replaces this field with a new client, so close() always logs out
	 * the latest one.
	 */
	private Doctor doctor;
	private ConsultSingleActivity chat;
	/**
	 * The first user message the doctor got after the chat opened; orderIsMadeFromTheChat checks
	 * that it carries the order.
	 */
	private Message intake;
	/**
	 * Taken from the first order in the store, on the assumption that the chat's order is the only
	 * one made.
	 */
	private String orderNo;

	@Before
	public void openChat() throws Exception {
		// The app's IM managers must be dropped before login, so that the ones login creates
		// belong to this test's application.
		Doctor.freshIm();
		standIns.login();
		// The doctor logs in before the chat opens, so its inbox collects the message the chat
		// sends when it starts.
		doctor = new Doctor(standIns);
		chat = Doctor.openChat();
		intake = doctor.next();
		orderNo = Doctor.orders(standIns).get(0).get("OrderNo").getAsString();
	}

	@After
	public void close() {
		doctor.logout();
	}

	@Test
	public void orderIsMadeFromTheChat() throws Exception {
		JsonObject order = Doctor.orders(standIns).get(0);
		assertEquals("ON", order.get("OrderStatus").getAsString());
		assertEquals("T", order.get("PayState").getAsString());
		assertEquals(orderNo, intake.getProperty("OrderNo"));
		// The body starts with the Disease from openChat's Consult extra, followed by a bracket
		// that opens the rest of the text.
		assertTrue(intake.getBody(), intake.getBody().startsWith("头痛三天（"));
		String texts = StandIns.texts(chat);
		assertTrue(texts, texts.contains("[中医理疗咨询]") && texts.contains("[李明]") && texts.contains(intake.getBody()));
	}

	@Test
	public void textWithEmojiGetsItsReceiptAndTheReply() throws Exception {
		chat.findViewById(R.id.chat_iv_image_emoj).performClick();
		ViewPager pages = (ViewPager) chat.findViewById(R.id.chat_vp_emoj);
		// Emoji pages are added to the pager later, so the wait lasts until the first one exists
		// before its grid is clicked.
		StandIns.waitFor(() -> pages.getChildCount() > 0);
		GridView page1 = (GridView) pages.getChildAt(0).findViewById(R.id.item_emoj_gridview);
		// The first cell of page 1 puts SmileUtils.ee_1 into the input, and the text is appended
		// after it. The doctor must receive the two joined in that order.
		page1.performItemClick(null, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.chat_et_input_msg);
		input.append("头还疼");
		chat.findViewById(R.id.btn_send_msg).performClick();
		Message got = doctor.next();
		assertEquals(SmileUtils.ee_1 + "头还疼", got.getBody());
		// Doctor turns on automatic receipts, so the progress view going away with no failure
		// marker shows that the receipt came back.
		StandIns.waitFor(() -> last(R.id.pb_to_message_state).getVisibility() == View.GONE);
		assertEquals(View.GONE, last(R.id.iv_to_msg_send_state).getVisibility());

		// A reply from the doctor must appear as a row in the chat.
		doctor.send(orderNo, "text", "多喝水");
		StandIns.waitFor(() -> StandIns.texts(chat).contains("[多喝水]"));
	}

	@Test
	public void pictureIsUploadedSentAndOpensInTheViewer() throws Exception {
		pickPicture();
		Message got = doctor.next();
		assertEquals("picture", got.getProperty("Type"));
		// The body is the uploaded picture's URL with the !q128 suffix, and fetching it must
		// return the bytes of the picked file.
		assertTrue(got.getBody(), got.getBody().endsWith("!q128"));
		assertArrayEquals(Files.readAllBytes(picture().toPath()), new URL(got.getBody()).openStream().readAllBytes());

		// The image row appears asynchronously after the send, so the wait comes before the click.
		StandIns.waitFor(() -> last(R.id.iv_to_msg_img) != null);
		last(R.id.iv_to_msg_img).performClick();
		Intent viewer = StandIns.nextStarted(1000);
		assertEquals(ConsultPictureActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(got.getBody(), viewer.getStringExtra("picture_path"));
		Activity screen = StandIns.open(viewer);
		// Clicking the picture in the viewer closes it.
		screen.findViewById(R.id.consulting_iv_picture).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void voiceIsRecordedUploadedSentAndPlayed() throws Exception {
		chat.findViewById(R.id.chat_iv_image_voice).performClick();
		AudioRecordButton speak = (AudioRecordButton) chat.findViewById(R.id.chat_tv_press_speak);
		long down = SystemClock.uptimeMillis();
		// ACTION_DOWN starts the recorder; the file it writes to is read from the button's private
		// manager.
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field recorder = AudioRecordButton.class.getDeclaredField("mRecoderManager");
		recorder.setAccessible(true);
		String path = ((VoiceRecoderManager) recorder.get(speak)).getFilePath();
		Files.write(new File(path).toPath(), "#!AMR\n voice".getBytes("UTF-8")); // what the microphone gave
		// Holding for 1100 ms, with the up event stamped the same 1100 ms later, gives a recording
		// long enough to send and a VoiceDuration of 1.
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
		Message got = doctor.next();
		assertEquals("voice", got.getProperty("Type"));
		assertEquals(1, got.getProperty("VoiceDuration"));
		assertEquals("#!AMR\n voice", new String(new URL(got.getBody()).openStream().readAllBytes(), "UTF-8"));

		// Playback uses a cache file named by the MD5 of the voice URL plus .amr. That path is
		// registered with ShadowMediaPlayer as 1000 ms long so that the player can prepare it.
		File cached = new File(VoiceRecoderManager.CACHE_VOICE_FILE_PATH, MD5Util.digest(got.getBody()) + ".amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		StandIns.waitFor(() -> last(R.id.item_to_msg_voice) != null);
		last(R.id.item_to_msg_voice).performClick();
		// An AnimationDrawable in the voice icon is taken as the sign that playback started.
		StandIns.waitFor(() -> ((ImageView) last(R.id.iv_to_msg_voice)).getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void doctorOfflineReceivesLater() throws Exception {
		// With the doctor logged out, no receipt can come, so the sent row's progress stays
		// visible.
		doctor.logout();
		((EditText) chat.findViewById(R.id.chat_et_input_msg)).setText("医生在吗");
		chat.findViewById(R.id.btn_send_msg).performClick();
		StandIns.waitFor(() -> last(R.id.pb_to_message_state).getVisibility() == View.VISIBLE);
		// A new client logs in with the same account, and the waiting message must reach it; its
		// receipt then hides the progress.
		doctor = new Doctor(standIns);
		assertEquals("医生在吗", doctor.next().getBody());
		StandIns.waitFor(() -> last(R.id.pb_to_message_state).getVisibility() == View.GONE);
	}

	@Test
	public void failedUploadIsMarkedAndResent() throws Exception {
		// The current upload address is saved, and the address is pointed at port 1 on the local
		// host so that the picture upload fails.
		String upload = System.getProperty("jsk.qiniu.upload");
		System.setProperty("jsk.qiniu.upload", "http://127.0.0.1:1");
		try {
			pickPicture();
			// The failure marker must be shown on the last row before the address is put back.
			StandIns.waitFor(() -> last(R.id.iv_to_msg_send_state) != null && last(R.id.iv_to_msg_send_state).isShown());
		} finally {
			// The address is restored in finally, so the resend below and later tests use the
			// working one even if the wait fails.
			System.setProperty("jsk.qiniu.upload", upload);
		}
		// Clicking the failure marker resends the picture, which must arrive as a picture message
		// and clear the marker.
		last(R.id.iv_to_msg_send_state).performClick();
		assertEquals("picture", doctor.next().getProperty("Type"));
		StandIns.waitFor(() -> !last(R.id.iv_to_msg_send_state).isShown());
	}

	@Test
	public void finishRateAndPublish() throws Exception {
		// The right title button opens the rating popup, which is looked up as the application's
		// latest popup window.
		chat.findViewById(R.id.btn_right).performClick();
		StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow rate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((RatingBar) rate.getContentView().findViewById(R.id.consult_eval_ratingbar1)).setRating(4);
		((RatingBar) rate.getContentView().findViewById(R.id.consult_eval_ratingbar2)).setRating(5);
		((EditText) rate.getContentView().findViewById(R.id.chat_et_eval_msg)).setText("很耐心");
		rate.getContentView().findViewById(R.id.chat_btn_eval_commit).performClick();
		// Polling goes on until the app's own dialog with this title is the latest. A progress
		// dialog in between only reads as "".
		StandIns.waitFor(() -> dialogTitle().equals("提交成功！"));
		Doctor.click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		// order is the list element itself, not a copy, so the wait below only ends once the
		// server updates that same object.
		JsonObject order = Doctor.orders(standIns).get(0);
		StandIns.waitFor(() -> order.has("IsPubConsult"));
		assertEquals("COMP", order.get("OrderStatus").getAsString());
		// EvalRank holds the first rating bar's value, 4, as a string. The chat then hides its
		// bottom input bar.
		assertEquals("4", order.get("EvalRank").getAsString());
		assertEquals("T", order.get("IsPubConsult").getAsString());
		Message eval = doctor.next();
		assertEquals("eval", eval.getProperty("Type"));
		assertEquals("很耐心", eval.getBody());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_include_bottom).getVisibility());
	}

	@Test
	public void recordRequestIsAnswered() throws Exception {
		// A message from the doctor of type isReqPubRecord must bring up the confirm dialog with
		// this content.
		doctor.send(orderNo, "isReqPubRecord", "请开放健康档案");
		StandIns.waitFor(() -> dialogContent().equals("是否向医生开放健康档案？"));
		// OK sends the answer back with the same Type and sets IsPubRecord on the server order.
		Doctor.click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		Message answer = doctor.next();
		assertEquals("同意", answer.getBody());
		assertEquals("isReqPubRecord", answer.getProperty("Type"));
		StandIns.waitFor(() -> Doctor.orders(standIns).get(0).has("IsPubRecord"));
		assertEquals("T", Doctor.orders(standIns).get(0).get("IsPubRecord").getAsString());
	}

	@Test
	public void recordRequestIsAskedOnceAfterThePicker() throws Exception {
		// The activity's private Instrumentation is used to pause and resume it, just as a
		// covering screen would.
		Instrumentation system = ReflectionHelpers.getField(chat, "mInstrumentation");
		system.callActivityOnPause(chat); // the photo picker covers the chat, then the user comes back
		system.callActivityOnResume(chat);
		doctor.send(orderNo, "isReqPubRecord", "请开放健康档案");
		StandIns.waitFor(() -> dialogContent().equals("是否向医生开放健康档案？"));
		// Only showing dialogs with this exact content are counted, and there must be exactly one,
		// so the pause and resume must not lead to a second prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.getWindow().findViewById(R.id.dialog_content) != null
				&& ((TextView) d.getWindow().findViewById(R.id.dialog_content)).getText().toString().equals("是否向医生开放健康档案？")).count());
	}

	private static String dialogTitle() {
		return dialogText(R.id.dialog_title);
	}

	private static String dialogContent() {
		return dialogText(R.id.dialog_content);
	}

	/** A text of the latest app dialog (my_dialog), or "" while another (the progress) is the latest. */
	private static String dialogText(int id) {
		// When there is no dialog, or the latest one lacks this view, the method returns ""
		// instead of throwing, so waitFor keeps polling.
		View text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().findViewById(id);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	/** Picks a picture from the gallery (the picker's result). */
	private void pickPicture() throws Exception {
		// The add panel must be opened before its picture entry is clicked, and that click starts
		// the picker.
		chat.findViewById(R.id.chat_iv_image_add).performClick();
		chat.findViewById(R.id.chat_tv_picture).performClick();
		ImageItem item = new ImageItem();
		item.setImagePath(picture().getAbsolutePath());
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		items.add(item);
		// The picker's intent is consumed and answered with request code 1004 and a one-item list,
		// as the picker itself would return it.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 1004, new Intent().putExtra("extra_result_items", items));
	}

	private File picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// The 4×4 JPEG is written only once per cache directory, and later calls in the test reuse
		// the same file.
		if (!f.exists()) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return f;
	}

	/** The view with this id in the chat list's last row that has one, or null. */
	private View last(int id) {
		ViewGroup list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Attached child rows are searched from the bottom up, and the first row that has the id
		// wins. Rows without it, such as incoming ones, are skipped.
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		// null is returned when no attached row holds the view yet, which the waits above allow
		// for.
		return null;
	}
}
