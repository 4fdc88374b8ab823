// The app-bundled PullZoomView under the package the app imports: the served
// com.github.frank-zhu:pullzoomview (Maven Central) does the work (header, zoom view, content view, zoom on pull).
package com.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;

public class PullToZoomScrollViewEx extends com.ecloud.pulltozoomview.PullToZoomScrollViewEx {

	public PullToZoomScrollViewEx(Context context) {
		super(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
