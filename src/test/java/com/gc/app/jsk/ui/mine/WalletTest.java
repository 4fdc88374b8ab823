/*
 * Robolectric tests of the Personal tab's about, feedback, wallet, balance, coupon and points
 * screens. Each test opens one screen through Personal, by a layout ID or by a grid cell's label.
 * It then waits on rendered text (bracketed strings from StandIns.texts) or on the latest toast.
 * No server seeding happens here, so the expected counts and amounts are whatever the account
 * already holds on the server.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.mine.AdviceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the Personal tab: about, feedback, wallet, balance history, coupons, red packets and points. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void aboutShowsTheVersionAndLeadsToFeedback() throws Exception {
		Activity about = new Personal(standIns).cell(R.id.tab_menu_otherGridView, "关于");
		// The version is asserted without waiting, so it must already be on screen when the
		// activity opens.
		assertTrue(StandIns.texts(about).contains("[1.0]"));
		about.findViewById(R.id.my_sysAdvice).performClick();
		// nextStarted returns the next started intent, and only its target class name is checked.
		assertEquals(AdviceActivity.class.getName(), StandIns.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Activity advice = new Personal(standIns).cell(R.id.tab_menu_otherGridView, "建议");
		((EditText) advice.findViewById(R.id.userAdvice)).setText("希望增加体温记录");
		((EditText) advice.findViewById(R.id.contactWay)).setText("13800000000");
		advice.findViewById(R.id.btn_next).performClick();
		// Submitting finishes the screen, and the success toast must be the latest one once it has
		// finished.
		StandIns.waitFor(advice::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletShowsCountsAndOpensRedPackets() throws Exception {
		Activity wallet = new Personal(standIns).open(R.id.tab_personal_wallet_layout);
		// The wallet waits for a count of 1, then checks a 20.00 total. The red-packet list must
		// then show a registration packet for the same ¥20.00.
		StandIns.waitFor(() -> StandIns.texts(wallet).contains("[1]"));
		assertTrue(StandIns.texts(wallet), StandIns.texts(wallet).contains("[20.00]"));
		wallet.findViewById(R.id.my_redpaper).performClick();
		Activity red = Personal.next();
		StandIns.waitFor(() -> StandIns.texts(red).contains("[注册红包]"));
		assertTrue(StandIns.texts(red), StandIns.texts(red).contains("[￥20.00]"));
	}

	@Test
	public void balanceFilterShowsOnlyExpenses() throws Exception {
		Activity balance = new Personal(standIns).open(R.id.tab_menu_amount_layout);
		StandIns.waitFor(() -> StandIns.texts(balance).contains("[注册红包]"));
		assertTrue(StandIns.texts(balance).contains("[咨询支付]"));
		// The first click opens the filter menu and the second picks expenses. The wait ends once
		// the registration income entry has left the list.
		balance.findViewById(R.id.ll_all_balance).performClick();
		balance.findViewById(R.id.ll_out_balance).performClick();
		StandIns.waitFor(() -> !StandIns.texts(balance).contains("[注册红包]"));
		assertTrue(StandIns.texts(balance), StandIns.texts(balance).contains("[支出]") && StandIns.texts(balance).contains("[咨询支付]"));
		// opening the menu again keeps naming the list shown, which pulling reloads
		balance.findViewById(R.id.ll_all_balance).performClick();
		assertEquals("支出", ((TextView) balance.findViewById(R.id.content_balance)).getText().toString());
	}

	@Test
	public void redeemedCouponIsListed() throws Exception {
		Activity coupons = new Personal(standIns).open(R.id.tab_menu_personal_coupon_layout);
		((EditText) coupons.findViewById(R.id.mine_et_coupon_code)).setText("JSK2016B");
		coupons.findViewById(R.id.mine_btn_convert).performClick();
		StandIns.waitFor(() -> StandIns.texts(coupons).contains("[10元代金券]"));
		// The success toast must be the latest toast once the redeemed coupon is listed.
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invalidCouponCodeShowsTheServersMessage() throws Exception {
		Activity coupons = new Personal(standIns).open(R.id.tab_menu_personal_coupon_layout);
		((EditText) coupons.findViewById(R.id.mine_et_coupon_code)).setText("NOSUCH");
		coupons.findViewById(R.id.mine_btn_convert).performClick();
		// The toast carries the server's rejection text, so the test polls for it. The list must
		// show no coupon-category entry afterwards.
		StandIns.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(StandIns.texts(coupons).contains("[咨询类]"));
	}

	@Test
	public void pointsListTheirChanges() throws Exception {
		Activity points = new Personal(standIns).open(R.id.tab_menu_personal_credits_layout);
		// The points list must show the first-test entry along with a change of 30.
		StandIns.waitFor(() -> StandIns.texts(points).contains("[完成首次检测]"));
		assertTrue(StandIns.texts(points).contains("[30]"));
	}
}
