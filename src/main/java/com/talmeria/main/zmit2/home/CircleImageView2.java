/*
 * Draws the view's image as a centre-cropped disc with a white ring, in place of the usual
 * ImageView drawing. Setting an image turns the drawable into a bitmap through toBitmap and drops
 * the cached shader, and a size change drops it too. onDraw rebuilds the BitmapShader and its
 * scale-and-translate matrix only while the shader is null, then paints the disc and the ring.
 */
package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar image drawn as a circle: the picture is scaled to cover the view (centre crop) and
 * clipped to the largest circle inside it, with a thin white ring.
 */
public class CircleImageView2 extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap bitmap;
	private BitmapShader shader;

	public CircleImageView2(Context context) {
		super(context);
		init();
	}

	public CircleImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFFFFFFFF);
		// One density-independent pixel, so on a screen of density 2 the ring is 2 px wide.
		borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		// Dropping the shader makes the next onDraw rebuild it from the new bitmap; the old
		// picture would otherwise keep being painted.
		shader = null;
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = toBitmap(getDrawable());
		shader = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The crop matrix depends on the padded size, so it has to be rebuilt.
		shader = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the drawable is seen only through this circle; with no
		// bitmap nothing is drawn.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = toBitmap(getDrawable());
			if (bitmap == null) {
				return;
			}
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (shader == null) {
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Example: a 200×100 bitmap in a 100×100 content area gives scale max(0.5, 1) = 1, dx
			// = paddingLeft − 50 and dy = paddingTop, so the middle 100×100 fills the area.
			float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
			float dx = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2;
			float dy = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2;
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(dx, dy);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		float r = Math.min(w, h) / 2;
		canvas.drawCircle(cx, cy, r, bitmapPaint);
		// Pulling the radius in by half the stroke keeps the ring's outer edge at r.
		canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth() / 2, borderPaint);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A colour, or a drawable with no intrinsic size, goes into a 2×2 bitmap that the CLAMP
		// shader stretches over the whole disc.
		if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
			w = 2;
			h = 2;
		}
		try {
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
			return bm;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
