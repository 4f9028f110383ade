/*
 * Loads images into ImageViews on a pool of three worker threads. Each URL is looked up first in a
 * process-wide LruCache, then in a file named from the URL's MD5 under the thumbnail directory,
 * and finally over HTTP. A network image is down-sampled by powers of two and cached in memory,
 * and its raw bytes are written to disk. A weak map from each view to its latest URL lets the
 * main-thread callback drop results for views that have since been given another URL.
 */
package com.talmeria.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads images from URLs into ImageViews off the main thread. Bitmaps are kept in a memory
 * cache shared by all instances (so getBitmapFromCache can be static) and in files under
 * SystemUtil.getImgThumbnailDirExceptChat(), which the settings screen measures and clears.
 * A recycled ImageView shows only the image of its latest request.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	/** Longest side of a decoded bitmap; larger images are sampled down. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Keyed by URL and sized in kilobytes; because it is static, every instance shares it.
	 */
	private static final LruCache<String, Bitmap> memoryCache;

	static {
		// The budget is one eighth of the maximum heap, with a floor of 1024 KB. Example: a 256 MB
		// heap gives 262144 KB, and one eighth of that is 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, Bitmap>(Math.max(maxKb / 8, 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Pixel bytes converted to KB to match the budget. Example: rowBytes 200 times
				// height 100 is 20000 bytes, which counts as 19 KB. The minimum of 1 makes even
				// tiny bitmaps count.
				return Math.max(bitmap.getRowBytes() * bitmap.getHeight() / 1024, 1);
			}
		};
	}

	/**
	 * At most three loads run at once; further requests wait in the queue.
	 */
	private static final ExecutorService executor = Executors
			.newFixedThreadPool(3);

	/** URL last requested for each view; guarded by itself. */
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	/**
	 * Results go back to the main thread because views may only be changed there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The caches are process-wide, so the context is not kept.
	 */
	public ImageDownloader(Context context) {
	}

	/**
	 * Shows the image of url in imageView. Until it is loaded, or if it cannot be, the view
	 * shows defaultResId (0 leaves the view empty).
	 */
	public void download(final String url, final ImageView imageView,
			final int defaultResId) {
		if (imageView == null) {
			return;
		}
		// Removing the view's entry makes any earlier load still running for this view discard its
		// result, so it cannot replace the default.
		if (url == null || url.trim().length() == 0 || "null".equals(url)) {
			synchronized (requests) {
				requests.remove(imageView);
			}
			setDefault(imageView, defaultResId);
			return;
		}
		Bitmap cached = getBitmapFromCache(url);
		if (cached != null) {
			// For the same reason, an older load for this view will not overwrite the cached image
			// set below.
			synchronized (requests) {
				requests.remove(imageView);
			}
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (requests) {
			// A later call for the same view replaces this entry, and the callback checks against
			// it.
			requests.put(imageView, url);
		}
		setDefault(imageView, defaultResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and gives null on any failure.
				final Bitmap bitmap = loadBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String wanted;
						synchronized (requests) {
							wanted = requests.get(imageView);
							// The entry is removed only when it still matches, so a newer
							// request's entry stays in place.
							if (url.equals(wanted)) {
								requests.remove(imageView);
							}
						}
						// the view was reused for another URL meanwhile
						if (!url.equals(wanted)) {
							return;
						}
						// On failure, the default set before queuing stays visible.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void setDefault(ImageView imageView, int defaultResId) {
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			// Clears any image left from an earlier use of a recycled view.
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * The bitmap of url if it is in the memory cache, otherwise null.
	 */
	public static Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return memoryCache.get(url);
	}

	/**
	 * Saves bitmap as fileName in the non-chat image directory (JPEG, or PNG for a ".png"
	 * name).
	 */
	public void writeToSdcardDD(String fileName, Bitmap bitmap) {
		if (fileName == null || bitmap == null) {
			return;
		}
		File file = new File(SystemUtil.getImgThumbnailDirExceptChat(), fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		writeBitmap(file, bitmap, format);
	}

	private static boolean writeBitmap(File file, Bitmap bitmap,
			Bitmap.CompressFormat format) {
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(file));
			// Returns compress's own success flag. The quality of 100 affects JPEG only.
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + file + ": " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** Memory cache, then disk cache, then network. Runs on a worker thread. */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getCacheFile(url);
		// A zero-length file is treated as absent.
		if (file != null && file.exists() && file.length() > 0) {
			bitmap = decodeFile(file);
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
				return bitmap;
			}
			// An undecodable cache file is deleted so that the download below can rewrite it.
			file.delete();
		}
		byte[] data = fetch(url);
		if (data == null) {
			return null;
		}
		bitmap = decodeBytes(data);
		if (bitmap == null) {
			return null;
		}
		memoryCache.put(url, bitmap);
		if (file != null) {
			// The original bytes are stored, not the sampled bitmap, so a later read decodes and
			// samples them again.
			saveBytes(file, data);
		}
		return bitmap;
	}

	private byte[] fetch(String urlString) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + urlString);
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, "download failed " + urlString + ": " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decodeBytes(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// For data that is not an image, outWidth is -1, the sample size stays 1, and the second
		// decode returns null.
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			// Emptying the memory cache frees its bitmaps; this load reports null, and a later
			// request tries again.
			memoryCache.evictAll();
			return null;
		}
	}

	private static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError e) {
			memoryCache.evictAll();
			return null;
		}
	}

	private static int sampleSize(int width, int height) {
		int sample = 1;
		// Example: for 4000x3000, 4000 is over 1280 at sample 1 and 2000 is over at sample 2, but
		// 1000 and 750 fit at sample 4.
		while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	private static void saveBytes(File file, byte[] data) {
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			// If the folder cannot be made, the image is simply not cached on disk.
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				return;
			}
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			// no usable storage: the memory cache still holds the image
			Log.w(TAG, "cannot cache " + file + ": " + e.getMessage());
		} finally {
			closeQuietly(out);
		}
	}

	private static File getCacheFile(String url) {
		try {
			return new File(SystemUtil.getImgThumbnailDirExceptChat(), "dl_"
					+ md5(url));
		} catch (Exception e) {
			// Any failure building the path gives null, which loadBitmap treats as having no disk
			// cache.
			return null;
		}
	}

	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff maps the signed byte to 0..255, and the padding gives two hex
				// digits per byte, 32 characters in all.
				String hex = Integer.toHexString(hash[i] & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hashCode, which can be negative.
			return String.valueOf(s.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(s.hashCode());
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
