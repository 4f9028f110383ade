// Stand-in for the JPush SDK: how push notifications look (icon, flags, defaults); the stand-in
// PushReceiver builds each push's notification from it.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
