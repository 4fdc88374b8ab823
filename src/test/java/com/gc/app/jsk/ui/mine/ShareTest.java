/*
 * Opens a web page from a cell of the Personal tab's service grid, then calls the page's
 * JavaScript bridge the way the page would, handing over a title, a text and a target URL. Once
 * the title bar's right button shows, the test opens the share board twice, picking WeChat and
 * then Moments. Each time it checks the platform and target URL of the newest recorded share, and
 * at the end it checks that exactly two shares were added.
 */
package com.gc.app.jsk.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A web page the Personal tab opens shares itself to WeChat and Moments through the Umeng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Returns the newest recorded share; with none recorded, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private static SocializeEntity lastShare() {
		List<SocializeEntity> shares = UMSocialService.getShares();
		return shares.get(shares.size() - 1);
	}

	@Test
	public void webPageIsSharedToWeChatAndMoments() throws Exception {
		Activity page = new Personal(standIns).cell(R.id.tab_menu_serviceGridView, "健康保养");
		Personal.js(Personal.webView(page.getWindow().getDecorView()), "AndroidFunction", "setShareMessage",
				"冬季保养", "冬季注意保暖", "http://127.0.0.1/h5/plan.jsp", "", "", "T");
		StandIns.waitFor(() -> page.findViewById(R.id.title_bar_iv_right).getVisibility() == View.VISIBLE);
		// The recorded list may already hold shares, so the final count is checked relative to
		// this point.
		int before = UMSocialService.getShares().size();
		page.findViewById(R.id.title_bar_iv_right).performClick();
		View board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		board.findViewById(R.id.rl_weixin).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN, lastShare().getPlatform());
		assertEquals("http://127.0.0.1/h5/plan.jsp", lastShare().getContent().getTargetUrl());
		// The board view captured after the first click is reused here.
		page.findViewById(R.id.title_bar_iv_right).performClick();
		board.findViewById(R.id.rl_weixin_circle).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, lastShare().getPlatform());
		assertTrue(lastShare().getContent().getTargetUrl().endsWith("/h5/plan.jsp"));
		assertEquals(before + 2, UMSocialService.getShares().size());
	}
}
