/*
 * Turns a successful Smack reconnect into an app-wide broadcast through the Context given at
 * construction, and ignores every other connection event.
 */
package com.gc.app.jsk.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectionListener implements org.jivesoftware.smack.ConnectionListener {
	private Context mContext;

	public ConnectionListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void connectionClosed() {

	}

	@Override
	public void connectionClosedOnError(Exception e) {

	}

	@Override
	public void reconnectingIn(int seconds) {

	}

	@Override
	public void reconnectionSuccessful() {
		Log.i("JSK", "Connection 重连成功");
		Intent intent = new Intent();
		// Receivers registered for this action string learn that the connection is back; the
		// Intent carries no extras.
		intent.setAction("action_reconnect_state");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void reconnectionFailed(Exception e) {

	}

}
