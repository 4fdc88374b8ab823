/*
 * Opens the doctor profile, consult web and private-doctor screens and calls the JavaScript
 * methods of their WebViews through Consult.js. Each test checks which activity a call starts and
 * with which extras. Profile pages are reached as the app reaches them, through
 * ConsultDocInfoUtil.displayDoctorInfo from a bare host activity, and the intent it starts is then
 * opened. beginConsult is routed in four ways: a servCat object goes to ConsultProcessActivity, a
 * paid order to the chat, an unpaid order to the buy screen started for a result, and a free
 * consultation to the intake. Two further tests follow the service tab's downloaded bundle to the
 * private-doctor page, and the report consult page to its category doctor list and on to a
 * profile.
 */
package com.gc.app.jsk.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.ui.activity.consult.CategoryDoctorListActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultBuyActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultDocInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultFreePatientInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultPriDocActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultProcessActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleHisActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultWebViewActvity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDocInfoUtil;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Doctor profile page and its JS calls, order check and routing, category doctor list, consult web page,
 * private-doctor page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultPagesTest {
	/**
	 * Every test here calls this rule's login() first, and the profile helper reads the logged-in
	 * user from LocalSetting.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/** The doctor's profile page, opened from a screen as the app opens it (ConsultDocInfoUtil). */
	private Activity profile(DoctorInfo doctor, String servCat) throws Exception {
		// The bare activity is only the context that starts the profile. The profile itself is the
		// next started intent, which is opened and returned; the last argument, 4, is passed as
		// the app passes it.
		ConsultDocInfoUtil.displayDoctorInfo(Robolectric.setupActivity(Activity.class), LocalSetting.getInstance().getUserInfo(),
				doctor, servCat, 4);
		return StandIns.open(StandIns.nextStarted(1000));
	}

	private static WebView web(Activity page) {
		// Returns the WebView found under the page's decor view, the one that all of the js calls
		// and URL checks use.
		return Consult.find(page.getWindow().getDecorView(), WebView.class);
	}

	/** A doctor as the pages hand it over: the server's reply form. */
	private static String doctorJson(DoctorInfo doctor) {
		// Wraps the Gson form of the doctor in a one-element data array, for example
		// {"data":[{...}]}, which is the shape the page's script passes on.
		return "{\"data\":[" + new Gson().toJson(doctor) + "]}";
	}

	@Test
	public void profilePageShowsTheDoctorAndAnswersItsScript() throws Exception {
		standIns.login();
		DoctorInfo doctor = Consult.doctor(1002);
		Activity page = profile(doctor, "ZJMZ");
		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The loaded URL must carry a session parameter and end with the doctor's ID and the
		// servCat given to profile().
		assertTrue(url, url.contains("/mobile/doctorinfo/jsp/doctor_inf.jsp?sid=") && url.contains("&doctorID=1002&servCat=ZJMZ"));

		// "call" with a phone number must start a tel: intent for that number.
		Consult.js(web(page), "call", "13900000002");
		assertEquals("tel:13900000002", StandIns.nextStarted(1000).getData().toString());
		// checkConsultDetail opens the history screen with the OrderNo from its first argument.
		// OD1 is not an order on the server; the intent only carries it.
		Consult.js(web(page), "checkConsultDetail", "{\"OrderNo\":\"OD1\",\"DoctorName\":\"王芳\"}", doctorJson(doctor));
		Intent history = StandIns.nextStarted(1000);
		assertEquals(ConsultSingleHisActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("OD1", ((ConsultInfo) history.getSerializableExtra("consultInfo")).getOrderNo());
		// When a servCat object is passed, the page goes to ConsultProcessActivity with that
		// servCat as consultType and finishes itself.
		Consult.js(web(page), "beginConsult", doctorJson(doctor), "{\"servCat\":\"ZJMZ\"}");
		Intent booking = StandIns.nextStarted(1000);
		assertEquals(ConsultProcessActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("ZJMZ", booking.getStringExtra("consultType"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void paidOrderOpensTheChat() throws Exception {
		standIns.login();
		ConsultInfo order = Consult.order(1001, "YZ31");
		// An order made through Consult.order for this doctor and servCat is already paid, and
		// that is the case this test routes.
		assertEquals("T", order.getPayState());
		Activity page = profile(Consult.doctor(1001), "YZ31");
		// With an empty second argument, the route depends on the order made above. The server
		// lookup is why the wait is longer.
		Consult.js(web(page), "beginConsult", doctorJson(Consult.doctor(1001)), "");
		Intent chat = StandIns.nextStarted(5000);
		assertEquals(ConsultSingleActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(order.getOrderNo(), ((ConsultInfo) chat.getSerializableExtra("consultInfo")).getOrderNo());
		assertTrue(page.isFinishing());
	}

	@Test
	public void unpaidOrderGoesToTheBuyScreen() throws Exception {
		standIns.login();
		ConsultInfo order = Consult.order(1002, "YZ32");
		Activity page = profile(Consult.doctor(1002), "YZ32");
		Consult.js(web(page), "beginConsult", doctorJson(Consult.doctor(1002)), "");
		Intent buy = StandIns.nextStarted(5000);
		assertEquals(ConsultBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(order.getOrderNo(), ((ConsultInfo) buy.getSerializableExtra("consultInfo")).getOrderNo());
		// The buy screen is started for a result with request code 203. The profile is not
		// required to finish here, unlike in the other routes.
		assertEquals(203, shadowOf(page).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void freeConsultationGoesToTheIntake() throws Exception {
		standIns.login();
		// No order is made, and servCat MFZX alone sends beginConsult to the intake with that
		// consultType.
		Activity page = profile(Consult.doctor(1001), "MFZX");
		Consult.js(web(page), "beginConsult", doctorJson(Consult.doctor(1001)), "");
		Intent intake = StandIns.nextStarted(5000);
		assertEquals(ConsultFreePatientInfoActivity.class.getName(), intake.getComponent().getClassName());
		assertEquals("MFZX", intake.getStringExtra("consultType"));
		assertTrue(page.isFinishing());
	}

	/** The next screen of this class the app starts (the main screen also opens its ad page), or null. */
	private static Intent next(Class<?> screen) throws Exception {
		Intent next;
		// Each nextStarted call takes one started intent. Intents of other classes are thrown away
		// until one matches, or until the wait returns null. The empty statement is the whole loop
		// body.
		while ((next = StandIns.nextStarted(5000)) != null && !next.getComponent().getClassName().equals(screen.getName()))
			;
		return next;
	}

	@Test
	public void privateDoctorLinkOfTheServiceTabOpensThePageOnTheServer() throws Exception {
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "myInstance", null); // a fresh install: the Service tab downloads its H5 bundle
		standIns.login();
		// The service tab fragment is a private field of the set-up MainActivity, so it is read by
		// reflection.
		View tab = ReflectionHelpers.<Fragment>getField(Robolectric.buildActivity(MainActivity.class).setup().get(), "serviceTabFragment").getView();
		// The wait lasts until the tab has a WebView that has loaded something, which is the local
		// bundle from the download.
		StandIns.waitFor(() -> Consult.find(tab, WebView.class) != null && shadowOf(Consult.find(tab, WebView.class)).getLastLoadedUrl() != null);
		String bundle = shadowOf(Consult.find(tab, WebView.class)).getLastLoadedUrl();
		// Captures the quoted argument of the first startConsultPriDoc('...') call in the bundle;
		// startConsultPriDoc('x') gives x.
		Matcher link = Pattern.compile("startConsultPriDoc\\('([^']*)'\\)")
				.matcher(new String(Files.readAllBytes(Paths.get(bundle.substring("file:///".length(), bundle.indexOf('?')))), StandardCharsets.UTF_8));
		assertTrue(link.find());
		Consult.js(Consult.find(tab, WebView.class), "startConsultPriDoc", link.group(1)); // the bundle's private-doctor link
		// The main screen can start other screens as well, so next() skips them until it reaches
		// ConsultPriDocActivity.
		Activity page = StandIns.open(next(ConsultPriDocActivity.class));
		// The page must load the private-doctor index from the rule's server on its own port.
		assertEquals("http://127.0.0.1:" + standIns.server.getPort() + "/healthcloud/mobile/privatedoctor/jsp/index.jsp",
				shadowOf(web(page)).getLastLoadedUrl());
	}

	@Test
	public void reportConsultListsTheReportDoctorsAndOpensOne() throws Exception {
		standIns.login();
		// The page is opened with consultType YZ33, and its startConsult call is expected to lead
		// to CategoryDoctorListActivity.
		Activity web = StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultWebViewActvity.class)
				.putExtra("consultType", "YZ33").putExtra("url", "http://127.0.0.1/mobile/mapping/external_mapping.jsp?type=report"));
		Consult.js(web(web), "startConsult");
		Activity list = StandIns.open(StandIns.nextStarted(1000));
		assertTrue(list instanceof CategoryDoctorListActivity);
		ListView rows = Consult.find(list.getWindow().getDecorView(), ListView.class);
		StandIns.waitFor(() -> StandIns.texts(list).contains("[孙丽]"));
		// Only doctors of the report category may be listed; a doctor of the other lists must be
		// absent.
		assertTrue(StandIns.texts(list), StandIns.texts(list).contains("[报告解读]") && !StandIns.texts(list).contains("[李明]"));
		rows.performItemClick(null, 1, 0);
		Intent profile = StandIns.nextStarted(1000);
		assertEquals(ConsultDocInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile URL carries the clicked doctor's ID and the YZ33 from the web page, so
		// servCat passes through the list unchanged.
		assertTrue(profile.getStringExtra("url").endsWith("&doctorID=1004&servCat=YZ33"));
	}
}
