/*
 * Robolectric tests that drive the Personal tab's invite, service, evaluation and health-circle
 * screens end to end, plus one test of the service list adapter on its own. Most tests build a
 * Personal from the StandIns rule, seed server state through Server's request helpers, open a
 * screen, then poll rendered text with StandIns.waitFor and StandIns.texts. Activities started
 * along the way are picked up with Personal.next. Seeding happens before a screen opens so its
 * first load already sees the data, except where a test changes the server afterwards to check a
 * reload.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ConsultBook;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.activity.mine.MyInviteActivity;
import com.gc.app.jsk.ui.activity.mine.MyServiceAdapter;
import com.gc.app.jsk.ui.activity.mine.MyServiceIngFragment;
import com.gc.app.jsk.util.LocalCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** From the Personal tab: invite, my services (and a recycled row of them), health evaluation, health circle. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void inviteSharesTheLinkAndShowsQrCodeAndRecords() throws Exception {
		Personal personal = new Personal(standIns);
		// The friend registers before the invite screen opens, so its first load already counts
		// one invite and one reward, the figures asserted below.
		Server.invitedFriend("13900000009");
		MyInviteActivity invite = (MyInviteActivity) personal.cell(R.id.tab_menu_otherGridView, "我的邀请");
		// The counts come back from a request after the screen opens, so the test waits for the
		// reward text before asserting on them.
		StandIns.waitFor(() -> StandIns.texts(invite).contains("奖励10元红包"));
		assertTrue(StandIns.texts(invite), StandIns.texts(invite).contains("[1]") && StandIns.texts(invite).contains("[10.00]"));
		// Each share(null) call opens a fresh chooser, and the next line clicks an item in the
		// newest one. Item 0 must record a WEIXIN share in UMSocialService's list.
		invite.share(null);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		List<SocializeEntity> shares = UMSocialService.getShares();
		// The newest recorded share is the one just made. Its target URL is reused below to check
		// what item 3 copies.
		SocializeEntity last = shares.get(shares.size() - 1);
		assertEquals(SHARE_MEDIA.WEIXIN, last.getPlatform());
		assertTrue(last.getContent().getTargetUrl().contains("register_share.jsp?inviteCode="));
		invite.share(null);
		// Item 2 of the chooser must leave a dialog showing, which the test name takes as the QR
		// code.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		invite.share(null);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		// endsWith allows copied text ahead of the link, as long as it ends with the shared invite
		// URL.
		assertTrue(clip.getText().toString().endsWith(last.getContent().getTargetUrl()));
		invite.findViewById(R.id.look_detail_mine).performClick();
		Activity records = Personal.next();
		// The records screen must list the number registered at the start of this test.
		StandIns.waitFor(() -> StandIns.texts(records).contains("[13900000009]"));
		assertTrue(StandIns.texts(records), StandIns.texts(records).contains("你已累计获得奖励：10元红包"));
	}

	@Test
	public void finishedServiceShowsItsProgressAndTakesAnEvaluation() throws Exception {
		Personal personal = new Personal(standIns);
		// The order is placed and closed before the services screen opens, so it already shows as
		// finished.
		Server.finishedOrder("ZJMZ");
		Activity services = personal.open(R.id.tab_personal_service_layout);
		((ViewPager) services.findViewById(R.id.vp_consult_mine)).setCurrentItem(1);
		StandIns.waitFor(() -> StandIns.texts(services).contains("[【专家面诊】]"));
		// getChildAt(1) takes the pager's second child view as the finished page.
		ListView list = ((PullToRefreshListView) ((ViewPager) services.findViewById(R.id.vp_consult_mine)).getChildAt(1)
				.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		list.performItemClick(null, 1, 1);
		Activity progress = Personal.next();
		StandIns.waitFor(() -> StandIns.texts(progress).contains("[已完成，待评价]"));
		// The chief complaint shown must match the Disease text that Server.order sends.
		assertTrue(StandIns.texts(progress).contains("[主述：头晕两周]"));
		progress.findViewById(R.id.myservice_process_evalBtn).performClick();
		// The evaluation form opens in a PopupWindow, which is found as the application's latest
		// popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RatingBar) popup.findViewById(R.id.consult_eval_ratingbar1)).setRating(5);
		((RatingBar) popup.findViewById(R.id.consult_eval_ratingbar2)).setRating(4);
		((EditText) popup.findViewById(R.id.chat_et_eval_msg)).setText("专家很耐心");
		popup.findViewById(R.id.chat_btn_eval_commit).performClick();
		// The status text moves from awaiting evaluation to evaluated only after the commit's
		// server reply, so the test polls for it.
		StandIns.waitFor(() -> StandIns.texts(progress).contains("[已完成，已评价]"));
	}

	@Test
	public void refreshAfterTheLastServiceIsFinishedListsNone() throws Exception {
		Personal personal = new Personal(standIns);
		// The order stays open, so it first lists among ongoing services.
		String orderNo = Server.order("ZJMZ");
		Activity services = personal.open(R.id.tab_personal_service_layout);
		StandIns.waitFor(() -> StandIns.texts(services).contains("[【专家面诊】]"));
		// The order is closed after the list has loaded, so the screen still shows the stale row
		// until it refreshes.
		Server.close(orderNo);
		// onPullDownToRefresh is called directly on every MyServiceIngFragment with a null view
		// instead of performing a pull gesture.
		for (Fragment f : ((FragmentActivity) services).getSupportFragmentManager().getFragments())
			if (f instanceof MyServiceIngFragment)
				((MyServiceIngFragment) f).onPullDownToRefresh(null);
		StandIns.waitFor(() -> !StandIns.texts(services).contains("[【专家面诊】]"));
	}

	@Test
	public void evaluationOpensItsQuestionnairePage() throws Exception {
		Activity papers = new Personal(standIns).cell(R.id.tab_menu_serviceGridView, "健康评估");
		StandIns.waitFor(() -> StandIns.texts(papers).contains("[糖尿病风险评估]"));
		ListView list = papers.findViewById(R.id.eval_listview);
		// Both the second child view and position 1 are passed, so the click names a real row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity page = Personal.next();
		assertTrue(StandIns.texts(page).contains("[糖尿病风险评估]"));
		// The page's WebView is found under its decor view. Its URL must carry the user ID and the
		// paper ID of the row clicked.
		String url = shadowOf(Personal.webView(page.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.contains("/evaluate/evaluate_index.jsp?userID=") && url.contains("paperID=PG02"));
	}

	@Test
	public void circlePostGoesUpWithItsPicture() throws Exception {
		Activity circle = new Personal(standIns).cell(R.id.tab_menu_toolGridView, "健康圈");
		WebView web = Personal.webView(circle.getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("external_mapping.jsp?type=company"));
		// Personal.js calls startHealthCircle on the page's AndroidFunction bridge with the circle
		// URL, name and ID, as the web page itself would.
		Personal.js(web, "AndroidFunction", "startHealthCircle", "/mobile/circle/index.jsp?circleID=C1", "高血压圈", "C1");
		Activity page = Personal.next();
		page.findViewById(R.id.title_bar_btn_right).performClick();
		Activity post = Personal.next();
		AdapterView<?> grid = post.findViewById(R.id.actvity_posted_gv_uploadPic);
		// The first grid cell starts the image picker for a result, and that intent is captured to
		// answer it.
		grid.performItemClick(null, 0, 0);
		Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
		// A real 40×30 JPEG is written to the cache directory so the returned path decodes as an
		// image.
		File jpeg = new File(post.getCacheDir(), "walk.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ImageItem item = new ImageItem();
		item.setImagePath(jpeg.getPath());
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		items.add(item);
		// The result is delivered with request code 1004 and the item list under
		// extra_result_items. The post screen then loads the picture into the static
		// LocalCache.mBitmaps.
		shadowOf(post).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
		// A size of exactly 1 holds only if mBitmaps starts empty for this test.
		StandIns.waitFor(() -> LocalCache.mBitmaps.size() == 1);
		((EditText) post.findViewById(R.id.actvity_posted_et)).setText("今天走了一万步");
		post.findViewById(R.id.btn_right).performClick();
		// Submitting must finish the post screen with RESULT_OK.
		StandIns.waitFor(post::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
	}

	@Test
	public void recycledServiceRowDoesNotCallTheEarlierNumber() throws Exception {
		// A bare Activity hosts the adapter, so no tab or server is involved.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyServiceAdapter adapter = new MyServiceAdapter(screen, LayoutInflater.from(screen));
		List<ConsultBook> rows = new ArrayList<ConsultBook>();
		// The two rows share a mobile number and department, and differ only in consultFrom: JZPT
		// first, then ZJMZ.
		for (String from : new String[] { "JZPT", "ZJMZ" }) {
			ConsultBook row = new ConsultBook();
			row.setConsultFrom(from);
			row.setMobile("13900000001");
			row.setDeptCatName("心血管内科");
			rows.add(row);
		}
		adapter.setList(rows);
		// The view returned for row 0 is passed as convertView for row 1, so row 1 rebinds the
		// recycled view. Clicking its department must start no activity.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		row.findViewById(R.id.item_my_service_doctor_depart).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
