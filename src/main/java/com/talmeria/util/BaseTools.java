package com.talmeria.util;

import java.util.Calendar;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;

/**
 * Small static helpers shared by the zmit2 screens: network state, screen size, day
 * distance, tip dialogs and the server error text.
 */
public class BaseTools {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * True when the active network is a connected Wi-Fi network. Used by the "no image on
	 * mobile data" mode.
	 */
	public static boolean isWifi(Context context) {
		if (context == null) {
			return false;
		}
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when any network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return null;
			}
			return cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			// ACCESS_NETWORK_STATE missing
			e.printStackTrace();
			return null;
		}
	}

	/** Screen width in pixels. */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** Screen height in pixels. */
	public static int getWindowsHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Number of calendar days from then to now, both in milliseconds: 0 when then is today,
	 * 1 when it was yesterday, more for older days and negative for a time after today.
	 */
	public static int getTime(long now, long then) {
		long nowDay = startOfDay(now);
		long thenDay = startOfDay(then);
		// rounding absorbs the hour lost or gained on a daylight saving change
		return (int) Math.round((double) (nowDay - thenDay) / ONE_DAY);
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * A dialog with a title, a message and one confirm button that only closes it.
	 */
	public static void showBaseTipDialog(Context context, String title,
			String message) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * A short toast in the middle of the screen. Empty text shows nothing.
	 */
	public static void showToastTip(Context context, String tip) {
		if (context == null || tip == null || tip.length() == 0) {
			return;
		}
		Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Opens the login screen, e.g. after the server reported the session as ended (result
	 * "100"). Extra postcontent=12345 marks a login that returns to the caller.
	 */
	public static void toLoginActivity(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("postcontent", 12345);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The error text of a server reply: the first non-empty of exception_desc, faildesc,
	 * resultDesc and faileDesc.
	 */
	public static String getErrorString(JSONObject json) {
		if (json == null) {
			return "操作失败，请稍后重试";
		}
		String[] keys = { "exception_desc", "faildesc", "resultDesc",
				"faileDesc", "failDesc" };
		for (int i = 0; i < keys.length; i++) {
			String value = json.optString(keys[i]);
			if (value != null && value.length() > 0 && !"null".equals(value)) {
				return value;
			}
		}
		return "操作失败，请稍后重试";
	}
}
