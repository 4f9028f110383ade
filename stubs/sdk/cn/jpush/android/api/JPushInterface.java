// Stand-in for the JPush SDK: no push service connects anywhere. The calls keep what the SDK would
// keep: the default notification builder, and whether push is stopped (kept across starts, as
// the SDK keeps it). A push that reaches the app is shown by the stand-in PushReceiver.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private static final String PREFS = "jpush_standin";
	private static BasicPushNotificationBuilder builder;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder b) {
		builder = b;
	}

	/** The builder set by the app, or null. */
	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return builder;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, 0).getBoolean("stopped", false);
	}
}
