/*
 * A two-state slide switch for the chat vibrate setting. Construction copies the saved
 * "chat_vibrate" value from the "login" preferences, defaulting to true, into the switch and into
 * StaticString.chat_vibrate before init() loads the bitmaps and places the slider. Drawing depends
 * on nowChoose, the on/off state, and nowX, the slider's horizontal position. Touch handling drags
 * nowX and settles the state on release, a click flips the state, and either path calls the
 * listener registered with SetOnChangedListener.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/**
 * 震动
 */
public class VibrateSlidButton extends Button implements View.OnTouchListener,
		View.OnClickListener {

	/**
	 * True means on, and onDraw then parks the slider at the right end when no drag is in
	 * progress.
	 */
	private boolean nowChoose = true;
	private boolean onSlip = false;
	private float downX, nowX;

	private Rect btn_on, btn_off;

	private boolean isChgLsnOn = false;
	private Bitmap bg_on, bg_off, slip_btn;

	private OnChangedListener changedLis;
	private SharedPreferences sp;

	public VibrateSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// This must run before init(), which reads nowChoose to set nowX.
		nowChoose = StaticString.chat_vibrate = sp.getBoolean("chat_vibrate",
				true);
		init();
	}

	public VibrateSlidButton(Context context) {
		super(context);
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		nowChoose = StaticString.chat_vibrate = sp.getBoolean("chat_vibrate",
				true);
		init();
	}

	// 开关状态变化的回调
	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState);
	}

	// 初始化滑动所需元素
	private void init() {
		Log.e("nowChoose", "" + nowChoose);
		// 载入图片资源
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_bg_off);
		slip_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_btn);
		// 滑块在关闭和打开两端的位置
		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());

		// nowX starts at either end, so the first onDraw picks the background that matches the
		// saved state.
		if (nowChoose) {
			nowX = bg_on.getWidth();
		} else {
			nowX = 0;
		}
		setOnClickListener(this);
	}

	// 控件大小取背景图片大小
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bg_off.getWidth(), bg_off.getHeight());
	}

	// 绘制控件
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		// 根据当前位置是否超过背景的一半选择背景
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
		}
		// 计算滑块的位置
		float x;
		// During a drag the slider's centre follows the finger; the clamp below keeps it inside
		// the track, from 0 to the background width minus the slider width.
		if (onSlip) {
			if (nowX >= bg_on.getWidth()) {
				x = bg_on.getWidth() - slip_btn.getWidth() / 2; // 滑动到终点时修改当前位置值
			} else {
				x = nowX - slip_btn.getWidth() / 2;// 修改当前位置值
			}
		} else {
			if (nowChoose) {
				x = btn_off.left;// 打开时滑块在右侧
			} else {
				x = btn_on.left;
			}
		}
		// 对画出位置的值进行判断，若超过特定值进行相关处理
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();
		canvas.drawBitmap(slip_btn, x, 0, paint);
	}

	// 监听触摸，进行滑动处理
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press outside the background bitmap stops this gesture's later
			// events from reaching the listener.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowChoose = true;
			} else {
				nowChoose = false;
			}
			// The listener is notified only when the release lands on the other side of the
			// midpoint from the old state.
			if (isChgLsnOn && lastChoose != nowChoose) {
				changedLis.OnChanged(nowChoose);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	// 监听点击，切换开关状态
	@Override
	public void onClick(View v) {
		Log.d("", "click " + nowChoose);
		if (nowChoose) {
			nowChoose = false;
			nowX = 0;
		} else {
			nowChoose = true;
			nowX = bg_on.getWidth();
		}
		// Clicks notify on every toggle, since the state always changes here.
		if (isChgLsnOn) {
			changedLis.OnChanged(nowChoose);
		}
		invalidate();
	}

	// 设置滑动变化事件接口
	public void SetOnChangedListener(OnChangedListener l) {
		// The flag gates both callback paths; until this runs, state changes are silent.
		isChgLsnOn = true;
		changedLis = l;
	}
}
