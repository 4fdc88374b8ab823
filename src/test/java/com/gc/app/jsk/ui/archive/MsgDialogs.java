package com.gc.app.jsk.ui.archive;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

/** Taps a button of the dialog the app shows last (MsgDialog and the like). */
class MsgDialogs {
	static void click(String text) {
		// Only the most recent dialog is searched.
		Dialog d = ShadowDialog.getLatestDialog();
		MyArchiveTest.find(d.getWindow().getDecorView(), text).performClick();
	}
}
