/*
 * Declares one callback that takes a flag for whether a window has focus.
 */
package com.evdabex.ecgmonitor.common;

public interface OnWinFocusChangeListener {
    void onWinFocusChanged(boolean hasFocus);
}
