// Stand-in for the JPush SDK's receiver (cn.jpush.android.service.PushReceiver), which the manifest
// names. The SDK's push service hands each notification push to it; here nothing connects to a push
// service, so only a push broadcast sent inside the app reaches it. Unless push is stopped, it
// shows the push as the app's default builder says (icon, flags, defaults); a tap opens the app.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION = "cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY";
	private static final String CHANNEL = "push";
	private static int nextId = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_NOTIFICATION.equals(intent.getAction()) || JPushInterface.isPushStopped(context)) {
			return;
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送",
					NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		BasicPushNotificationBuilder style = JPushInterface.getDefaultPushNotificationBuilder();
		String title = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		b.setContentTitle(title).setContentText(intent.getStringExtra("cn.jpush.android.ALERT"))
				.setSmallIcon(style != null && style.statusBarDrawable != 0 ? style.statusBarDrawable
						: context.getApplicationInfo().icon);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			b.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_IMMUTABLE));
		}
		Notification notification = b.build();
		if (style != null) {
			notification.flags |= style.notificationFlags;
			notification.defaults = style.notificationDefaults;
		}
		manager.notify(nextId++, notification);
	}
}
