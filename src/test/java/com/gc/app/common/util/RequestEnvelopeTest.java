package com.gc.app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.gc.app.jsk.entity.CouponInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.google.gson.reflect.TypeToken;

/**
 * The request envelope every job sends, and the reading of the reply's data, item or items.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestEnvelopeTest {

	@Test
	public void envelopeKeepsSecondsAndDropsNulls() {
		RequestMessage msg = new RequestMessage("login", 1700000000123L / 1000);
		msg.setSubMsgType("loginBySms");
		assertEquals("1700000000", msg.get("createTime"));
		msg.setSubMsgType(null);
		assertFalse(msg.containsKey("subMsgType"));
		msg.put("mobile", null);
		assertFalse(msg.containsKey("mobile"));
	}

	@Test
	public void replyIsReadFromDataThenItemThenItems() {
		CouponInfo fromItem = StringUtil.getJSONObjFromString(
				"{\"data\":\"\",\"item\":{\"couponNo\":\"C1\"}}", null, CouponInfo.class);
		assertEquals("C1", fromItem.getCouponNo());
		List<CouponInfo> fromItems = StringUtil.getJSONObjFromString(
				"{\"items\":[{\"couponNo\":\"C2\"},{\"couponNo\":\"C3\"}]}",
				new TypeToken<List<CouponInfo>>() {}.getType());
		assertEquals(2, fromItems.size());
		assertEquals("C3", fromItems.get(1).getCouponNo());
		assertNull(StringUtil.getJSONObjFromString("{\"ret\":0}", "data", CouponInfo.class));
		assertNull(StringUtil.getJSONObjFromString("not json", null, CouponInfo.class));
	}
}
