/*
 * Static helpers that build or show Android dialogs, and dismiss them again.
 */
package com.gc.app.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * 关闭对话框 (可为 null)
	 */
	public static void dismissDialog(Dialog dialog) {
		// Only a dialog that is showing is dismissed, and any exception from dismiss is ignored,
		// so callers can pass a null or no longer shown dialog.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 带进度条的对话框 (下载用, 由调用者显示和更新进度)
	 */
	public static ProgressDialog getCustomerProgressBarDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		// A max of 100 makes progress values percentages; the dialog is not shown here, and the
		// user cannot cancel it.
		dialog.setMax(100);
		return dialog;
	}

	/**
	 * 显示确认/取消对话框
	 */
	public static Dialog showCustomAlertDialogWithMessage(Context context, String title, String msg,
			String ok, String cancel, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener)
				.create();
		// Shown before it is returned, so the caller gets a visible dialog that it can later pass
		// to dismissDialog.
		dialog.show();
		return dialog;
	}

	/**
	 * 显示"请稍候"进度对话框
	 */
	public static Dialog showCustomerProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		dialog.show();
		return dialog;
	}
}
