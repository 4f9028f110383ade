package com.talmeria.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images by URL into Drawables and keeps them in a shared soft-reference cache. A failed
 * download gives a null drawable, or the fallback drawable when one was passed to the
 * constructor.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private Drawable failDrawable;

	public AsyncImageLoader() {
	}

	public AsyncImageLoader(Drawable failDrawable) {
		this.failDrawable = failDrawable;
	}

	/**
	 * Returns the cached drawable at once, or null and loads it on a worker thread; the callback
	 * then runs on the thread that called this method (normally the UI thread).
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		Drawable cached = getFromCache(imageUrl);
		if (cached != null) {
			return cached;
		}
		// Without a Looper on the calling thread the callback goes to the UI thread.
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper
				.getMainLooper();
		final Handler handler = new Handler(looper) {
			@Override
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadAndCache(imageUrl);
				if (drawable == null) {
					drawable = failDrawable;
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	/**
	 * Same as loadDrawable, but the callback runs on a worker thread: called from a worker thread,
	 * the download runs right there; called from the UI thread, a new thread is started. Callers
	 * must hand the result to the UI thread themselves.
	 */
	public Drawable loadDrawable1(final String imageUrl,
			final ImageCallback imageCallback) {
		Drawable cached = getFromCache(imageUrl);
		if (cached != null) {
			if (imageCallback != null) {
				imageCallback.imageLoaded(cached, imageUrl);
			}
			return cached;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadAndCache(imageUrl);
				if (drawable == null) {
					drawable = failDrawable;
				}
				if (imageCallback != null) {
					imageCallback.imageLoaded(drawable, imageUrl);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(task).start();
		} else {
			task.run();
		}
		return null;
	}

	private static Drawable getFromCache(String imageUrl) {
		if (imageUrl == null) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null) {
				Drawable drawable = ref.get();
				if (drawable != null) {
					return drawable;
				}
				imageCache.remove(imageUrl);
			}
		}
		return null;
	}

	private static Drawable loadAndCache(String imageUrl) {
		Drawable drawable = loadImageFromUrl(imageUrl);
		if (drawable != null) {
			synchronized (imageCache) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			}
		}
		return drawable;
	}

	public static Drawable loadImageFromUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		} catch (IOException e) {
			Log.e(TAG, "load " + url + " failed: " + e.getMessage());
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory for " + url);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
