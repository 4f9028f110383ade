package com.talmeria.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * Two-state slide switch, off at start: the settings screen's switch without a stored setting.
 * Each change is reported to the listener.
 */
public class SlidButton extends com.talmeria.main.zmit2.setting.SlidButton {

	public SlidButton(Context context) {
		super(context);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean readState(SharedPreferences sp) {
		return false;
	}
}
