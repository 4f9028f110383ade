/*
 * Clips everything ImageView draws to a rounded rectangle the size of the view, rebuilt on each
 * draw from the current width and height so it follows size changes.
 */
package com.talmeria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose corners are rounded (radius 8dp): the picture is clipped to a rounded
 * rectangle.
 */
public class RoundAngleImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8dp in pixels; at density 2.0 that is a 16px radius.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// addRoundRect appends, so without reset the path would keep shapes from earlier sizes.
		clip.reset();
		bounds.set(0, 0, getWidth(), getHeight());
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
