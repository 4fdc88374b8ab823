// Stand-in for the payment SDK (Alipay) the pay screen pays through: answers "unpaid" unless a test's own call lets it pay (setWillPay); a payment it makes is notified to the order's notify URL as the pay provider does.
package com.gc.app.stub.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayStandIn {

	private static boolean willPay;

	/** For tests: whether the next payments go through; false (the default) leaves every order unpaid. */
	public static synchronized void setWillPay(boolean pay) {
		willPay = pay;
	}

	private static synchronized boolean willPay() {
		return willPay;
	}

	/**
	 * 付款 (阻塞, 在工作线程调用); 付成功时向 notifyUrl 发支付通知 (out_trade_no, total_fee, trade_status), 通知被服务器接受才算已付
	 * 
	 * @return true 已付, false 未付
	 */
	public static boolean pay(String notifyUrl, String orderNo, String totalFee) {
		if (!willPay())
			return false;
		try {
			// This notice carries no sign or sign_type, unlike Alipay's asynchronous notices,
			// which are signed.
			String body = "out_trade_no=" + URLEncoder.encode(orderNo, "UTF-8") + "&total_fee=" + URLEncoder.encode(totalFee, "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int n; (n = in.read(buf)) > 0;)
				reply.write(buf, 0, n);
			in.close();
			return "success".equals(reply.toString("UTF-8").trim());
		} catch (Exception e) {
			return false;
		}
	}
}
