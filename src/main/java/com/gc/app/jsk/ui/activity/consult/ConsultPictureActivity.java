/*
 * Shows a single picture across the whole window. The image path comes from the "picture_path"
 * extra and is loaded with a placeholder while it downloads; tapping the image closes the screen
 * with a centered closing animation.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.util.ImageLoaderUtil;

public class ConsultPictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_picture);
        // Forces the window to fill the screen, since a dialog-styled window would otherwise wrap
        // its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) findViewById(R.id.consulting_iv_picture);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("picture_path");

        // The image_loading drawable is shown until the picture at path has loaded.
        ImageLoaderUtil.displayImage(this, path, imageView, R.drawable.image_loading);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_close_center, 0);
    }
}
