// Stand-in for XEP-0184 receipts, absent from Smack 3.2.1 (written from the app's callers, not copied from a later Smack): per connection, answers receipt requests (when enabled) and reports receipts that arrive.
package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceiptManager implements PacketListener {

	private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

	private final Connection connection;
	private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();
	private volatile boolean autoReceipts;

	/**
	 * Unlike Smack's own DeliveryReceiptManager, which adds urn:xmpp:receipts to the connection's
	 * service-discovery features, this stub only registers itself as a message listener.
	 */
	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(this, new PacketTypeFilter(Message.class));
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager m = instances.get(connection);
		if (m == null) {
			m = new DeliveryReceiptManager(connection);
			instances.put(connection, m);
		}
		return m;
	}

	/** 收到带回执请求的消息时自动回复回执 */
	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.add(listener);
	}

	/** 给待发消息加上回执请求 */
	public static void addDeliveryReceiptRequest(Message message) {
		message.addExtension(new DeliveryReceiptRequest());
	}

	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		PacketExtension receipt = packet.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
		if (receipt instanceof DeliveryReceipt)
			for (ReceiptReceivedListener l : listeners)
				l.onReceiptReceived(packet.getFrom(), packet.getTo(), ((DeliveryReceipt) receipt).getId());
		if (autoReceipts && message.getType() != Message.Type.error && packet.getFrom() != null
				&& packet.getExtension(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE) != null) {
			Message ack = new Message(packet.getFrom(), message.getType());
			ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
			connection.sendPacket(ack);
		}
	}
}
