/*
 * Robolectric tests of the consultation purchase path: the booking form places an order, the buy
 * screen applies a red envelope or a coupon, the pay screen succeeds or fails by PayStandIn, and
 * the free intake starts a chat. Tests log in through the StandIns rule and set up server data
 * with Consult.call. They follow each screen by taking the next started Intent and opening it with
 * StandIns.open. Child results, such as picked images or coupons, are delivered by hand with
 * receiveResult.
 */
package com.gc.app.jsk.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultBuyActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultCouponActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultFreePatientInfoActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultProcessActivity;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.activity.main.PayActivity;
import com.gc.app.jsk.ui.activity.mine.MyServiceProcessActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.stub.pay.PayStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Booking form, buy and pay, coupon picker, free consultation intake.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultOrderTest {
	@Rule
	public StandIns standIns = new StandIns();

	@After
	public void unpaid() {
		// Resets the payment outcome after each test, so a test that makes payment succeed does
		// not carry that into later tests.
		PayStandIn.setWillPay(false);
	}

	/**
	 * Opens the booking form for a service category and a doctor built by Consult.doctor.
	 */
	private Activity booking(String servCat, int doctorID) throws Exception {
		return StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultProcessActivity.class)
				.putExtra("consultType", servCat).putExtra("doctorInfo", Consult.doctor(doctorID)));
	}

	/**
	 * Opens the buy screen for an existing order.
	 */
	private Activity buy(ConsultInfo order, int doctorID) throws Exception {
		return StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultBuyActivity.class)
				.putExtra("doctorInfo", Consult.doctor(doctorID)).putExtra("consultInfo", order));
	}

	@Test
	public void bookingFormPlacesTheOrderThenShowsPayment() throws Exception {
		standIns.login();
		// Adds a relative, 李四, so the patient popup lists two people: the user and 李四.
		RequestMessage relative = new RequestMessage("healthRecordAdd");
		relative.setSubMsgType("put");
		relative.put("data", new JSONArray().put(new JSONObject().put("PName", "李四").put("PSex", "AX02")));
		Consult.call(relative);
		Activity form = booking("ZJMZ", 1002);
		// The form shows the service name and the doctor's name, and prefills the user's phone
		// number.
		assertTrue(StandIns.texts(form), StandIns.texts(form).contains("[专家面诊预约]") && StandIns.texts(form).contains("[张三]"));
		assertEquals("13800000000", ((EditText) form.findViewById(R.id.consult_main_et_cell)).getText().toString());

		form.findViewById(R.id.consult_main_rl_patientLayout).performClick();
		ListView patients = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.consult_main_list);
		StandIns.waitFor(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 2);
		// Item 1 is the relative, and the form's patient name follows the pick.
		patients.performItemClick(null, 1, 1);
		assertEquals("李四", ((TextView) form.findViewById(R.id.consult_main_tv_patientName)).getText().toString());

		form.findViewById(R.id.consult_main_rl_timeLayout).performClick();
		GridView slots = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.booking_gridView);
		StandIns.waitFor(() -> slots.getAdapter().getCount() == 2);
		// The second of the two time slots is the 13:30 one.
		slots.performItemClick(null, 1, 1);
		assertTrue(((TextView) form.findViewById(R.id.consult_main_tv_time)).getText().toString().endsWith(" 13:30"));

		((GridView) form.findViewById(R.id.consult_main_gv_uploadPic)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.jpg");
		// A real JPEG file is written so the form has an image to attach.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getPath());
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		items.add(item);
		// Delivers the picker's result with result code 1004 and the item list under
		// extra_result_items; the grid then holds two cells.
		shadowOf(form).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
		GridView pictures = (GridView) form.findViewById(R.id.consult_main_gv_uploadPic);
		StandIns.waitFor(() -> pictures.getAdapter().getCount() == 2);

		((EditText) form.findViewById(R.id.consult_main_tv_paintDetail)).setText("血糖偏高");
		form.findViewById(R.id.btn_right).performClick();
		// Once the order is placed, the form shows the 50.0 price.
		StandIns.waitFor(() -> StandIns.texts(form).contains("[50.0 元]"));

		RequestMessage query = new RequestMessage("consultQuery");
		query.put("ServCat", "ZJMZ");
		query.put("DoctorID", "1002");
		// Version 3 of consultQuery is used to read the stored order back.
		query.setVersion(3);
		JSONObject order = new JSONObject(Consult.call(query)).getJSONObject("data").getJSONObject("consult");
		// PayState F means the order exists unpaid; its patient, illness, time and images must be
		// those entered.
		assertEquals("F", order.getString("PayState"));
		assertEquals("李四", order.getString("PName"));
		assertEquals("血糖偏高", order.getString("Disease"));
		assertTrue(order.getString("AppointmentTime").endsWith(" 13:30:00"));
		assertTrue(order.getString("MedicalImgs").length() > 0);
	}

	@Test
	public void paidBookingOpensTheServiceProgressOfItsDoctor() throws Exception {
		standIns.login();
		Activity form = booking("DBZX", 1001);
		((EditText) form.findViewById(R.id.consult_main_tv_paintDetail)).setText("复查");
		form.findViewById(R.id.btn_right).performClick();
		// For DBZX with doctor 1001, the submit leads straight to the service progress screen and
		// passes the doctor as doctorid.
		Intent progress = StandIns.nextStarted(5000);
		assertEquals(MyServiceProcessActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals("1001", progress.getExtras().getString("doctorid"));
	}

	@Test
	public void redEnvelopeLowersThePriceAndPaymentOpensTheChat() throws Exception {
		standIns.login();
		Intent unpaid = new Intent(RuntimeEnvironment.getApplication(), ConsultSingleActivity.class).putExtra("consultType", "YZ32")
				.putExtra("Person", "{\"PID\":\"" + LocalSetting.getInstance().getUserInfo().getPID() + "\"}")
				.putExtra("Doctor", "{\"DoctorID\":\"1002\"}").putExtra("Consult", "{\"Disease\":\"头痛三天\"}");
		Activity oldChat = StandIns.open(unpaid);
		// OK on the unpaid chat's dialog leads to the buy screen.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_button_ok).performClick();
		Intent order = StandIns.nextStarted(5000);
		assertEquals(ConsultBuyActivity.class.getName(), order.getComponent().getClassName());
		Activity buy = StandIns.open(order);
		// The 20.0 red envelope is shown as payable before it is checked.
		StandIns.waitFor(() -> StandIns.texts(buy).contains("[(可支付20.0元)]"));
		buy.findViewById(R.id.consult_redpaper_checkbox).performClick();
		// Checking it brings the price shown to 30.0.
		assertTrue(StandIns.texts(buy), StandIns.texts(buy).contains("[30.0 元]"));
		buy.findViewById(R.id.consult_btn_commit).performClick();
		Intent pay = StandIns.nextStarted(1000);
		assertEquals("20.0", pay.getStringExtra("RedEnvelope"));
		// compareTo rather than equals, so 30 matches a payPrice of any scale, such as 30.0.
		assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) pay.getSerializableExtra("payPrice")));

		// From here payment succeeds: the chat reopens with PayState T, and the first chat is
		// finishing.
		PayStandIn.setWillPay(true);
		Activity payScreen = StandIns.open(pay);
		payScreen.findViewById(R.id.pay_btn_pay).performClick();
		Intent chat = StandIns.nextStarted(5000);
		assertEquals(ConsultSingleActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("T", ((ConsultInfo) chat.getSerializableExtra("consultInfo")).getPayState());
		assertTrue(oldChat.isFinishing());
	}

	@Test
	public void chosenCouponReplacesTheRedEnvelope() throws Exception {
		standIns.login();
		RequestMessage bind = new RequestMessage("couponBind");
		bind.put("coupPasswd", "JSK2016B");
		Consult.call(bind);
		Activity buy = buy(Consult.order(1002, "YZ32"), 1002);
		// The bound coupon shows as one usable coupon next to the 20.0 red envelope.
		StandIns.waitFor(() -> StandIns.texts(buy).contains("[1张可用]") && StandIns.texts(buy).contains("[(可支付20.0元)]"));
		buy.findViewById(R.id.consult_redpaper_checkbox).performClick();

		buy.findViewById(R.id.consult_rl_coupon).performClick();
		ShadowActivity.IntentForResult request = shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(ConsultCouponActivity.class.getName(), request.intent.getComponent().getClassName());
		Activity picker = StandIns.open(request.intent);
		StandIns.waitFor(() -> StandIns.texts(picker).contains("[可用优惠券(1)]"));
		ListView coupons = Consult.find(picker.findViewById(R.id.pullToRefreshListView), ListView.class);
		// Position 1 is the first coupon row after the list header, and its view is built from the
		// adapter for the click.
		coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 0);
		picker.findViewById(R.id.use_coupon).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(buy).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// With the coupon chosen, the price shown is 40.0.
		assertTrue(StandIns.texts(buy), StandIns.texts(buy).contains("[40.0 元]"));

		buy.findViewById(R.id.consult_btn_commit).performClick();
		Intent pay = StandIns.nextStarted(1000);
		// An empty RedEnvelope shows that the coupon replaced the checked red envelope.
		assertEquals("", pay.getStringExtra("RedEnvelope"));
		Activity payScreen = StandIns.open(pay);
		// Payment is not set to succeed, so the pay screen reports 订单未支付.
		payScreen.findViewById(R.id.pay_btn_pay).performClick();
		StandIns.waitFor(() -> StandIns.texts(payScreen).contains("[订单未支付]"));
	}

	@Test
	public void unusableCouponTabReturnsNoCoupon() throws Exception {
		standIns.login();
		for (String code : new String[] { "JSK2016B", "JSK2015C" }) { // the second one has expired
			RequestMessage bind = new RequestMessage("couponBind");
			bind.put("coupPasswd", code);
			Consult.call(bind);
		}
		Activity buy = buy(Consult.order(1002, "YZ32"), 1002);
		StandIns.waitFor(() -> StandIns.texts(buy).contains("[1张可用]"));
		buy.findViewById(R.id.consult_rl_coupon).performClick();
		Activity picker = StandIns.open(shadowOf(buy).getNextStartedActivityForResult().intent);
		// The expired coupon appears under the unusable tab.
		StandIns.waitFor(() -> StandIns.texts(picker).contains("[不可用优惠券(1)]"));
		ListView coupons = Consult.find(picker.findViewById(R.id.pullToRefreshListView), ListView.class);
		coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 0);
		picker.findViewById(R.id.dialog_button_unusable).performClick();
		picker.findViewById(R.id.use_coupon).performClick();
		// Choosing on the unusable tab returns no coupon: a toast asks for one, and the picker
		// stays open.
		assertEquals("您还没有选择优惠券", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void freeIntakeAsksForTheIllnessThenOpensTheChat() throws Exception {
		standIns.login();
		Activity intake = StandIns.open(new Intent(RuntimeEnvironment.getApplication(), ConsultFreePatientInfoActivity.class));
		assertTrue(StandIns.texts(intake), StandIns.texts(intake).contains("[张三]"));
		// The age is counted from the seed user's birthday, so the expected text follows the
		// current date.
		int age = java.time.Period.between(java.time.LocalDate.of(1980, 5, 1), java.time.LocalDate.now()).getYears(); // 种子生日
		assertTrue(StandIns.texts(intake), StandIns.texts(intake).contains("[" + age + "岁]"));
		intake.findViewById(R.id.btn_right).performClick();
		// Submitting with no illness text is refused with this toast.
		assertEquals("请填写病情描述", ShadowToast.getTextOfLatestToast());
		((EditText) intake.findViewById(R.id.consult_main_tv_paintDetail)).setText("咳嗽一周");
		intake.findViewById(R.id.btn_right).performClick();
		Intent chat = StandIns.nextStarted(1000);
		assertEquals(ConsultSingleActivity.class.getName(), chat.getComponent().getClassName());
		// The free intake opens the chat as MFZX and carries the illness in the Consult JSON.
		assertEquals("MFZX", chat.getStringExtra("consultType"));
		assertEquals("咳嗽一周", new JSONObject(chat.getStringExtra("Consult")).getString("Disease"));
	}
}
