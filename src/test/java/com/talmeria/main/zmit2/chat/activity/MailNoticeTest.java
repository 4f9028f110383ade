/*
 * Follows a site mail from bob's 0908 request, sent on his own session, to alice's app. The notice
 * row with id -4 appears with type 31 and one unread. The NewMessage screen then lists bob's mail
 * with its title, and tapping it opens Email, whose body text comes to read what bob sent. Each
 * stage waits through host.until, since the delivery and both screens fill in only after a delay.
 */
package com.talmeria.main.zmit2.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.jiaye.Email;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.mainChina.R;

/** A new site mail is announced (type 31), listed among the new mails and read. */
@RunWith(RobolectricTestRunner.class)
public class MailNoticeTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aNewMailIsAnnouncedListedAndRead() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		ChatHost.post(ChatHost.session("bob", "bob12345"),
				"{\"reqType\":\"0908\",\"touserid\":\"alice\",\"title\":\"明天开会\",\"text\":\"上午十点，三楼会议室。\"}");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return NoticeScreensTest.row("-4") != null;
			}
		}, 10000));
		assertEquals("31", NoticeScreensTest.row("-4").getLastMsgType());
		assertEquals("1", NoticeScreensTest.row("-4").getUnreadCount());

		final NewMessage screen = Robolectric.buildActivity(NewMessage.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.plvMyFriend);
		// The adapter also counts the list's header views, so only a count above them means a mail
		// row has arrived.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		}, 10000));
		// the newest first: bob's new mail, then the one from before that is still unread
		View row = NoticeScreensTest.child(list, list.getHeaderViewsCount());
		// Position getHeaderViewsCount() is the first real row, which the note above says holds
		// bob's new mail.
		assertEquals("bob", ((TextView) row.findViewById(R.id.tvFriendName)).getText().toString());
		assertEquals("明天开会", ((TextView) row.findViewById(R.id.tvFriendMsg)).getText().toString());
		row.performClick();
		// Idling lets the click's posted work start the Email screen before its intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent read = shadowOf(screen).getNextStartedActivity();
		assertEquals(Email.class.getName(), read.getComponent().getClassName());
		Email mail = Robolectric.buildActivity(Email.class, read).setup().get();
		final TextView text = (TextView) mail.findViewById(R.id.mit_id_email_text);
		// The body arrives after the screen is set up, so the test polls the text view until it
		// matches.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return "上午十点，三楼会议室。".equals(text.getText().toString());
			}
		}, 10000));
	}
}
