package com.talmeria.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Storage and resource helpers for the non-chat part of the app (chat media have their own
 * helper, chat.common.SystemUtil). Non-chat files are cached under talmeria/except_chat.
 */
public class SystemUtil {

	private static final String TAG = "SystemUtil";

	private static final String APP_DIR = "/talmeria/";
	private static final String EXCEPT_CHAT_DIR = APP_DIR + "except_chat/";
	private static final String IMG_THUMBNAIL_EXCEPT_CHAT = EXCEPT_CHAT_DIR
			+ "img/thumbnail/";

	/**
	 * Directory of the cached images and picked photos outside chat, ending in "/". It is
	 * created when storage is mounted.
	 */
	public static String getImgThumbnailDirExceptChat() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ IMG_THUMBNAIL_EXCEPT_CHAT;
		if (isExternalStorageWork()) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return path;
	}

	/**
	 * Deletes every file cached outside chat (talmeria/except_chat); the directories stay.
	 * Runs on the caller's thread.
	 */
	public static void delChatExceptCache() {
		if (!isExternalStorageWork()) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ EXCEPT_CHAT_DIR);
		int count = deleteFiles(dir);
		Log.d(TAG, "delChatExceptCache deleted " + count + " files");
	}

	private static int deleteFiles(File file) {
		int count = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					count += deleteFiles(children[i]);
				}
			}
		} else if (file.delete()) {
			count++;
		}
		return count;
	}

	/**
	 * Drawable id for a name such as "Sports" (looked up lower-cased), 0 if there is none.
	 */
	public static int getResourdIdByResourdName(Context context, String name) {
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		String resName = name.trim().toLowerCase();
		int id = context.getResources().getIdentifier(resName, "drawable",
				context.getPackageName());
		if (id == 0) {
			Log.w(TAG, "no drawable named " + resName);
		}
		return id;
	}

	private static boolean isExternalStorageWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
