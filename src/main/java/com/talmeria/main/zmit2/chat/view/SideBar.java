package com.talmeria.main.zmit2.chat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z index bar beside the contact list: the same bar as the sorted lists elsewhere
 * (sortListview.SideBar), with its OnTouchingLetterChangedListener.
 */
public class SideBar extends com.talmeria.main.zmit2.sortListview.SideBar {

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
