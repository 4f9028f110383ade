/*
 * A lazily created single shared instance shows toasts, a loading dialog and a tips dialog. It
 * keeps a reference to the last one of each kind it created. Each show call replaces that
 * reference, so a dismiss method only reaches the most recent dialog. An earlier dialog that is
 * still on screen stays open.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class TipsFactory {

	private static TipsFactory tipsFactory = null;
	private TipsToast tipsToast = null;
	private LoadingDialog loadingDialog = null;
	private TipsDialog tipsDialog = null;
	

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static TipsFactory getInstance() {
		if (tipsFactory == null) {
			tipsFactory = new TipsFactory();
		}
		return tipsFactory;
	}

	public void showTips(Context context, int iconResId, String msg) {
		tipsToast = new TipsToast(context);
		if (tipsToast != null) {
			// On API levels below 14, the fresh toast is cancelled before it is shown.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(msg);
	}

	public void showLoadingDialog(Context context) {
		loadingDialog = new LoadingDialog(context);
		// Taps outside do not close the loading dialog, so the caller is expected to close it with
		// dismissLoadingDialog.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	public void showTipsDialog(Context context, String tip, String msg, TipsDialog.OnOkClickListener onOkClickListener) {
		tipsDialog = new TipsDialog(context, tip, msg,onOkClickListener);
		tipsDialog.setCanceledOnTouchOutside(false);
		tipsDialog.show();
	}

	public void dismissLoadingDialog() {
		Log.e("msg", "loadingDialogisShowing--->"+(loadingDialog != null && loadingDialog.isShowing()));
		// If no dialog was ever shown or it is already closed, this call only logs.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			Log.e("msg", "<----- dismissLoadingDialog ---->");
			loadingDialog.dismiss();
		}
	}
	
	public void dismissTipsDialog() {
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
	}
}
