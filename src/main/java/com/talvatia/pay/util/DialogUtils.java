/*
 * Builds and immediately shows AlertDialogs with fixed button labels, in one-button and two-button
 * forms.
 */
package com.talvatia.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * @Description:提示对话框
 */
public final class DialogUtils {

	/** 确定执行listener，取消只关闭 **/
	public static void showDialog(Context context, String msg, String title,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * A null listener still closes the dialog on click; cancelable false stops Back and outside
	 * taps from dismissing it.
	 */
	public static void showDialogOneBtn(Context context, String msg, String title,
			boolean cancelable, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton("确定", listener).show();
	}

	public static void showDialog(Context context, String msg) {
		showDialogOneBtn(context, msg, "提示", true, null);
	}
}
