package com.talmeria.main.zmit2.chat.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.service.MsgService;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Chat helpers: media folders, file names, network state, toasts and the MQTT service. Every folder
 * getter creates its folder and returns it with a trailing "/", so callers write dir + name + ext.
 */
public class SystemUtil {

	private static final String TAG = "SystemUtil";

	private static final String ROOT = "talmeria/";
	private static final String CHAT = ROOT + "chat/";
	private static final String EXCEPT_CHAT = ROOT + "except_chat/";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final Random random = new Random();

	/**
	 * The app's folder on external storage, or its internal files folder when no external storage
	 * is available.
	 */
	private static File getBaseDir() {
		Context context = AppApplication.getApp();
		File base = null;
		if (isExternalStorageWork()) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		return base;
	}

	private static String getDir(String relative) {
		File dir = new File(getBaseDir(), relative);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath() + "/";
	}

	// 聊天大图
	public static String getImgDir() {
		return getDir(CHAT + "img/");
	}

	// 聊天图片缩略图
	public static String getImgThumbnailDir() {
		return getDir(CHAT + "img/thumbnail/");
	}

	// 语音 (.amr)
	public static String getAudioDir() {
		return getDir(CHAT + "audio/");
	}

	// 视频 (.mp4)
	public static String getVideoDir() {
		return getDir(CHAT + "video/");
	}

	// 视频缩略图
	public static String getVideoThumbDir() {
		return getDir(CHAT + "video/thumbnail/");
	}

	// 录制视频的临时文件
	public static String getTempDir() {
		return getDir(CHAT + "temp/");
	}

	// 非聊天视频（缓存的网络视频、帖子视频）
	public static String getVideoDirExceptChat() {
		return getDir(EXCEPT_CHAT + "video/");
	}

	public static String getVideoThumbDirExceptChat() {
		return getDir(EXCEPT_CHAT + "video/thumbnail/");
	}

	/**
	 * A file name (without extension) that no other call returns: time to the millisecond plus
	 * four random digits, e.g. "20240101123045123_0427".
	 */
	public static synchronized String createFileNameUnique() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
				.format(new Date());
		return time + "_" + String.format(Locale.US, "%04d", random.nextInt(10000));
	}

	/**
	 * Whether external storage is mounted and writable.
	 */
	public static boolean isExternalStorageWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static boolean isNetWorkOk(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			Log.e(TAG, "isNetWorkOk " + e.toString());
			return false;
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void ToastMessageShort(int resId) {
		showToast(AppApplication.getApp().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void ToastMessageShort(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void ToastMessageLong(int resId) {
		showToast(AppApplication.getApp().getString(resId), Toast.LENGTH_LONG);
	}

	// May be called from any thread; the toast is shown on the main thread.
	private static void showToast(final String text, final int duration) {
		if (text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(AppApplication.getApp(), text, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppApplication.getApp(), text, duration).show();
				}
			});
		}
	}

	public static DisplayMetrics getDisplayMetrics() {
		return AppApplication.getApp().getResources().getDisplayMetrics();
	}

	public static int dip2px(int dipValue) {
		float scale = getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Short codes for a long text such as a URL: the MD5 of the text is cut into four 8-hex-digit
	 * parts, and each part gives six characters of [a-zA-Z0-9]. The same text always gives the same
	 * four codes.
	 */
	public static String[] ShortText(String text) {
		char[] chars = ("abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
				+ "0123456789").toCharArray();
		String hex = md5Hex(text == null ? "" : text);
		String[] result = new String[4];
		for (int i = 0; i < 4; i++) {
			long part = 0x3FFFFFFF & Long.parseLong(hex.substring(i * 8, i * 8 + 8), 16);
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < 6; j++) {
				sb.append(chars[(int) (0x0000003D & part)]);
				part = part >> 5;
			}
			result[i] = sb.toString();
		}
		return result;
	}

	private static String md5Hex(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 启动聊天服务：连接MQTT服务器
	 */
	public static void startMqttService(Context context) {
		Intent intent = new Intent(context, MsgService.class);
		intent.putExtra("workAction", MsgService.CHAT_START_SERVICE);
		context.startService(intent);
	}

	/**
	 * 停止聊天服务，断开MQTT连接
	 */
	public static void stopMqttService(Context context) {
		Intent intent = new Intent(context, MsgService.class);
		context.stopService(intent);
	}
}
