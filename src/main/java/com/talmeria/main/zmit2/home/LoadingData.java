/*
 * A loading dialog that shows the zmit_loading layout when created. The two-argument constructor
 * makes it cancelable and sets whether a touch outside closes it; the themed constructor sets only
 * the touch-outside rule.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.talmeria.mainChina.R;

public class LoadingData extends AlertDialog {

	public LoadingData(Context context) {
		super(context);
	}

	public LoadingData(Context context, boolean cancel) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(cancel);
	}

	public LoadingData(Context context, boolean cancel, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zmit_loading);
	}

}
