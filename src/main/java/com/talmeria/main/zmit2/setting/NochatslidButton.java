package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.talmeria.model.StaticString;

/**
 * Mute switch of one chat contact. Its state is StaticString.no_chat, which the chat settings
 * screen loads for that contact before inflating the layout.
 */
public class NochatslidButton extends SlidButton {

	public NochatslidButton(Context context) {
		super(context);
	}

	public NochatslidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean readState(SharedPreferences sp) {
		return StaticString.no_chat;
	}
}
