package com.talmeria.main.zmit2.chat.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a picture as a smaller JPEG for sending.
 */
public class CopyFileUtils {

	private static final String TAG = "CopyFileUtils";

	/** Longest side of the copy, in pixels. */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	/**
	 * Writes the picture at src to dst as a JPEG, scaled down so its longer side is at most 1280
	 * pixels and turned upright by its EXIF orientation. Returns false when src cannot be decoded
	 * or dst cannot be written.
	 */
	public static boolean compressCopyFile(String src, String dst) {
		if (src == null || dst == null || !new File(src).exists()) {
			return false;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE * 2) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(src, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode " + src + " " + e.toString());
			return false;
		}
		if (bitmap == null) {
			return false;
		}

		Matrix matrix = new Matrix();
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longer;
			matrix.postScale(scale, scale);
		}
		int degrees = getRotation(src);
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		if (!matrix.isIdentity()) {
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (turned != bitmap) {
				bitmap.recycle();
				bitmap = turned;
			}
		}

		FileOutputStream out = null;
		try {
			File file = new File(dst);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			Log.e(TAG, "write " + dst + " " + e.toString());
			return false;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the data is already written or lost
				}
			}
		}
	}

	private static int getRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
