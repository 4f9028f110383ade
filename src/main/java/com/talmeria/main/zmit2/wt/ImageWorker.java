package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the main thread. A hit in the memory cache is shown at once;
 * otherwise the placeholder is shown and the bitmap is produced by processBitmap on a worker
 * thread. A view reused for another URL in the meantime does not get the stale picture.
 */
public abstract class ImageWorker {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected Context mContext;
	protected ImageCache mImageCache;
	/** URL each view is waiting for; only touched on the main thread. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	protected ImageWorker(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void loadImage(final String url, final ImageView imageView, final int loadingResId) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			pending.remove(imageView);
			imageView.setImageResource(loadingResId);
			return;
		}
		Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (url.equals(pending.get(imageView))) {
			return;
		}
		pending.put(imageView, url);
		imageView.setImageResource(loadingResId);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = processBitmap(url);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				} catch (RuntimeException e) {
					bitmap = null;
				}
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToMemCache(url, bitmap);
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(pending.get(imageView))) {
							return;
						}
						pending.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Produces the bitmap for a URL on a worker thread, or null when it cannot be had.
	 */
	protected abstract Bitmap processBitmap(String url);
}
