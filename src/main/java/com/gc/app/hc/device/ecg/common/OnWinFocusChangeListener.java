/*
 * Single callback reporting whether a window gained or lost focus.
 */
package com.gc.app.hc.device.ecg.common;

public interface OnWinFocusChangeListener {
	public void onWinFocusChanged(boolean hasFocus);
}
