// Stand-in for XEP-0184 receipts, absent from Smack 3.2.1 (written from the app's callers, not copied from a later Smack): the <request/> extension asking the receiver for a receipt.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptRequest implements PacketExtension {

	public static final String ELEMENT = "request";

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + DeliveryReceipt.NAMESPACE + "\"/>";
	}

	/** 解析 <request xmlns="urn:xmpp:receipts"/> */
	public static class Provider implements PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())))
				parser.next();
			return new DeliveryReceiptRequest();
		}
	}
}
