package com.gc.app.jsk.xmpp.manager;

import android.content.Intent;
import android.util.Log;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.NetWorkUtil;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class XMPPMessageManager {
	private static XMPPMessageManager mInstance = null;
	private Thread msgSenderThread;

	private XMPPConnectionManager mConnectionManager = XMPPConnectionManager
			.getInstance();
	private LinkedList<Message> mMsgs = new LinkedList<Message>();
	private AtomicInteger mFailedCounter = new AtomicInteger();
	private boolean _shutdown = false;

	public static XMPPMessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new XMPPMessageManager();
		}

		return mInstance;
	}

	/**
	 * Returns true if the message sender thread is running, taking messages from the queue and
	 * sending them to the server.
	 */
	public boolean isRunning() {
		return !_shutdown && msgSenderThread != null && msgSenderThread.isAlive();
	}

	/**
	 * Starts the MessageSender thread that is in charge of sending the packets in the queue to the
	 * server.
	 */
	public synchronized void startup() {
		_shutdown = false;
		// A live sender is reused, so repeated calls never start a second thread.
		if (msgSenderThread == null || !msgSenderThread.isAlive()) {
			msgSenderThread = new Thread(new XMPPMessageSender());

			msgSenderThread.setName("XMPP Message Sender Thread");
			msgSenderThread.setDaemon(true);
			msgSenderThread.start();
		}
	}

	public void shutdown() {
		if (!_shutdown) {
			_shutdown = true;
			if (msgSenderThread != null) {
				msgSenderThread.interrupt();
				msgSenderThread = null;
			}
		}
	}

	public void sendMessage(Message message) {
		synchronized (mMsgs) {
			mMsgs.addLast(message);
		}

		// After shutdown, messages are still queued but no sender is started until startup is
		// called again.
		if (!_shutdown) {
			startup();
		}
	}

	public int getQueuedMessageCount() {
		synchronized (mMsgs) {
			return mMsgs.size();
		}
	}

	/**
	 * This class handles the task of sending packets to the server. It removes the first available
	 * packet in the queue and sends it over the connection, logging in first if needed. If the
	 * queue is empty then it polls until a new packet is available.
	 */
	class XMPPMessageSender implements Runnable {

		public void run() {
			while (!_shutdown) {
				// An empty queue is polled every 20 ms instead of being waited on, so a new
				// message is picked up within that delay.
				if (mMsgs.isEmpty()) {
					try {
						Thread.sleep(20L);
					} catch (Exception e) {
						// nothing need to do here.
						// just make sure it will not loop with no response.
					}
				} else {
					if (!mConnectionManager.isAuthenticated()) {
						try {
							mConnectionManager.login();
							mFailedCounter.set(0);
						} catch (Exception ex) {
							// The counter is reset only by a successful login, so failures add up
							// across loop passes; at 20 the thread stops sending.
							int cnt = mFailedCounter.incrementAndGet();
							if (cnt < 20) {

								try {
									// sleep for some to retry.
									Thread.sleep(getSleepTime(cnt));
								} catch (InterruptedException ie) {
								}

								Log.d("jsk.XMPPMessageSender",
										"Failed to connect XMPP server when " + cnt
												+ " retries. Retry later!", ex);
							} else {
								// With no network, every queued message is announced as failed and
								// dropped; with a network, the queue is kept for a later startup.
								if (!NetWorkUtil.isNetworkAvailable(JSKApplication.getContext())) {
									// broadcast the fact that failed to send message to server.
									for (Message msg : mMsgs) {
										Intent intent = new Intent(
												"jsk_message_failed");
										intent.putExtra("receiptId", msg.getPacketID());

										JSKApplication.getContext().sendBroadcast(intent);
									}

									mMsgs.clear();
								} else {
									Log.w("jsk.XMPPMessageSender",
											"Can't connect XMPP server after " + cnt
													+ " retries. Give up!");
								}

								break;
							}
						}
					} else {
						// Holding the queue lock during the send keeps sendMessage callers waiting
						// until the send returns.
						synchronized (mMsgs) {
							if (!mMsgs.isEmpty()) {
								Message msg = mMsgs.getFirst();
								// Messages with a null or blank recipient are never sent and get
								// no failure broadcast.
								if (msg.getTo() != null && msg.getTo().trim().length() > 0) {
									// add delivery report request header to message
									DeliveryReceiptManager.addDeliveryReceiptRequest(msg);

									try {
										Log.d("JSK_IM", "发送的Message：[" + msg.toXML() + "]");
										mConnectionManager.sendMessage(msg);
									} catch (XMPPException e) {
										Log.e("JSK_IM", e.getMessage());

										Intent intent = new Intent("jsk_message_failed");
										intent.putExtra("receiptId", msg.getPacketID());

										JSKApplication.getContext().sendBroadcast(intent);
									}
								}

								// The head is removed even when the send failed or the recipient
								// was blank, so one bad message cannot block the queue.
								mMsgs.removeFirst();
							}
						}
					}
				}
			}

			// Clearing the field lets the next sendMessage see a dead sender and start a new
			// thread.
			msgSenderThread = null;
		}

		/**
		 * Backoff for the retry count: 1 s for counts 1-9, then (cnt - 5) s, so count 10 waits 5 s
		 * and count 19 waits 14 s.
		 */
		private long getSleepTime(long repeat) {
			if (repeat >= 10) {
				return (repeat - 5) * 1000;
			}

			return 1000;
		}
	}
}
