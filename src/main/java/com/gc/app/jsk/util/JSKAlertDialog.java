/*
 * Shows two kinds of pop-up dialog, an update prompt and a new-chat-message alert, and keeps each
 * open one in a static map under its own key. Showing a kind dismisses the previous dialog of that
 * kind before storing the new one. The button handlers look the dialog up by key, dismiss it and
 * remove the entry. The message dialog is only built for a live Activity, checked by
 * efficacyContext, and its confirm button opens the consult login screen with the message unless
 * the consulting screen is already in front.
 */
package com.gc.app.jsk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultLoginActivity;
import com.gc.app.jsk.ui.activity.consult.util.ConsultHelpUtil;

import java.util.HashMap;
import java.util.Map;

public class JSKAlertDialog {
	private static final String UPDATE_DIALOG = "update_dialog";
	private static final String RECV_NEW_MESSAGE_DIALOG = "new_message_dialog";

	/**
	 * Holds at most one dialog per key, because each show method overwrites its key; entries are
	 * removed when the user closes a dialog through its buttons.
	 */
	private static Map<String, AlertDialog> mDialogs = new HashMap<String, AlertDialog>();

	public static void showUpdateAlertDialog(Context context) {
		// Dismissing the earlier dialog first keeps two update prompts from stacking up.
		Dialog mDialog = mDialogs.get(UPDATE_DIALOG);
		if (mDialog != null) {
			mDialog.dismiss();
		}

		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		// show() installs the dialog's own content, so the layout is set after it
		mDialog.getWindow().setContentView(R.layout.dialog_update);
		// The dialog is stored before the buttons are wired, so their handlers can find it by key.
		mDialogs.put(UPDATE_DIALOG, (AlertDialog) mDialog);
		Button leftBtn = (Button) mDialog.getWindow().findViewById(R.id.btn_dialog_update_left);
		Button rightBtn = (Button) mDialog.getWindow().findViewById(R.id.btn_dialog_update_right);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogs.get(UPDATE_DIALOG).dismiss();
				mDialogs.remove(UPDATE_DIALOG);
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogs.get(UPDATE_DIALOG).dismiss();
				mDialogs.remove(UPDATE_DIALOG);
			}
		});
	}

	@SuppressLint("NewApi")
	public static void showRecvMessageDialog(final Context context, final ChatMessage message) {
		// For a null or non-Activity context, or an Activity that is finishing or destroyed,
		// nothing is shown.
		if (efficacyContext(context)) {// 判断Context是否在Window附着的状态下
			Dialog mDialog = mDialogs.get(RECV_NEW_MESSAGE_DIALOG);
			// An old dialog whose Activity is no longer live is not dismissed; its map entry is
			// simply replaced below.
			if (mDialog != null && efficacyContext(mDialog.getContext())) {
				mDialog.dismiss();
			}
			
			Log.d("IMChatService", "显示对话框");
			mDialog = new AlertDialog.Builder(context).create();
			// 设置点击对话框以外区域是，对话框不消失
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			
			mDialogs.put(RECV_NEW_MESSAGE_DIALOG, (AlertDialog) mDialog);
			Window window = mDialog.getWindow();
			window.setContentView(R.layout.dialog_recv_msg);
			Button rightBtn = (Button) window.findViewById(R.id.dialog_btn_recv_right);
			ImageView img_cancel = (ImageView) window.findViewById(R.id.img_cancel);
			img_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogs.get(RECV_NEW_MESSAGE_DIALOG).dismiss();
					mDialogs.remove(RECV_NEW_MESSAGE_DIALOG);
				}
			});
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogs.get(RECV_NEW_MESSAGE_DIALOG).dismiss();
					mDialogs.remove(RECV_NEW_MESSAGE_DIALOG);
					// 判断当前界面是否在聊天界面
					if (!ConsultHelpUtil.isConsultingForeground(context)) {
						Intent intent = new Intent(context, ConsultLoginActivity.class);
						// 添加标识
						intent.putExtra("message", message);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
			// 设置点击对话框以外区域是，对话框不消失
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	@SuppressLint("NewApi")
	public static void dismissRecvMessageDialog() {
		// Unlike the button handlers, this leaves the map entry in place.
		Dialog mDialog = mDialogs.get(RECV_NEW_MESSAGE_DIALOG);
		if (mDialog != null) {
			Context ctx = mDialog.getContext();
			if (efficacyContext(ctx)) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 判断Activity是否在Window附着的状态下
	 */
	@SuppressLint("NewApi")
	public static boolean efficacyContext(Context context) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			// isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older devices rely on
			// isFinishing alone; for example, on API 16 an Activity that is not finishing counts
			// as live.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
					&& !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

}
