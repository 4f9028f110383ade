/*
 * Builds its toast view in code rather than from a layout: the constructor assembles the panel and
 * keeps the icon and label views, and makeText, setText and setIcon write into those views. Sizes
 * are given in dp and scaled by the screen density.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with an icon above a line of text on a dark rounded panel, shown in the middle of the
 * screen. The icon is hidden until one is set.
 */
public class TipsToast extends Toast {
	private final ImageView iconView;
	private final TextView textView;

	public TipsToast(Context context) {
		super(context);
		// Density turns dp into pixels; at density 2 the padding is 32px, the corners 16px and the
		// gap above the text 12px.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(bg);

		iconView = new ImageView(context);
		iconView.setVisibility(View.GONE);
		panel.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (6 * density);
		panel.addView(textView, lp);

		setView(panel);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
	}

	/**
	 * Hides the static Toast.makeText, so callers get a toast that already carries this panel
	 * instead of the platform's plain text toast.
	 */
	public static TipsToast makeText(Context context, CharSequence text, int duration) {
		TipsToast toast = new TipsToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * A resource id of 0 hides the icon again, leaving the text alone and centred in the panel.
	 */
	public void setIcon(int iconResId) {
		if (iconResId != 0) {
			iconView.setImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both setText overrides write into this panel's own label rather than into the platform's
	 * default toast view.
	 */
	@Override
	public void setText(CharSequence s) {
		textView.setText(s);
	}

	@Override
	public void setText(int resId) {
		// The string resource is resolved through the label's context, which is the context given
		// to the constructor.
		setText(textView.getContext().getText(resId));
	}
}
