package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/**
 * On/off slide switch of the settings screen, drawn from the on/off track bitmaps and the slider
 * bitmap. A tap or click flips it; the slider can also be dragged, and the state then follows
 * the side where it is released. Every change is reported to the listener.
 *
 * This one shows the "show post headers" setting: preference "isShow" in "login" (default off),
 * copied into StaticString.showTextTitle. The other setting switches extend it and only choose
 * their starting state.
 */
public class SlidButton extends Button {

	// 开关状态变化的回调
	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState);
	}

	private boolean nowChoose;
	private boolean onSlip;
	private boolean moved;
	private float downX, nowX;
	private int touchSlop;
	private Bitmap bg_on, bg_off, slip_btn;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private OnChangedListener changedLis;

	public SlidButton(Context context) {
		super(context);
		init(context);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		nowChoose = readState(context.getSharedPreferences("login", Context.MODE_PRIVATE));
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.sild_btn);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setText(null);
		setBackgroundDrawable(null);
	}

	/**
	 * Starting state of the switch; also brings the matching StaticString flag in line with the
	 * preference.
	 */
	protected boolean readState(SharedPreferences sp) {
		StaticString.showTextTitle = sp.getBoolean("isShow", false);
		return StaticString.showTextTitle;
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
		if (x < 0) {
			x = 0;
		} else if (x > w - sw) {
			x = w - sw;
		}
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
			if (moved) {
				setChoose(event.getX() >= trackWidth() / 2f);
			} else {
				performClick();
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

	/** A tap (or a click from the keyboard or accessibility) flips the switch. */
	@Override
	public boolean performClick() {
		super.performClick();
		setChoose(!nowChoose);
		invalidate();
		return true;
	}

	private void setChoose(boolean choose) {
		if (choose == nowChoose) {
			return;
		}
		nowChoose = choose;
		if (changedLis != null) {
			changedLis.OnChanged(nowChoose);
		}
	}

	// 设置滑动变化事件接口
	public void SetOnChangedListener(OnChangedListener l) {
		changedLis = l;
	}
}
