/*
 * Passes the context and default Handler straight to MonitorBaseAdapter, adding no behaviour of
 * its own.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.os.Handler;

import com.gc.app.hc.device.adapter.MonitorBaseAdapter;

public class MonitorAdapter extends MonitorBaseAdapter {

	public MonitorAdapter(Context context, Handler defaultHandler) {
		super(context, defaultHandler);
	}
}
