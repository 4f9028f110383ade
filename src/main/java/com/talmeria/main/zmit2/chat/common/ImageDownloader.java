package com.talmeria.main.zmit2.chat.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talmeria.main.zmit2.chat.http.JiaoyouAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads chat pictures: a picture already on the card is decoded from there, otherwise it is first
 * downloaded from its URL into the given file. Work runs on JiaoyouAsyncTask threads and the
 * listener is called on the main thread.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	/** A chat picture at full size (the big picture of a picture message). */
	public static final int IMG_SOURCE_CHAT_RAW = 1;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Context mContext;

	public interface OnImageLoadListener {
		/** Download progress in percent; -1 when the size is unknown. */
		void onProgress(int percent);

		/** The decoded picture, or null when it could be neither read nor downloaded. */
		void onLoaded(Bitmap bitmap);
	}

	public ImageDownloader(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Prepares the download threads and their main-thread handler; called once when the
	 * application starts.
	 */
	public void initWeclubAsyncTask() {
		JiaoyouAsyncTask.init();
	}

	/**
	 * Loads the picture kept at savePath, downloading it from url first when the file does not
	 * exist (url may be null for pictures that only exist locally). The returned task can be
	 * cancelled; a cancelled task calls no listener method.
	 */
	public JiaoyouAsyncTask<Void, Integer, Bitmap> load(String url, String savePath,
			int imgSource, OnImageLoadListener listener) {
		LoadTask task = new LoadTask(url, savePath, imgSource, listener);
		task.execute();
		return task;
	}

	private class LoadTask extends JiaoyouAsyncTask<Void, Integer, Bitmap> {
		private final String url;
		private final String savePath;
		private final int imgSource;
		private final OnImageLoadListener listener;

		LoadTask(String url, String savePath, int imgSource, OnImageLoadListener listener) {
			this.url = url;
			this.savePath = savePath;
			this.imgSource = imgSource;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (!SystemUtil.isFileExist(savePath)) {
				if (url == null || url.length() == 0 || !SystemUtil.isNetWorkOk(mContext)) {
					return null;
				}
				if (!downloadToFile(url, savePath, this)) {
					return null;
				}
			}
			if (isCancelled()) {
				return null;
			}
			return decode(savePath, imgSource);
		}

		void progress(int percent) {
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (listener != null) {
				listener.onProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (listener != null) {
				listener.onLoaded(result);
			}
		}
	}

	/**
	 * Downloads url into path through a temporary file, so an interrupted download never leaves a
	 * partial picture under the final name.
	 */
	private boolean downloadToFile(String url, String path, LoadTask task) {
		File target = new File(path);
		File temp = new File(path + ".tmp");
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + " status " + conn.getResponseCode());
				return false;
			}
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int read;
			long done = 0;
			int lastPercent = -2;
			while ((read = in.read(buffer)) != -1) {
				if (task.isCancelled()) {
					return false;
				}
				out.write(buffer, 0, read);
				done += read;
				int percent = total > 0 ? (int) (done * 100 / total) : -1;
				if (percent != lastPercent) {
					lastPercent = percent;
					task.progress(percent);
				}
			}
			out.flush();
			ok = true;
		} catch (IOException e) {
			Log.e(TAG, "download " + url + " " + e.toString());
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (ok) {
				ok = temp.renameTo(target);
			}
			if (!ok) {
				temp.delete();
			}
		}
		return ok;
	}

	/**
	 * Decodes the picture for display: a chat picture is limited to twice the screen size, which
	 * keeps it sharp when zoomed without holding a full camera photo in memory.
	 */
	private Bitmap decode(String path, int imgSource) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int maxW = dm.widthPixels * (imgSource == IMG_SOURCE_CHAT_RAW ? 2 : 1);
		int maxH = dm.heightPixels * (imgSource == IMG_SOURCE_CHAT_RAW ? 2 : 1);
		int[] size = fitSize(path, maxW, maxH);
		if (size == null) {
			return null;
		}
		return FileUtil.getBitmapFromFile(path, size[0], size[1]);
	}

	private static int[] fitSize(String path, int maxW, int maxH) {
		android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(path, bounds);
		int w = bounds.outWidth;
		int h = bounds.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
		return new int[] { Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)) };
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
