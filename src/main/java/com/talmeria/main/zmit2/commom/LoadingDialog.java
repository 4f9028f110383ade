package com.talmeria.main.zmit2.commom;

import android.content.Context;

import com.talmeria.main.zmit2.home.LoadingData;

/**
 * Loading spinner dialog of TipsFactory; it is the app's LoadingData dialog under the name the
 * common tips code uses.
 */
public class LoadingDialog extends LoadingData {

	public LoadingDialog(Context context) {
		super(context);
	}
}
