// Stand-in for XEP-0184 receipts, absent from Smack 3.2.1 (written from the app's callers, not copied from a later Smack): told of each receipt that arrives.
package org.jivesoftware.smackx.receipts;

public interface ReceiptReceivedListener {

	/** receiptId: 被确认的消息的 packet id */
	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
