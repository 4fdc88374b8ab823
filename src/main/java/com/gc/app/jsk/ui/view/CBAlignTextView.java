package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView
 */
public class CBAlignTextView extends TextView {

	public CBAlignTextView(Context context) {
		this(context, null);
	}

	public CBAlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
	}
}
