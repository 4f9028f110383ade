package com.talmeria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talmeria.main.AppApplication;

/**
 * Toast helpers that may be called from any thread; the toast is always shown on the main
 * thread. A null context (e.g. getParent() outside a tab host) falls back to the application.
 */
public class ToastUtil {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showShortToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLngToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, final String text,
			final int duration) {
		if (text == null || text.length() == 0) {
			return;
		}
		final Context ctx = context != null ? context.getApplicationContext()
				: AppApplication.getApp();
		if (ctx == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, duration).show();
				}
			});
		}
	}
}
