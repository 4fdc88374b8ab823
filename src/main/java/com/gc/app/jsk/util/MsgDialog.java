/*
 * Builds a custom two-button message dialog and shows it as soon as it is constructed. The
 * constructor only stores text and listeners; init inflates the layout, wires the buttons and
 * displays the window. The left button (btn_dialog_cancel_left) shows the negative text and calls
 * NavigateOnClickListener. The right button (btn_dialog_sure_right) shows the positive text and
 * calls PositveOnClickListener. Neither button dismisses the dialog itself; a listener must do
 * that through the Dialog it receives.
 */
package com.gc.app.jsk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.app.jsk.R;

/**
 * 功能：带确认和取消按钮的消息对话框
 */
public class MsgDialog {
    private Context mContext;
    private AlertDialog msgDialog;
    private String content;
    private String textPositive;
    private String textNegetive;
    private PositveOnClickListener positiveOnClickLisrener;
    private NavigateOnClickListener navigateOnClickLisrener;

    public MsgDialog(Context mContext, String content, String textNegetive, String textPositive, PositveOnClickListener positive, NavigateOnClickListener navigate) {
        this.mContext = mContext;
        this.content = content;
        this.textPositive = textPositive;
        this.textNegetive = textNegetive;
        this.positiveOnClickLisrener = positive;
        this.navigateOnClickLisrener = navigate;
        init();
    }

    private void init() {
        View msgDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_msg, null);
        TextView tvContent = (TextView) msgDialogView.findViewById(R.id.tv_dialog_warn_message);
        // The field names are reversed relative to the view ids: btnSure is the left "cancel" view
        // and btnCancel is the right "sure" view.
        Button btnSure = (Button) msgDialogView.findViewById(R.id.btn_dialog_cancel_left);
        Button btnCancel = (Button) msgDialogView.findViewById(R.id.btn_dialog_sure_right);
        tvContent.setText(content);
        btnCancel.setText(textPositive);
        btnSure.setText(textNegetive);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != positiveOnClickLisrener) {
                    positiveOnClickLisrener.onClick(msgDialog, v);
                }
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != navigateOnClickLisrener) {
                    navigateOnClickLisrener.onClick(msgDialog, v);
                }
            }
        });

        // The dialog is created before any click can fire, so the listeners never receive a null
        // dialog.
        msgDialog = new AlertDialog.Builder(mContext).create();
        msgDialog.show();
        // Set after show() so the AlertDialog's own layout, installed on first show, does not
        // replace the custom view.
        msgDialog.getWindow().setContentView(msgDialogView);
    }


    public interface PositveOnClickListener {
        public void onClick(Dialog dialog, View v);
    }

    public interface NavigateOnClickListener {
        public void onClick(Dialog dialog, View v);
    }

}
