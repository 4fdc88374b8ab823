/*
 * Opens the app's screens from the detection tab by building explicit intents on the stored
 * context. Help and shop both open the common web view screen, told apart by the "type" extra, and
 * the day report gets the DetectionInfo as an extra.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.content.Context;
import android.content.Intent;

import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.ui.activity.detect.DayReportActivity;
import com.gc.app.jsk.ui.activity.main.DeviceMainActivity;
import com.gc.app.jsk.ui.activity.main.TipsViewActivity;
import com.gc.app.jsk.ui.activity.mine.MyTargetActivity;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.util.AllURL;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.UpdateVersion;

public class DetectTabFragmentUtil {
	private Context context;

	public DetectTabFragmentUtil(Context context) {
		this.context = context;
	}

	public void showTipsView() {
		UpdateVersion version = new UpdateVersion(context);
		int _versionCode = version.getVersionCode();
		// && binds tighter than ||, so the tips show when isFirst is set, or when the tip flag is
		// set and the version code is 44; isFirst true with code 45 still launches.
		if (LocalSetting.getInstance().getIsNeedTipView()
				&& _versionCode == 44
				|| LocalSetting.getInstance().getIsFirst()) {
			Intent i = new Intent(context, TipsViewActivity.class);
			i.putExtra("type", 1);
			context.startActivity(i);
			// Only the tip flag is cleared, so a set isFirst flag keeps this condition true on
			// later calls.
			LocalSetting.getInstance().setIsNeedTipView(false);
		}
	}

	public void checkDevice() {
		Intent intent = new Intent();
		intent.setClass(context, DeviceMainActivity.class);
		context.startActivity(intent);
	}

	public void checkHelpTip() {
		Intent intent = new Intent();
		intent.setClass(context, CommonWebViewActivity.class);
		intent.putExtra("type", AllURL.TYPE_HELP_URL);
		context.startActivity(intent);
	}
	
	public void setMyTarget()
	{
		Intent intent = new Intent();
		intent.setClass(context, MyTargetActivity.class);
		context.startActivity(intent);
	}
	
	public void checkDayReport(DetectionInfo detectionInfo) {
		Intent intent = new Intent();
		intent.setClass(context, DayReportActivity.class);
		intent.putExtra("DetectionInfo", detectionInfo);
		context.startActivity(intent);
	}
	public void goShoping()
	{
		 Intent intent=new Intent();
		 intent.setClass(context, CommonWebViewActivity.class).putExtra("type", AllURL.TYPE_SHOP_URL);
		 context.startActivity(intent);
	}
}
