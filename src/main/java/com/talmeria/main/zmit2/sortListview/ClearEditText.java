/*
 * Edit box that shows a clear mark at its right end while it has focus and text, and empties
 * itself when that mark is touched. The mark is kept in clearDrawable and shown or hidden by
 * swapping it in and out as the right compound drawable. Focus changes and text changes both
 * decide whether it shows.
 */
package com.talmeria.main.zmit2.sortListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Edit box with a clear (×) mark at its right end. The mark shows while the box has focus and
 * text; touching it empties the box. A right compound drawable set in the layout is used as the
 * mark, otherwise a drawn one.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable clearDrawable;
	private boolean hasFocus;
	private View.OnFocusChangeListener outerFocusListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right compound drawable from the layout. It must be read here, before
		// setClearIconVisible(false) removes it.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			// setCompoundDrawables does not size drawables, so bounds are set first. The drawn
			// mark has no intrinsic size, so it gets 18dp.
			int size = (int) (18 * getResources().getDisplayMetrics().density);
			clearDrawable = new ClearMark();
			clearDrawable.setBounds(0, 0, size, size);
		} else {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
					clearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
		// Calls super because this class's own override only stores an outer listener, while the
		// box itself must get focus changes to keep hasFocus current.
		super.setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// The box needs focus changes itself; a listener from outside is called after it.
		outerFocusListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-null right drawable means the mark is showing. While it is hidden, touches at the
		// right end are handled as normal editing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Example: width 300, right padding 10, mark 36 and drawable padding 8 give left 246,
			// so a lift anywhere from x 246 to 300 clears the box.
			int left = right - clearDrawable.getBounds().width() - getCompoundDrawablePadding();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				// While the box is focused, the resulting onTextChanged hides the mark, because
				// the text is now empty.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (outerFocusListener != null) {
			outerFocusListener.onFocusChange(v, hasFocus);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Without focus the mark stays as onFocusChange left it, so text set on an unfocused box
		// shows no mark.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Grey disc with a white cross.
	 */
	private static class ClearMark extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			float w = getBounds().width();
			float h = getBounds().height();
			float cx = getBounds().left + w / 2;
			float cy = getBounds().top + h / 2;
			float r = Math.min(w, h) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFBBBBBB);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(r / 4);
			// Each arm reaches 45% of the radius from the centre along a diagonal. For an 18 px
			// mark, r is 9, the stroke is 2.25 and the arms run from cx-4.05 to cx+4.05.
			float d = r * 0.45f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
