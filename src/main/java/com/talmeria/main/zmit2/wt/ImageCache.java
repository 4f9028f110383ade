package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmap cache shared by every ImageWorker: decoded bitmaps in memory (an eighth of the heap),
 * downloaded bytes as files under the app cache directory, keyed by the MD5 of the URL.
 */
public class ImageCache {
	private static final String DISK_DIR = "wt_images";
	private static ImageCache instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskDir;

	private ImageCache(Context context) {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
		File base = context.getApplicationContext().getCacheDir();
		diskDir = new File(base, DISK_DIR);
		if (!diskDir.exists()) {
			diskDir.mkdirs();
		}
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	Bitmap getBitmapFromMemCache(String url) {
		if (url == null) {
			return null;
		}
		return memoryCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null && memoryCache.get(url) == null) {
			memoryCache.put(url, bitmap);
		}
	}

	/** The cache file for a URL; it may not exist yet. */
	File getDiskFile(String url) {
		return new File(diskDir, hashKey(url));
	}

	/** Stores downloaded bytes; a failed write leaves no partial file behind. */
	void putBytes(String url, byte[] data) {
		File file = getDiskFile(url);
		File tmp = new File(diskDir, file.getName() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	private static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
