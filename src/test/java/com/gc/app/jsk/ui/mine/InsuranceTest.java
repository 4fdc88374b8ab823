/*
 * Walks the insurance screens reached from the Personal tab: the products page, a product's web
 * page and its premium calculator with the computed result, then the policies page, a policy's
 * detail and its payment reminder, which is switched off and saved. Personal.next() builds each
 * started screen in order. The last step asks the server directly to confirm the saved reminder
 * state.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.RequestMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** From the Personal tab's insurance link: products and policies, premium calculator, payment reminder. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * The pager child at index, taken as that page.
	 */
	private static View tab(Activity insurance, int index) {
		return ((ViewPager) insurance.findViewById(R.id.mine_vp_content)).getChildAt(index);
	}

	/**
	 * The ListView inside that page's PullToRefreshListView.
	 */
	private static ListView list(Activity insurance, int index) {
		return ((PullToRefreshListView) tab(insurance, index).findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/**
	 * Clicks a row of the list in the most recent popup; the age and year-limit pickers both use
	 * such a popup.
	 */
	private static void choose(int row) {
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select_year);
		popup.performItemClick(null, row, row);
	}

	@Test
	public void productPremiumIsCalculated() throws Exception {
		Activity insurance = new Personal(standIns).open(R.id.tab_menu_insurance);
		StandIns.waitFor(() -> StandIns.texts(insurance).contains("[安康重疾保障]"));
		ViewPager pager = insurance.findViewById(R.id.mine_vp_content);
		// Switches away and back before checking the products page's empty view is hidden.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals(View.GONE, tab(insurance, 0).findViewById(R.id.emptyview).getVisibility());
		Personal.tapRow(list(insurance, 0), 0);
		Activity product = Personal.next();
		// The product screen loads the dispatcher page with the product's URL.
		assertTrue(shadowOf(Personal.webView(product.getWindow().getDecorView())).getLastLoadedUrl()
				.endsWith("/mobile/insurance/dispatcher.jsp?insProdUrl=/ins/zj01.html"));
		product.findViewById(R.id.mine_btn_calcu_ins).performClick();
		Activity calc = Personal.next();
		// The calculator fetches its options, so the test polls for one coverage amount.
		StandIns.waitFor(() -> StandIns.texts(calc).contains("[10万]"));
		calc.findViewById(R.id.insur_rb_sex_male).performClick();
		calc.findViewById(R.id.insur_tv_age).performClick();
		// Row 12 of the age list, then row 0 of the year-limit list; with the male choice these
		// give the premium checked below.
		choose(12);
		calc.findViewById(R.id.insur_tv_year_limit).performClick();
		choose(0);
		calc.findViewById(R.id.btn_calcu_start).performClick();
		Activity result = Personal.next();
		// The assertion message is the screen's text, so a failure shows what was displayed.
		assertTrue(StandIns.texts(result), StandIns.texts(result).contains("[5440.00元]") && StandIns.texts(result).contains("重大疾病保险金"));
	}

	@Test
	public void policyPaymentReminderIsTurnedOff() throws Exception {
		Activity insurance = new Personal(standIns).open(R.id.tab_menu_insurance);
		((ViewPager) insurance.findViewById(R.id.mine_vp_content)).setCurrentItem(1);
		StandIns.waitFor(() -> StandIns.texts(insurance).contains("[3650.50]"));
		Personal.tapRow(list(insurance, 1), 0);
		Activity detail = Personal.next();
		assertTrue(StandIns.texts(detail).contains("[P2016000001]"));
		detail.findViewById(R.id.insura_btn_remind).performClick();
		Activity remind = Personal.next();
		// The reminder opens switched on, with its date shown.
		assertTrue(StandIns.texts(remind), StandIns.texts(remind).contains("[开]") && StandIns.texts(remind).contains("[3月1日]"));
		remind.findViewById(R.id.insur_ll_remind_status).performClick();
		// Tapping the status row flips it locally before any save.
		assertTrue(StandIns.texts(remind).contains("[关]"));
		remind.findViewById(R.id.btn_right).performClick();
		// The toast text ends with a space.
		StandIns.waitFor(() -> "设置成功 ".equals(ShadowToast.getTextOfLatestToast()));
		RequestMessage mine = new RequestMessage("insPolicyMy");
		// The server's first policy now holds the saved RemindStatus.
		assertEquals("FW20", Server.call(mine).getJSONArray("data").getJSONObject(0).getString("RemindStatus"));
	}
}
