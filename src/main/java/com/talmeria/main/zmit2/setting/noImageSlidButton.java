/*
 * Settings switch that takes its starting state from the stored no-image preference and sets the
 * shared StaticString flag to match.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.talmeria.model.StaticString;

/**
 * 无图模式开关: preference "isNoImage" (default off), copied into StaticString.isNoImage.
 */
public class noImageSlidButton extends SlidButton {

	public noImageSlidButton(Context context) {
		super(context);
	}

	public noImageSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean readState(SharedPreferences sp) {
		// Nothing here writes the preference back; after a toggle, only the OnChangedListener
		// hears of it.
		StaticString.isNoImage = sp.getBoolean("isNoImage", false);
		return StaticString.isNoImage;
	}
}
