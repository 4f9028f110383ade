/*
 * Keeps the picture's placement in matrix and changes it from touches: one finger translates from
 * the matrix saved at the down event, and two fingers scale around their midpoint by the ratio of
 * the finger distances. fitImage computes fitScale, the largest scale up to 1 at which the whole
 * picture fits, and places the picture. checkBounds keeps the scale between fitScale and MAX_ZOOM
 * times fitScale and repositions the picture after each gesture. The GestureDetector sees every
 * event first and handles tap, double tap and long press alongside this drag and zoom state.
 */
package com.talmeria.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen picture that can be dragged with one finger and zoomed with two (or a double tap).
 * It starts fitted and centred in the screen area given by setScreen_W/setScreen_H (or its own
 * size once laid out). A single tap closes the activity; a long press asks the viewer to save
 * the picture.
 */
public class DragImageView extends ImageView {
	/**
	 * mode becomes DRAG with the first finger and ZOOM when a second finger lands more than 10 px
	 * away.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Measured against fitScale: a 2000 px wide picture in a 500 px area has fitScale 0.25, so
	 * zoom stops at a scale of 1.0.
	 */
	private static final float MAX_ZOOM = 4f;

	private Activity mActivity;
	private Runnable saveAction;
	private int screen_W;
	private int screen_H;

	/**
	 * savedMatrix holds matrix at the start of a gesture; each move re-applies the full change to
	 * it, so moves do not add up.
	 */
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	/**
	 * Distance between the two fingers when the pinch began.
	 */
	private float oldDist = 1f;
	/**
	 * Stays 1 until fitImage has a drawable and a known area.
	 */
	private float fitScale = 1f;
	private GestureDetector gestureDetector;

	public DragImageView(Context context) {
		super(context);
		init(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mActivity != null) {
							mActivity.finish();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = currentScale();
						// Toggles between fit and double the fit scale. With fitScale 0.5, a scale
						// of 0.5 goes to 1.0, and a scale of 1.0 (above 0.505) goes back to 0.5;
						// the 1.01 factor absorbs float rounding.
						float target = scale > fitScale * 1.01f ? fitScale : fitScale * 2;
						// Scales by the ratio to the target around the tapped point.
						matrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkBounds();
						setImageMatrix(matrix);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						// No save offer during a pinch.
						if (saveAction != null && mode != ZOOM) {
							saveAction.run();
						}
					}
				});
	}

	/** Activity closed on a single tap; a long press calls imageShow.saveImageInSDCARD(). */
	public void setmActivity(Activity activity, final ImageShow imageShow) {
		mActivity = activity;
		// With a null imageShow, a long press does nothing.
		saveAction = imageShow == null ? null : new Runnable() {
			@Override
			public void run() {
				imageShow.saveImageInSDCARD();
			}
		};
	}

	/** Same as above for the UIL viewer. */
	public void setmActivity(Activity activity, final ImageShowWithUIL imageShow) {
		mActivity = activity;
		saveAction = imageShow == null ? null : new Runnable() {
			@Override
			public void run() {
				imageShow.saveImageInSDCARD();
			}
		};
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		// Each setter refits the picture, discarding any zoom or pan.
		fitImage();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also reached from the ImageView constructor, before the fields are set.
		if (gestureDetector != null) {
			// A new picture is refitted, discarding the previous zoom.
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view's real size is known now, so the picture is refitted to it.
		fitImage();
	}

	private int areaWidth() {
		// The laid-out size wins; screen_W is the fallback before layout.
		return getWidth() > 0 ? getWidth() : screen_W;
	}

	private int areaHeight() {
		return getHeight() > 0 ? getHeight() : screen_H;
	}

	/** Scales a picture larger than the area down to fit and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		int w = areaWidth();
		int h = areaHeight();
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Small pictures are never enlarged. A 1000x500 picture in a 480x800 area gets min(1,
		// 0.48, 1.6) = 0.48, is 480x240, and is shifted by (0, 280) to sit centred.
		fitScale = Math.min(1f, Math.min(w / dw, h / dh));
		// Reset drops any earlier zoom and pan before the fit is applied.
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2, (h - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform postScale and postTranslate are applied to matrix, so MSCALE_X is the zoom
		// factor.
		return values[Matrix.MSCALE_X];
	}

	/** Centres a side smaller than the area, otherwise keeps the picture's edges on screen. */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float scale = currentScale();
		// Below fit, the picture is scaled back to fit around the area's centre.
		if (scale < fitScale) {
			matrix.postScale(fitScale / scale, fitScale / scale, areaWidth() / 2f,
					areaHeight() / 2f);
		} else if (scale > fitScale * MAX_ZOOM) {
			// Above the maximum, it is scaled down around mid, the last pinch midpoint.
			float s = fitScale * MAX_ZOOM / scale;
			matrix.postScale(s, s, mid.x, mid.y);
		}
		// The picture's rectangle as currently shown on screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int w = areaWidth();
		int h = areaHeight();
		float dx = 0;
		float dy = 0;
		// A side that fits is centred: with a 480 px area and a 300 px wide rect at left 50, dx =
		// (480 - 300) / 2 - 50 = 40. A wider side only closes a gap at its left or right edge.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1; callers invoke it only with at least two pointers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event before the drawable check, so a tap closes the screen even
		// without a picture.
		gestureDetector.onTouchEvent(event);
		if (getDrawable() == null) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px the distance is too small to divide by, so no pinch starts.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Offset is the total finger movement since the down event, applied to the saved
				// matrix.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				checkBounds();
				setImageMatrix(matrix);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Fingers 100 px apart at the start and 150 px now give 1.5 times the saved
					// scale.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
					setImageMatrix(matrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			checkBounds();
			setImageMatrix(matrix);
			// The finger left on screen continues as a drag from where it is now.
			savedMatrix.set(matrix);
			// Picks the other of the first two pointers: index 1 when pointer 0 lifts, otherwise
			// 0.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			start.set(event.getX(remaining), event.getY(remaining));
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Final bounds check when the gesture ends or is cancelled.
			checkBounds();
			setImageMatrix(matrix);
			mode = NONE;
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
