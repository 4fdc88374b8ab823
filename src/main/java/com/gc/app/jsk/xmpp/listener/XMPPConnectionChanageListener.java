/*
 * Callback contract for being handed a newly created Smack XMPPConnection.
 */
package com.gc.app.jsk.xmpp.listener;

import org.jivesoftware.smack.XMPPConnection;

public interface XMPPConnectionChanageListener {
	void newConnection(XMPPConnection xmppConnection);
}
