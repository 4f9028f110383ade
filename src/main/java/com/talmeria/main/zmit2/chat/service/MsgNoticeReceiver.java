package com.talmeria.main.zmit2.chat.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmeria.main.zmit2.chat.entity.Msg;

/**
 * Receives com.talmeria.talmeria.MSG_NOTICE. With "msg" (a message that came while the app was in
 * the background, sent by MsgReceiver) the message joins the NotifyQueue, which shows it in the
 * status bar. With "cancel" (a screen that shows such messages came to the front) the notification
 * of that kind goes away: "cancel" the chat's (id 0, and the queue starts afresh), "cancel1" to
 * "cancel4" those of friend requests, mail, topic replies and club notices (ids 1 to 4).
 */
public class MsgNoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String cancel = intent.getStringExtra("cancel");
		if (cancel != null) {
			int id = "cancel".equals(cancel) ? 0 : Integer.parseInt(cancel.substring("cancel".length()));
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(id);
			if (id == 0) {
				NotifyQueue.getInstance(context).setNotifyQueue(null);
			}
			return;
		}
		Msg msg = (Msg) intent.getSerializableExtra("msg");
		if (msg != null) {
			NotifyQueue.getInstance(context).add(msg);
		}
	}
}
