/*
 * Drives MainActivity under Robolectric through its tab bar, the title-bar family picker, the H5
 * service and private-doctor pages with their AndroidFunction bridge, the personal tab's grids,
 * the common web page, and the IM message popup. Each test starts from the activity built in
 * openMain after the StandIns rule has logged a user in, and reads that user's UserID, sid and PID
 * back from LocalSetting. Results are checked through started intents, popups, dialogs, loaded
 * URLs and broadcasts. Started screens are read in order from StandIns.nextStarted, and started()
 * throws away every intent before the one it wants. The IM doctor the chat test creates is kept in
 * a field so closeIm can log it out after that test.
 */
package com.gc.app.jsk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.PersonalTabBean;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;
import com.gc.app.jsk.ui.activity.archive.PersonInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultDocInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultFreePatientInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultLoginActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.detect.RecordActivity;
import com.gc.app.jsk.ui.activity.main.AppLauncher;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.mine.AboutAppActivity;
import com.gc.app.jsk.ui.activity.mine.AdviceActivity;
import com.gc.app.jsk.ui.activity.mine.EvalListActivity;
import com.gc.app.jsk.ui.activity.mine.HealthCircleActivity;
import com.gc.app.jsk.ui.activity.mine.MonitorActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.ui.activity.mine.MyInviteActivity;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.ui.consult.chat.Doctor;
import com.gc.app.jsk.ui.fragment.tabs.PersonalTabFragment;
import com.gc.app.jsk.ui.fragment.tabs.PridocTabFragment;
import com.gc.app.jsk.ui.fragment.tabs.ServiceTabFragment;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.gc.app.stub.server.Store;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The main screen's tabs, the title button's family members, the H5 tabs with their JS bridge, the personal tab, the common web page. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The rule supplies the login, the server whose store tabsAndFamilyMembers edits, and the
	 * queue of started intents the helpers read.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Built again for every test in openMain, after the login.
	 */
	private MainActivity main;
	/**
	 * Set only by messagePopupOpensTheChat and null in every other test, so closeIm does nothing
	 * there.
	 */
	private Doctor doctor;

	@Before
	public void openMain() throws Exception {
		// a fresh install: the preferences helper is a static singleton holding an earlier test's application
		Field prefs = SharedPreferencesUtil.class.getDeclaredField("myInstance");
		// The field is private, so access has to be opened before it can be cleared.
		prefs.setAccessible(true);
		// The field is static, so the target object passed to set is null.
		prefs.set(null, null);
		// Login comes before the build so MainActivity starts with a logged-in user in
		// LocalSetting.
		standIns.login();
		// setup() takes the activity through create to resume, so the tab fragments are attached
		// when tab() looks for them.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void closeIm() {
		if (doctor != null) {
			doctor.logout();
		}
	}

	/**
	 * Returns the first attached fragment that is an instance of the class; the assertion carries
	 * the class's simple name, so a missing tab is named in the failure.
	 */
	private <T extends Fragment> T tab(Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/**
	 * Depth-first search of the view tree for the first WebView, returning null if there is none;
	 * the fragments and activities nest their web view inside layouts.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A call the page makes on its AndroidFunction bridge. */
	private static void js(WebView web, String method, Object... args) throws Exception {
		// Robolectric's WebView shadow keeps every object registered with addJavascriptInterface
		// under its name, so the test can make the page's calls directly.
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
		for (Method m : bridge.getClass().getMethods()) {
			// Picks a method by name and argument count only; the arguments go in as given, so a
			// boxed Integer such as 1001 fits an int parameter through reflection's unboxing.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// getMethods lists public methods only, but the bridge's class itself may not be
				// public, and invoking through it would then throw without this.
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		// No public method with that name and argument count: fails with the method name.
		throw new AssertionError(method);
	}

	/**
	 * Takes started intents from StandIns one at a time, at most 5000 per wait, until one names
	 * className; every intent before it is dropped, and a null from nextStarted ends with an
	 * assertion error.
	 */
	private static Intent started(String className) throws Exception {
		Intent next;
		while ((next = StandIns.nextStarted(5000)) != null) {
			// Implicit intents such as a dial intent have no component and are skipped.
			if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
				return next;
			}
		}
		throw new AssertionError(className + " not started");
	}

	/** The tabs switch; the Detect title button lists the family, a pick switches the person, the last row adds one. */
	@Test
	public void tabsAndFamilyMembers() throws Exception {
		// The member is written straight into the server's store, so the family list the title
		// button fetches includes it.
		Store store = standIns.server.getStore();
		JsonObject member = new JsonObject();
		member.addProperty("PName", "李四");
		// addPerson is not public, so it is looked up and opened by reflection; it is called with
		// the logged-in user's ID, and the later PID check reads PID from this same object after
		// the call.
		Method add = Store.class.getDeclaredMethod("addPerson", String.class, JsonObject.class);
		add.setAccessible(true);
		// Holds the store's monitor during the change, so it cannot interleave with other code
		// that locks the same store.
		synchronized (store) {
			add.invoke(store, LocalSetting.getInstance().getUserInfo().UserID, member);
		}
		ViewPager pager = main.findViewById(R.id.main_vp_container);
		// Pager pages: private doctor 1, detect 2, personal 3; going to personal before detect
		// makes each click a real switch.
		main.findViewById(R.id.main_tab_menu_priDoc).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.main_tab_menu_personal).performClick();
		assertEquals(3, pager.getCurrentItem());
		main.findViewById(R.id.main_tab_menu_detect).performClick();
		assertEquals(2, pager.getCurrentItem());

		// In the detect tab the right title button opens the family popup; its contents come from
		// a fetch, hence the wait.
		main.findViewById(R.id.title_bar_btn_right).performClick();
		StandIns.waitFor(() -> popup() != null && popup().isShowing());
		ListView rows = (ListView) popup().getContentView();
		// The added member is the first row, and the last row is the add-member entry.
		assertEquals("李四", ((ArchiveRecord) rows.getItemAtPosition(0)).getPName());
		assertEquals("新增家庭成员 +", ((ArchiveRecord) rows.getItemAtPosition(rows.getCount() - 1)).getPName());
		// Clicking row 0 with no view makes that member current: the PID in LocalSetting and the
		// title button's text both change to it.
		rows.performItemClick(null, 0, 0);
		assertEquals(member.get("PID").getAsString(), LocalSetting.getInstance().getPID());
		assertEquals("李四", ((TextView) main.findViewById(R.id.title_bar_btn_right)).getText().toString());

		// The popup opens again; the last-row click goes to the ListView held from the first
		// opening.
		main.findViewById(R.id.title_bar_btn_right).performClick();
		rows.performItemClick(null, rows.getCount() - 1, 0);
		// The add-member row starts PersonInfoActivity with from set to "newperson".
		assertEquals("newperson", started(PersonInfoActivity.class.getName()).getStringExtra("from"));
	}

	/**
	 * The most recent PopupWindow the application showed, as tracked by Robolectric's shadow; null
	 * before any popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The H5 bundle is downloaded, unzipped and shown; push tags set; the ad page opens; JS startConsult carries its type. */
	@Test
	public void serviceTab() throws Exception {
		// No tab click comes first: the service fragment is expected to be attached right after
		// setup.
		final ServiceTabFragment service = tab(ServiceTabFragment.class);
		// The page is only loaded after the H5 bundle is downloaded and unzipped, so the test
		// polls until a web view exists and has loaded a URL.
		StandIns.waitFor(() -> webView(service.getView()) != null && shadowOf(webView(service.getView())).getLastLoadedUrl() != null);
		WebView web = webView(service.getView());
		String page = shadowOf(web).getLastLoadedUrl();
		// The URL carries the device type and the user's ID as query parameters.
		assertTrue(page, page.contains("company_serve.html?deviceType=android&userID=" + LocalSetting.getInstance().getUserInfo().UserID));
		assertTrue(page, new File(page.substring("file:///".length(), page.indexOf('?'))).isFile());
		assertTrue(JPushInterface.getTags().contains(LocalSetting.getInstance().getUserInfo().UserID));
		// The ad page is started without any click, and started() finds it in the queue.
		assertTrue(started(CommonWebViewActivity.class.getName()).getStringExtra("url").contains("/mobile/ad/index.jsp?type=pridoc"));

		// The page's startConsult call passes the consult type and a page name; the type reaches
		// the started screen's consultType extra.
		js(web, "startConsult", "JZPT", "consult.html");
		assertEquals("JZPT", started(ConsultFreePatientInfoActivity.class.getName()).getStringExtra("consultType"));
	}

	/** The private-doctor page with the session; the failure page reloads; pridoctab_refresh reloads; beginConsult checks the order. */
	@Test
	public void pridocTab() throws Exception {
		// Switching to the tab makes its fragment load the private-doctor page.
		main.findViewById(R.id.main_tab_menu_priDoc).performClick();
		WebView web = webView(tab(PridocTabFragment.class).getView());
		String page = shadowOf(web).getLastLoadedUrl();
		// The URL carries the session id of the logged-in user.
		assertTrue(page, page.contains("/mobile/privatedoctor/jsp/index.jsp?type=pridoc&deviceType=android&sid="
				+ LocalSetting.getInstance().getUserInfo().sid));
		// The failure view sits inside the web view, and one click on it reloads exactly once.
		web.findViewById(R.id.tv_fail_webview).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Loading a blank page first means the URL can equal the original page again only if the
		// broadcast reloaded it.
		web.loadUrl("about:blank");
		// The tab's receiver reacts to this action, the same one refreshPridocTab sends from the
		// common web page.
		main.sendBroadcast(new Intent("pridoctab_refresh"));
		StandIns.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));

		// A JSON string with one doctor in data; the consult screen it starts gets consultType
		// "SRYS".
		js(web, "beginConsult", "{\"data\":[{\"DoctorID\":\"1001\",\"DoctorName\":\"李明\"}]}");
		assertEquals("SRYS", started(ConsultFreePatientInfoActivity.class.getName()).getStringExtra("consultType"));
	}

	/** The header from the user, the counters from the server, and every grid cell opens its screen. */
	@Test
	public void personalTab() throws Exception {
		// Maps each grid cell's title to the screen class it must open; matched entries are
		// removed, so a title met a second time would expect no start.
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("我的检测记录", RecordActivity.class);
		screens.put("家庭健康档案", ArchiveMainActivity.class);
		screens.put("我的咨询", MyConsultActivity.class);
		screens.put("健康圈", HealthCircleActivity.class);
		screens.put("我的发表", CommonWebViewActivity.class);
		screens.put("我的收藏", CommonWebViewActivity.class);
		screens.put("健康自诊", CommonWebViewActivity.class);
		screens.put("健康评估", EvalListActivity.class);
		screens.put("健康保养", CommonWebViewActivity.class);
		screens.put("专家讲座", CommonWebViewActivity.class);
		screens.put("养生音乐", CommonWebViewActivity.class);
		screens.put("报告解读工具", CommonWebViewActivity.class);
		screens.put("肿瘤用药", CommonWebViewActivity.class);
		screens.put("医院排行", CommonWebViewActivity.class);
		screens.put("儿童工具", CommonWebViewActivity.class);
		screens.put("我的邀请", MyInviteActivity.class);
		screens.put("我的设备", MonitorActivity.class);
		screens.put("建议", AdviceActivity.class);
		screens.put("关于", AboutAppActivity.class);
		main.findViewById(R.id.main_tab_menu_personal).performClick();
		final View view = tab(PersonalTabFragment.class).getView();
		// The nickname comes from the logged-in user, shown at once.
		assertEquals("张三", ((TextView) view.findViewById(R.id.tab_personal_nickname)).getText().toString());
		// The message counter comes from the server, so the test polls for it.
		StandIns.waitFor(() -> "3".equals(((TextView) view.findViewById(R.id.tab_personal_tv_message)).getText().toString()));
		for (int grid : new int[] { R.id.tab_menu_toolGridView, R.id.tab_menu_serviceGridView, R.id.tab_menu_otherGridView }) {
			AdapterView<?> cells = view.findViewById(grid);
			for (int i = 0; i < cells.getCount(); i++) {
				PersonalTabBean cell = (PersonalTabBean) cells.getItemAtPosition(i);
				// Takes one pending start from StandIns before the click; the check after the
				// click reads Robolectric's own started-activity queue.
				StandIns.nextStarted(0);
				cells.performItemClick(null, i, i);
				// Null when the cell started nothing.
				Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Class<?> screen = screens.remove(cell.getTitle()); // none for a blank cell
				// The assertion message is the cell's title, so a mismatch names the cell.
				assertEquals(cell.getTitle(), screen == null ? null : screen.getName(),
						opened == null ? null : opened.getComponent().getClassName());
			}
		}
		// Leftover keys are titles no grid showed; the message lists them.
		assertTrue(screens.keySet().toString(), screens.isEmpty());
	}

	/** The common web page loads its url; its JS bridge opens pages, dials, refreshes the pridoc tab and closes. */
	@Test
	public void commonWebPage() throws Exception {
		// Builds the page directly with a url extra, without going through the main screen.
		Activity page = Robolectric.buildActivity(CommonWebViewActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/page.jsp")).setup().get();
		// The activity has no fragment, so its web view is found from the window's decor view.
		WebView web = webView(page.getWindow().getDecorView());
		assertEquals("http://127.0.0.1/page.jsp", shadowOf(web).getLastLoadedUrl());
		StandIns.nextStarted(0);
		js(web, "openCommonWebViewActivity", "http://127.0.0.1/next.jsp");
		assertEquals("http://127.0.0.1/next.jsp", started(CommonWebViewActivity.class.getName()).getStringExtra("url"));
		// The dial intent has no component, so it is read straight from the queue instead of
		// through started().
		js(web, "call", "10086");
		assertEquals("tel:10086", StandIns.nextStarted(1000).getDataString());
		// An Integer argument; the doctor info screen gets a serializable doctorInfo extra.
		js(web, "requestDoctorInfo", 1001);
		assertNotNull(started(ConsultDocInfoActivity.class.getName()).getSerializableExtra("doctorInfo"));
		js(web, "refreshPridocTab");
		// Only the last broadcast is checked; earlier ones from the activity's start stay in the
		// list.
		assertEquals("pridoctab_refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
		js(web, "closeCurrentPage");
		// isFinishing turns true once the page calls finish.
		assertTrue(page.isFinishing());
	}

	/** After the IM login, a doctor's message on the order while another screen is on top pops up; its button opens the chat of that order. */
	@Test
	public void messagePopupOpensTheChat() throws Exception {
		// A one-element array lets the lambda store the reply.
		final String[] reply = new String[1];
		// A version 5 onlineConsultAdd request, with person, doctor and consult passed as JSON
		// strings; person uses the logged-in user's PID.
		RequestMessage order = new RequestMessage("onlineConsultAdd");
		order.setVersion(5);
		order.put("ServCat", "YZ31");
		order.put("person", "{\"PID\":\"" + LocalSetting.getInstance().getUserInfo().getPID() + "\"}");
		order.put("doctor", "{\"DoctorID\":\"1001\"}");
		order.put("consult", "{\"Disease\":\"头痛\",\"OrderSource\":\"DB01\"}");
		// The callback stores msg.obj as a string; String.valueOf never returns null, so it always
		// returns true. run() executes on this thread, and the reply comes through the main
		// looper.
		new JsonRunnable(new Handler(Looper.getMainLooper(), msg -> (reply[0] = String.valueOf(msg.obj)) != null),
				JskRequestURL.getUserServerURL(), order, LocalSetting.getAccessToken(), 1).run();
		StandIns.waitFor(() -> reply[0] != null);
		// The reply's data.consult.OrderNo is the order the doctor writes about.
		String orderNo = new JSONObject(reply[0]).getJSONObject("data").getJSONObject("consult").getString("OrderNo");

		Doctor.freshIm();
		// Kept in the field so closeIm logs it out after the test.
		doctor = new Doctor(standIns);
		XMPPConnectionManager im = XMPPConnectionManager.getInstance();
		// Starting AppLauncher starts the IM login; the test waits until the connection manager is
		// authenticated.
		Robolectric.buildActivity(AppLauncher.class).setup();
		StandIns.waitFor(() -> im.isAuthenticated());

		// AboutAppActivity is put as the top activity of the single task ActivityManager reports,
		// so the incoming message finds another screen in front.
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = about.getComponentName();
		shadowOf((ActivityManager) about.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// A text message on the new order from the doctor's account.
		doctor.send(orderNo, "text", "请按时服药");
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		StandIns.nextStarted(0);
		// The popup's right button starts ConsultLoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_recv_right).performClick();

		// StandIns.open builds the login screen from its intent; it then starts the chat, whose
		// consultInfo carries the order number.
		StandIns.open(started(ConsultLoginActivity.class.getName()));
		Intent chat = started(ConsultSingleActivity.class.getName());
		assertEquals(orderNo, ((ConsultInfo) chat.getSerializableExtra("consultInfo")).getOrderNo());
	}

	/** The screen the popup's button opens, on a message of an order the server does not know (订单不存在), closes. */
	@Test
	public void messageOfAnUnknownOrderClosesTheOpeningScreen() throws Exception {
		// The message extra the popup button passes, here for an order number no test created.
		ChatMessage message = new ChatMessage();
		message.setOrderNo("OD201601011001");
		message.setContent("请按时服药");
		// The test passes once ConsultLoginActivity finishes itself.
		Activity opening = StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultLoginActivity.class).putExtra("message", message));
		StandIns.waitFor(opening::isFinishing);
	}
}
