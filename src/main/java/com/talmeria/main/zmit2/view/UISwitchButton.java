/*
 * Draws an on/off switch itself and handles touches so that a tap toggles it and a drag positions
 * the thumb. The thumb's place is an offset from 0 (off end) to travel() (on end); onDraw takes it
 * from the checked state, or from thumbOffset during a drag, and blends the track colour by the
 * same fraction. onTouchEvent keeps downX, dragging and thumbOffset across one gesture and resets
 * them on release or cancel.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it; the thumb can also
 * be dragged, and the state then follows the side where it is released. setChecked and
 * setOnCheckedChangeListener are those of CompoundButton.
 */
public class UISwitchButton extends CompoundButton {
	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFE5E5E5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	private final int touchSlop;

	private float downX;
	/**
	 * -1 means no drag position, and onDraw then goes by the checked state.
	 */
	private float thumbOffset = -1;
	private boolean dragging;

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setText(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size is 52×32dp plus padding; resolveSize lets an exact or smaller parent size
		// win.
		int w = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private float trackLeft() {
		return getPaddingLeft();
	}

	private float trackWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float trackHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** Distance the thumb can travel from the off end to the on end. */
	private float travel() {
		// The thumb is a circle as tall as the track, so it moves across width minus height: at
		// density 2 that is 104 − 64 = 40px.
		return Math.max(0, trackWidth() - trackHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = trackLeft();
		float top = getPaddingTop();
		float w = trackWidth();
		float h = trackHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float offset = dragging && thumbOffset >= 0 ? thumbOffset : (isChecked() ? travel() : 0);
		// A fraction of 0 gives COLOR_OFF and 1 gives COLOR_ON; a track no wider than it is tall
		// has no travel, so the state alone decides.
		float fraction = travel() == 0 ? (isChecked() ? 1 : 0) : offset / travel();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(COLOR_OFF, COLOR_ON, fraction));
		if (!isEnabled()) {
			// Set after setColor, which resets the alpha on every draw.
			paint.setAlpha(128);
		}
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);

		float inset = 2 * density;
		float cx = left + offset + h / 2;
		float cy = top + h / 2;
		paint.setColor(0x33000000);
		// A translucent copy 1dp lower serves as the thumb's shadow; both circles have radius h/2
		// minus 2dp.
		canvas.drawCircle(cx, cy + density, h / 2 - inset, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, h / 2 - inset, paint);
	}

	private static int blend(int from, int to, float f) {
		// Linear per channel after clamping f to 0..1: a channel going from 200 to 100 at f 0.5
		// gives 150.
		f = Math.max(0, Math.min(1, f));
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.argb(a, r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// The drag starts from the end the thumb currently sits at.
			thumbOffset = isChecked() ? travel() : 0;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the gesture once it has become a
					// drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				float start = isChecked() ? travel() : 0;
				thumbOffset = Math.max(0, Math.min(travel(), start + dx));
				invalidate();
			}
			// Moves are consumed here and never passed on to CompoundButton.
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Released past halfway means on: with travel 40, an offset of 25 gives on and 20
				// gives off.
				boolean on = thumbOffset > travel() / 2;
				thumbOffset = -1;
				setPressed(false);
				// A drag sets the state directly; a tap falls through to the click, which toggles.
				setChecked(on);
				invalidate();
				// Returning before super hides this up event from CompoundButton, so no click and
				// no second toggle follows the drag.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			thumbOffset = -1;
			invalidate();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Repaints for state changes made from code, not only by touch.
		invalidate();
	}
}
