/*
 * Walks the activities flow reached from the Personal tab: the second pager page lists activities,
 * a row opens the detail, the detail opens its map and a sign-up form, and the first page then
 * lists the user's sign-ups, where one is cancelled. Every click that starts a screen is followed
 * by Personal.next(), which builds the started screen so the test can keep using it.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the Personal tab's activities link: list, detail with its map, sign-up, cancel. */
@RunWith(RobolectricTestRunner.class)
public class ActTest {
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * The ListView inside the PullToRefreshListView of the pager child at index; the child index
	 * is taken as the page index.
	 */
	private static ListView list(Activity acts, int index) {
		return ((PullToRefreshListView) ((ViewPager) acts.findViewById(R.id.pager)).getChildAt(index)
				.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	@Test
	public void activityIsSignedUpShownOnTheMapAndCancelled() throws Exception {
		// Opening the activities link starts the list screen, which Personal builds.
		Activity acts = new Personal(standIns).open(R.id.tab_menu_act);
		((ViewPager) acts.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 fills from the server, so the test polls for the activity's title.
		StandIns.waitFor(() -> StandIns.texts(acts).contains("[健步走公益活动]"));
		Personal.tapRow(list(acts, 1), 0);
		Activity detail = Personal.next();
		assertTrue(StandIns.texts(detail).contains("[奥林匹克森林公园南门]"));
		// The map screen's content holds the MapView as its first child, and its first marker is
		// the activity's place, checked to within 1e-6.
		detail.findViewById(R.id.ln_map).performClick();
		ViewGroup map = Personal.next().findViewById(android.R.id.content);
		LatLng place = ((MapView) map.getChildAt(0)).getMap().getMarkers().get(0).getPosition();
		assertEquals(40.0128, place.latitude, 1e-6);

		detail.findViewById(R.id.act_yuyue).performClick();
		Activity signup = Personal.next();
		// The sign-up form is filled in with the user's mobile number.
		assertEquals("13800000000", ((EditText) signup.findViewById(R.id.mobile)).getText().toString());
		((EditText) signup.findViewById(R.id.head_count)).setText("2");
		signup.findViewById(R.id.submit).performClick();
		// A successful submit finishes the form.
		StandIns.waitFor(signup::isFinishing);
		((ViewPager) acts.findViewById(R.id.pager)).setCurrentItem(0);
		// Waits until the first page shows a data row besides its header and footer views.
		StandIns.waitFor(() -> list(acts, 0).getCount() > list(acts, 0).getHeaderViewsCount() + list(acts, 0).getFooterViewsCount());

		Personal.tapRow(list(acts, 0), 0);
		Activity mine = Personal.next();
		assertTrue(StandIns.texts(mine).contains("[取消预约]"));
		mine.findViewById(R.id.act_yuyue).performClick();
		// Cancelling asks for confirmation; the OK button sends it, and the detail then finishes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_ok).performClick();
		StandIns.waitFor(mine::isFinishing);
	}
}
