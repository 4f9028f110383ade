package com.talmeria.main.zmit2.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmeria.mainChina.R;

/**
 * A two-part switch at the top of the chat home: "消息" (index 0, conversations) and "联系人"
 * (index 1, contacts). One part is checked at a time; checking one tells the listener, and setting
 * the listener reports the part checked now, so the screen below shows it from the start.
 */
public class SegmentButton extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(int index, Button checked);
	}

	private static final String[] TITLES = { "消息", "联系人" };

	private final Button[] buttons = new Button[TITLES.length];
	private int checked = 0;
	private OnCheckedChangeListener listener;

	public SegmentButton(Context context) {
		super(context);
		init(context);
	}

	public SegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(TITLES[i]);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					check(index);
				}
			});
			buttons[i] = button;
			addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		show();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onCheckedChanged(checked, buttons[checked]);
		}
	}

	/** Checks a part; the listener hears of it only when the checked part changes. */
	public void check(int index) {
		if (index == checked) {
			return;
		}
		checked = index;
		show();
		if (listener != null) {
			listener.onCheckedChanged(index, buttons[index]);
		}
	}

	public int getCheckedIndex() {
		return checked;
	}

	private void show() {
		for (int i = 0; i < buttons.length; i++) {
			boolean on = i == checked;
			if (i == 0) {
				buttons[i].setBackgroundResource(on ? R.drawable.segment_left_press : R.drawable.segment_left_normal);
			} else {
				buttons[i].setBackgroundResource(on ? R.drawable.segment_right_press : R.drawable.segment_right_normal);
			}
			buttons[i].setTextColor(on ? Color.WHITE : Color.parseColor("#3399ff"));
		}
	}
}
