/*
 * Takes a broadcast carrying a list of Msg under "msg" and passes every message, in order, to
 * MsgManager.displayMsg. Along the way it decides whether the batch warrants an alert: once one
 * message calls for it, later messages are no longer checked. In the app it raises a notification
 * with sound and vibration chosen by the StaticString settings; outside the app it rebroadcasts
 * the first message instead.
 */
package com.talmeria.main.zmit2.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.List;

public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Latches: once true, later messages skip the check below.
		boolean notify = false;
		boolean can_chat = false;
		List<Msg> listMsg = (List<Msg>) intent
				.getSerializableExtra("msg");
		for (int i = 0; i < listMsg.size(); i++) {
			Msg msg = listMsg.get(i);
			if (!notify) {
				// Types 30 to 33 leave can_chat as the previous message set it. For example, a
				// type 0 message whose sender's setting gives true, followed by a type 31,
				// notifies for neither.
				if (!(msg.getMsgType() == 30 || msg.getMsgType() == 31
						|| msg.getMsgType() == 32 || msg.getMsgType() == 33)) {
					can_chat = ChatSettingDao.queryUser(UserDao.getUser(msg
							.getFrom()));
				}
				if ((msg.getMsgType() == 30 && msg.getM_ex().equals(
						"friend_re_add"))
						|| (msg.getMsgType() == 30 && msg.getM_ex().equals(
								"friend_del")) || (can_chat)) {
					Log.e("msg", "z执行了01");
					notify = false;
				} else {
					notify = true;
					Log.e("msg", "z执行了02");
				}
			}
			// Every message is displayed whatever the notify decision is.
			MsgManager.getInstance().displayMsg(listMsg.get(i));
		}
		Log.e("msg", "notify----->" + notify);
		Log.e("msg", "inApp---->" + AppApplication.getApp().isInApplication());
		if (notify && AppApplication.getApp().isInApplication()) {
			NotificationManager notificationManager = (NotificationManager) AppApplication
					.getApp().getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification();
			// a notification without an icon is refused by the system
			notification.icon = R.drawable.app_logo_notification;
			boolean sound = StaticString.chat_sound;
			boolean vibrate = StaticString.chat_vibrate;
			if (sound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (vibrate) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// The fixed id 1 makes each alert replace the previous one instead of stacking.
			notificationManager.notify(1, notification);

		} else if (!AppApplication.getApp().isInApplication()) {
			Log.e("msg", "不在应用内，开启推送。");
			Intent intentNotice2 = new Intent("com.talmeria.talmeria.MSG_NOTICE");
			// Outside the app only the first message of the batch is forwarded, whatever notify
			// is.
			intentNotice2.putExtra("msg", listMsg.get(0));
			AppApplication.getApp().sendBroadcast(intentNotice2);

		}

	}
}
