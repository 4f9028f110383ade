package com.talmeria.comm;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view for post bodies inside list rows. Links (made by Linkify) open on tap, while every
 * other touch is left to the row, so row clicks and long presses keep working even though a
 * LinkMovementMethod is set.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		int action = event.getAction();
		if (text instanceof Spanned
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
			ClickableSpan link = findLink((Spanned) text, event);
			if (link != null) {
				if (action == MotionEvent.ACTION_UP) {
					link.onClick(this);
				} else if (text instanceof Spannable) {
					Spannable spannable = (Spannable) text;
					Selection.setSelection(spannable,
							spannable.getSpanStart(link),
							spannable.getSpanEnd(link));
				}
				return true;
			}
			if (text instanceof Spannable) {
				Selection.removeSelection((Spannable) text);
			}
		}
		return false;
	}

	private ClickableSpan findLink(Spanned text, MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = text.getSpans(offset, offset,
				ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
