package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation asked after a long press on a list entry (cancel a favourite, delete an article):
 * "确定" runs the given action, "取消" only closes the dialog.
 */
public class LongClickCancel {
	private final AlertDialog dialog;

	public LongClickCancel(Context context, String message, DialogInterface.OnClickListener onConfirm) {
		dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		dialog.show();
	}
}
