package com.talmeria.photo.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView. The picture first fits the view, centred; it can be pinched
 * between that size and three times it, panned while larger than the view, and double-tapped to
 * switch between fitted and twice the size. While the picture is fitted, or panned against an
 * edge, horizontal drags are left to the parent so that a surrounding pager can turn pages.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		/**
		 * A single tap on the view. x and y give the tap position as fractions of the displayed
		 * picture (0..1 inside it; outside that range for a tap beside the picture).
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private static final int ZOOM_DURATION = 200;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// A little below the fitted size is allowed while pinching; release
						// springs back.
						float target = Math.max(MIN_SCALE * 0.75f, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplay();
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF rect = getDisplayRect();
					float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0;
					float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0;
					photoTapListener.onPhotoTap(imageView, x, y);
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() < MID_SCALE - 0.01f) {
					zoomTo(MID_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(MIN_SCALE, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplay();
				RectF rect = getDisplayRect();
				int width = imageView.getWidth();
				boolean atLeft = rect.left >= -0.5f;
				boolean atRight = rect.right <= width + 0.5f;
				boolean giveToParent = getScale() <= MIN_SCALE + 0.01f
						|| (atLeft && distanceX < 0) || (atRight && distanceX > 0);
				if (giveToParent && Math.abs(distanceX) > Math.abs(distanceY)) {
					requestParentIntercept(true);
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** Current zoom relative to the fitted picture. */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The picture's rectangle on screen, in view coordinates. */
	public RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			displayRect.setEmpty();
			return displayRect;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	/** Resets the zoom and fits the picture again; call after the drawable or size changed. */
	public void update() {
		suppMatrix.reset();
		updateBaseMatrix();
		checkAndDisplay();
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		float viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (d == null || viewW <= 0 || viewH <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float scale = Math.min(viewW / dw, viewH / dh);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewW - dw * scale) / 2f + imageView.getPaddingLeft(),
				(viewH - dh * scale) / 2f + imageView.getPaddingTop());
	}

	/** Keeps the picture centred when smaller than the view and edge to edge when larger. */
	private void checkAndDisplay() {
		RectF rect = getDisplayRect();
		if (!rect.isEmpty()) {
			float viewW = imageView.getWidth();
			float viewH = imageView.getHeight();
			float dx = 0;
			float dy = 0;
			if (rect.height() <= viewH) {
				dy = (viewH - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewH) {
				dy = viewH - rect.bottom;
			}
			if (rect.width() <= viewW) {
				dx = (viewW - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewW) {
				dx = viewW - rect.right;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	private void requestParentIntercept(boolean allow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	private void zoomTo(final float targetScale, final float focusX, final float focusY) {
		final float startScale = getScale();
		final long start = SystemClock.uptimeMillis();
		imageView.post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_DURATION);
				float wanted = startScale + (targetScale - startScale) * interpolator.getInterpolation(t);
				float factor = wanted / getScale();
				suppMatrix.postScale(factor, factor, focusX, focusY);
				checkAndDisplay();
				if (t < 1f) {
					imageView.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While zoomed in, the picture gets the drag first; onScroll hands it back at an edge.
			requestParentIntercept(getScale() <= MIN_SCALE + 0.01f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getScale() < MIN_SCALE) {
				zoomTo(MIN_SCALE, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
			}
			break;
		default:
			break;
		}
		scaleDetector.onTouchEvent(ev);
		if (scaleDetector.isInProgress()) {
			requestParentIntercept(false);
		}
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			update();
		}
	}
}
