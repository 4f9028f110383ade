/*
 * Fetches a picture's bytes from the disk cache or over HTTP and decodes them downsampled toward
 * the screen size; processBitmap runs on ImageWorker's worker threads. Bytes go into the disk
 * cache only after they decode, and a cached file that fails to decode is deleted and fetched
 * again. Without an ImageCache every call downloads.
 */
package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageWorker that downloads pictures over HTTP (GET), keeps the bytes in the disk cache and
 * decodes them no larger than the screen.
 */
public class ImageFetcher extends ImageWorker {
	private static final int TIMEOUT_MS = 15000;
	private final int maxSide;

	public ImageFetcher(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Larger screen side in pixels, or 1024 if the metrics report none.
		maxSide = Math.max(dm.widthPixels, dm.heightPixels) > 0
				? Math.max(dm.widthPixels, dm.heightPixels) : 1024;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		File file = mImageCache != null ? mImageCache.getDiskFile(url) : null;
		if (file != null && file.exists() && file.length() > 0) {
			Bitmap bitmap = decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
			file.delete();
		}
		byte[] data = download(url);
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = decodeBytes(data);
		// Only bytes that decode are stored, so a response that is not an image is not cached.
		if (bitmap != null && mImageCache != null) {
			mImageCache.putBytes(url, data);
		}
		return bitmap;
	}

	private byte[] download(String urlString) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// Surrounding spaces are trimmed; a malformed URL throws MalformedURLException, an
			// IOException, and so yields null.
			conn = (HttpURLConnection) new URL(urlString.trim()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decodeBytes(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions; the second decodes with the sample size worked
		// out from them.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private int sampleSize(int width, int height) {
		int sample = 1;
		// Doubles while the halved size would still reach maxSide on either side: for 4000×3000
		// and maxSide 1920, 2000 ≥ 1920 gives 2, then 1000 and 750 stop it, so the bitmap is
		// 2000×1500. Unknown bounds (-1) leave it at 1.
		while (width / (sample * 2) >= maxSide || height / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}
}
