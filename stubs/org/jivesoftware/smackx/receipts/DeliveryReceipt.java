// Stand-in for XEP-0184 receipts, absent from Smack 3.2.1 (written from the app's callers, not copied from a later Smack): the <received/> extension, its id is the acknowledged message's packet id.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceipt implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:receipts";
	public static final String ELEMENT = "received";

	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" id=\"" + StringUtils.escapeForXML(id) + "\"/>";
	}

	/** 解析 <received xmlns="urn:xmpp:receipts" id="..."/> */
	public static class Provider implements PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			DeliveryReceipt receipt = new DeliveryReceipt(parser.getAttributeValue("", "id"));
			while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())))
				parser.next();
			return receipt;
		}
	}
}
