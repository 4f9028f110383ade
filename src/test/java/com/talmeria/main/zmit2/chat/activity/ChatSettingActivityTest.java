/*
 * Drives one conversation's settings screen from end to end. alice, logged in with bob as a
 * friend, gets a text from bob and opens the settings from the chat. She toggles mute twice,
 * clears the history through its confirm dialog and starts a report. Each step is checked in the
 * local stores (ChatSettingDao, MsgDao and the conversation list) right after the click, so the
 * screen must have finished its writes by the time the click returns.
 */
package com.talmeria.main.zmit2.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.mainChina.R;

/** The settings of one conversation (mute, clear the history, report). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		// A fresh host is started for each test and stopped in tearDown.
		host = ChatHost.start();
		host.friends("bob", "bob12345", "alice");
		assertTrue(host.login("alice", "alice123"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Opens the settings the way a user would: it clicks the chat's settings button, takes the
	 * intent Robolectric recorded, checks its target and builds the activity from that same
	 * intent, so the extras reach the activity. It is called twice below to open a screen a second
	 * time.
	 */
	static ChatSettingActivity settingsOf(ChatActivity chat) {
		chat.findViewById(R.id.btn_chat_set).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
	}

	@Test
	public void muteClearAndReport() throws Exception {
		ChatHost.Phone bob = host.phone("bob");
		final ChatActivity chat = ChatActivityTest.chatWith("bob");
		bob.sendText("alice", "在吗");
		// Waits until bob's text shows as a single row in the chat, so that there is a history to
		// clear.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 1;
			}
		}, 10000));

		ChatSettingActivity settings = settingsOf(chat);
		// The first click mutes, and the stored setting for bob becomes true.
		settings.findViewById(R.id.no_sound_chat).performClick();
		assertTrue(ChatSettingDao.queryUser(UserDao.getUser("bob")));
		// the switch shows the stored state when the screen opens again
		settings.finish();
		settings = settingsOf(chat);
		// If the reopened switch had not picked up the stored true, this click would set it to
		// true again instead of unmuting.
		settings.findViewById(R.id.no_sound_chat).performClick();
		assertFalse(ChatSettingDao.queryUser(UserDao.getUser("bob")));

		settings.findViewById(R.id.st_clear).performClick();
		// The clear button asks first; clicking the positive button of the latest dialog confirms.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm, so the toast and the
		// deletions are done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除聊天记录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MsgDao.queryAll("bob").size());
		// Clearing also removes bob's row from the conversation list, not only his messages.
		assertNull(NoticeScreensTest.row("bob"));

		settings.findViewById(R.id.chat_report).performClick();
		// The report intent is only inspected and not launched; its reportedId extra must hold
		// bob's id.
		Intent report = shadowOf(settings).getNextStartedActivity();
		assertEquals(ReportedUserActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("bob", report.getStringExtra("reportedId"));
	}
}
