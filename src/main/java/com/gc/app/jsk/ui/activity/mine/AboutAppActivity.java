/*
 * Shows the app's about screen. initComponent binds the title, logo and version views, and
 * initData fills them with a fixed title, the launcher icon and the installed version name.
 * onClick routes the back button, the feedback entry and the update check.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.UpdateVersion;

public class AboutAppActivity extends BaseActivity {
	private TextView text_title;
	private ImageView img_app_log;
	private TextView text_version_name;// 版本号

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finishActivity();
			// The slide transition is set right after finishing, so the closing screen leaves with
			// the left-in, right-out animation.
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			break;
		case R.id.my_sysAdvice:
			startActivity(new Intent(AboutAppActivity.this, AdviceActivity.class));
			break;
		case R.id.checkNewVerion:
			UpdateVersion.checkUpdate(AboutAppActivity.this, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_about_app);
		text_title = (TextView)findViewById(R.id.text_title);
		img_app_log=(ImageView) findViewById(R.id.app_log);
		text_version_name=(TextView) findViewById(R.id.version_name);
	}

	@Override
	protected void initData() {
		text_title.setText("关于");
		String versionName = getPackageInfo().versionName;
		text_version_name.setText(versionName);
		img_app_log.setImageResource(R.drawable.ic_launcher);

	}

	@Override
	protected void registerListener() {

	}

}
