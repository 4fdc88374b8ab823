/*
 * A TextView that turns on inter-word justification where the platform supports it.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView（Android 8.0 起）
 */
public class CBAlignTextView extends TextView {

	public CBAlignTextView(Context context) {
		this(context, null);
	}

	public CBAlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setJustificationMode exists only from API 26 (Android 8.0); on older devices the text
		// keeps the default alignment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
