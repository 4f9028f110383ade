package com.talmeria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talmeria.mainChina.R;

/**
 * Two-state slide switch, off at start, drawn from the on/off track bitmaps and the slider bitmap.
 * A tap flips it; the slider can be dragged, and the state then follows the side where it is
 * released. Each change is reported to the listener.
 */
public class SlidButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean nowChoose = false;
	private boolean onSlip;
	private boolean moved;
	private float downX, nowX;
	private final int touchSlop;
	private final Bitmap bg_on, bg_off, slip_btn;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private OnChangedListener changedLis;

	public SlidButton(Context context) {
		this(context, null);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.sild_btn);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	private int trackWidth() {
		return bg_on != null ? bg_on.getWidth() : (int) (60 * getResources().getDisplayMetrics().density);
	}

	private int trackHeight() {
		return bg_on != null ? bg_on.getHeight() : (int) (30 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(trackWidth(), trackHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = trackWidth();
		int sw = slip_btn != null ? slip_btn.getWidth() : trackHeight();
		float x;
		boolean showOn;
		if (onSlip && moved) {
			x = nowX - sw / 2f;
			showOn = nowX >= w / 2f;
		} else {
			x = nowChoose ? w - sw : 0;
			showOn = nowChoose;
		}
		x = Math.max(0, Math.min(w - sw, x));
		Bitmap bg = showOn ? bg_on : bg_off;
		if (bg != null) {
			canvas.drawBitmap(bg, 0, 0, paint);
		}
		if (slip_btn != null) {
			canvas.drawBitmap(slip_btn, x, 0, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onSlip = true;
			moved = false;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			if (!moved && Math.abs(nowX - downX) > touchSlop) {
				moved = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean choose = moved ? event.getX() >= trackWidth() / 2f : !nowChoose;
			if (choose != nowChoose) {
				nowChoose = choose;
				if (changedLis != null) {
					changedLis.OnChanged(nowChoose);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onSlip = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		changedLis = l;
	}
}
