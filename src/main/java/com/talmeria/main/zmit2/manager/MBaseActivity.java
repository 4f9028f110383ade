package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.main.AppApplication;

/**
 * Base of the app's screens: a swipe-right "back" gesture that a screen can switch on, and
 * small helpers to open screens and show toasts; while in front it tells the user who was logged
 * out elsewhere and opens the login. It sets no content and touches no views, so
 * subclasses may request window features before or after calling super.onCreate.
 */
public class MBaseActivity extends Activity {

	/** Minimum horizontal travel, in dp, of a swipe that counts as back. */
	private static final int BACK_MIN_DISTANCE_DP = 100;
	/** Minimum horizontal speed, in dp per second. */
	private static final int BACK_MIN_VELOCITY_DP = 300;

	private boolean needBackGesture = false;
	private GestureDetector backDetector;
	/** The current touch began on a view that can still scroll to the left itself. */
	private boolean touchOnScroller;

	/**
	 * With true, a quick swipe from left to right acts like the back key.
	 */
	public void setNeedBackGesture(boolean need) {
		needBackGesture = need;
		if (need && backDetector == null) {
			final float density = getResources().getDisplayMetrics().density;
			backDetector = new GestureDetector(this,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							if (e1 == null || e2 == null || touchOnScroller) {
								return false;
							}
							float dx = e2.getX() - e1.getX();
							float dy = Math.abs(e2.getY() - e1.getY());
							if (dx > BACK_MIN_DISTANCE_DP * density
									&& dx > 2 * dy
									&& velocityX > BACK_MIN_VELOCITY_DP * density) {
								pressBack();
								return true;
							}
							return false;
						}
					});
			backDetector.setIsLongpressEnabled(false);
		}
	}

	public boolean isNeedBackGesture() {
		return needBackGesture;
	}

	/** Sends a back key press, so a screen's own back handling applies. */
	private void pressBack() {
		if (isFinishing()) {
			return;
		}
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (needBackGesture && backDetector != null
				&& ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchOnScroller = canScrollLeftAt(getWindow().getDecorView(),
					(int) ev.getRawX(), (int) ev.getRawY());
		}
		if (needBackGesture && backDetector != null && backDetector.onTouchEvent(ev)) {
			// the swipe was taken as back: cancel it for the views below
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True when a visible view under the screen point (x, y) can scroll towards its start
	 * (a pager or horizontal list), so a right swipe belongs to it rather than to back.
	 */
	private static boolean canScrollLeftAt(View view, int x, int y) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		if (x < loc[0] || y < loc[1] || x >= loc[0] + view.getWidth()
				|| y >= loc[1] + view.getHeight()) {
			return false;
		}
		if (view.canScrollHorizontally(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (canScrollLeftAt(group.getChildAt(i), x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/** While a screen is in front: the chat service found the account logged in elsewhere. */
	private BroadcastReceiver kickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppApplication.isLogin(MBaseActivity.this);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(kickReceiver, new IntentFilter("com.talmeria.zmit2.ACTIVITY_DIALOG"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(kickReceiver);
		super.onPause();
	}

	/** Opens the screen cls with no extras. */
	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
