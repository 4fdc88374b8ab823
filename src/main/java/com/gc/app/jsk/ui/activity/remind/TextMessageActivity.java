/*
 * Displays the title and content of one MessageInfo, passed as the "messageInfo" extra by the
 * message list fragments; the back button finishes the screen.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.MessageInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;

public class TextMessageActivity extends BaseActivity {

    private TextView mTvTittle;
    private TextView mTvContent;

    private MessageInfo messageInfo;

    @Override
    protected void initComponent() {
        setContentView(R.layout.remind_mesg_text);

        mTvTittle = (TextView) findViewById(R.id.remind_tv_title);
        mTvContent = (TextView) findViewById(R.id.remind_tv_content);
    }

    @Override
    protected void registerListener() {
    }

    @Override
    protected void initData() {
        // The intent must carry extras. A null "messageInfo" value leaves both text views as laid
        // out.
        messageInfo = (MessageInfo) getIntent().getExtras().getSerializable(
                "messageInfo");

        if (messageInfo != null) {
            mTvTittle.setText(messageInfo.getMsgTitle());
            mTvContent.setText(messageInfo.getMsgContent());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                // The back button closes only this screen, returning to the list that opened it.
                finish();
                break;
        }
    }
}
