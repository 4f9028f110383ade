/*
 * Settings switch that takes its starting state from the stored send-message preference and sets
 * the shared StaticString flag to match when the switch is built.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.talmeria.model.StaticString;

/**
 * 推送消息开关: preference "isSendMessage" (default on), copied into StaticString.isSendMessage.
 */
public class SendMsgSlidButton extends SlidButton {

	public SendMsgSlidButton(Context context) {
		super(context);
	}

	public SendMsgSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean readState(SharedPreferences sp) {
		// Runs from the SlidButton constructor, before this class's constructor body, so it may
		// use only the preferences passed in.
		StaticString.isSendMessage = sp.getBoolean("isSendMessage", true);
		return StaticString.isSendMessage;
	}
}
