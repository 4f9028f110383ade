/*
 * Logs alice into the app against a chat host and sends her messages from bob's phone. Each test
 * then waits on Robolectric's shadow NotificationManager for a notification id. The tests use id 1
 * for the alert while the app is in front, id 0 for the background chat entry and id 2 for a
 * notice. Tests share the static StaticString.chat_sound and chat_vibrate switches, which tearDown
 * turns back on. setUp must log alice in before it asks for bob's phone, so that messages have a
 * logged-in receiver.
 */
package com.talmeria.main.zmit2.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.ClubChatActivity;
import com.talmeria.main.zmit2.chat.activity.NewMessage;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/** The alert for new messages, in the app and from the status bar when it is in the background. */
@RunWith(RobolectricTestRunner.class)
public class MsgReceiverTest {

	/**
	 * Started fresh in setUp and stopped in tearDown, so each test has its own host.
	 */
	private ChatHost host;
	private ChatHost.Phone bob;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
		host.friends("bob", "bob12345", "alice");
		assertTrue(host.login("alice", "alice123"));
		bob = host.phone("bob");
		// The app's NotificationManager. shadowOf on it exposes the posted notifications by id.
		notifications = (NotificationManager) AppApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		host.stop();
		// These are static and outlive a test, so a test that turns vibration off would otherwise
		// leave it off for the tests after it.
		StaticString.chat_sound = true;
		StaticString.chat_vibrate = true;
	}

	/**
	 * Polls for up to 10000 ms but ignores whether the wait succeeded, so on timeout it returns
	 * the shadow's null for an absent id and the caller fails on that.
	 */
	private Notification waitForNotification(final int id) {
		host.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(notifications).getNotification(id) != null;
			}
		}, 10000);
		return shadowOf(notifications).getNotification(id);
	}

	/** The phone's home screen comes to the front: the app goes to the background. */
	private static void goHome() {
		// The only running task now has the launcher on top, so code that reads the top task
		// through ActivityManager no longer finds the app there.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager am = (ActivityManager) AppApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(launcher));
	}

	/** The notification's own view, as the status bar draws it. */
	private static String text(Notification notification, int id) {
		// Inflates the RemoteViews into a throwaway FrameLayout parent so that its TextViews can
		// be looked up by id.
		View view = notification.contentView.apply(AppApplication.getApp(), new FrameLayout(AppApplication.getApp()));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void inTheAppANewMessageRingsVibratesAndLights() throws Exception {
		// A chat screen is set up first, so the app is in the foreground when bob's message
		// arrives.
		Robolectric.buildActivity(ClubChatActivity.class).setup();
		bob.sendText("alice", "你好");
		Notification alert = waitForNotification(1);
		// All three defaults are expected together while sound and vibration are both on (their
		// state after tearDown).
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
				alert.defaults);
	}

	@Test
	public void inTheBackgroundTheStatusBarCountsAndOpensTheChat() throws Exception {
		goHome();
		bob.sendText("alice", "第一条");
		Notification first = waitForNotification(0);
		assertEquals("bob发来一条消息", first.tickerText.toString());
		assertEquals("bob", text(first, R.id.talk_name));
		assertEquals("第一条", text(first, R.id.talk_msg));
		bob.sendText("alice", "第二条");
		// The second message updates notification 0 in place, so the test polls its text until the
		// count reads 2.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return "bob发来2条消息".equals(text(shadowOf(notifications).getNotification(0), R.id.talk_msg));
			}
		}, 10000));

		// getSavedIntent reads back the Intent that the notification's PendingIntent wraps.
		Intent open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("bob", ((User) open.getSerializableExtra("friend")).getUser_id());
		Robolectric.buildActivity(ChatActivity.class, open).setup();
		// Runs the work the chat screen posted to the main looper, which must happen before
		// notification 0 is gone.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void aMutedFriendIsQuietAndTheSettingsChooseSoundAndVibration() throws Exception {
		Robolectric.buildActivity(ClubChatActivity.class).setup();
		// Mutes bob. The later call on the same friend is expected to undo this, so the two calls
		// must stay paired.
		ChatSettingDao.update("bob");
		bob.sendText("alice", "静音时");
		// the app has taken the message in (its conversation shows it): the alert would have come with it
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				// Waits on the stored conversation list rather than on a notification, because a
				// muted message produces none to wait for.
				for (User talk : ChatUserListDao.query()) {
					if ("静音时".equals(talk.getLastmsg())) {
						return true;
					}
				}
				return false;
			}
		}, 10000));
		assertNull(shadowOf(notifications).getNotification(1));

		// Second call for bob, unmuting him. Turning vibration off then should drop
		// DEFAULT_VIBRATE from the defaults and keep sound and lights.
		ChatSettingDao.update("bob");
		StaticString.chat_vibrate = false;
		bob.sendText("alice", "不振动");
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, waitForNotification(1).defaults);
	}

	@Test
	public void aNoticeInTheBackgroundHasItsOwnAlertBesideTheChats() throws Exception {
		goHome();
		bob.sendText("alice", "在吗");
		waitForNotification(0);
		// Posts a 0908 request as bob straight to the server, outside the chat channel, to create
		// the notice.
		ChatHost.post(ChatHost.session("bob", "bob12345"),
				"{\"reqType\":\"0908\",\"touserid\":\"alice\",\"title\":\"周报\",\"text\":\"见附件\"}");
		// The notice uses id 2, so it sits beside chat entry 0 instead of replacing it.
		Notification mail = waitForNotification(2);
		assertEquals("bob给您发来新邮件：周报", text(mail, R.id.talk_msg));
		assertEquals(NewMessage.class.getName(),
				shadowOf(mail.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
