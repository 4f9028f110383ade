/*
 * Checks the two lists on the chat home against a host where bob is alice's friend. In the first
 * test bob sends two texts, the test waits for his conversation row to read 2 unread, then it
 * builds the home and clicks that row to get a ChatActivity intent that carries bob as a
 * serialized User. The second test switches the segment control to contacts and expects one
 * contact under the letter B whose click opens bob's profile. Each test logs in on its own after
 * setUp.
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
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.view.SegmentButton;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;

/** Conversations with unread counts and contacts A-Z, on the chat home. */
@RunWith(RobolectricTestRunner.class)
public class ClubChatActivityTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
		host.friends("bob", "bob12345", "alice");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void conversationsShowUnreadAndOpenTheChat() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		ChatHost.Phone bob = host.phone("bob");
		bob.sendText("alice", "第一条");
		bob.sendText("alice", "第二条");
		// The wait is on the stored conversation row, so the home built afterwards reads a settled
		// count instead of racing the delivery.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return NoticeScreensTest.row("bob") != null
						&& "2".equals(NoticeScreensTest.row("bob").getUnreadCount());
			}
		}, 10000));
		ClubChatActivity home = Robolectric.buildActivity(ClubChatActivity.class).setup().get();
		ListView talk = (ListView) home.findViewById(R.id.talk_lv);
		// There is exactly one conversation, because both texts fold into bob's single row.
		assertEquals(1, talk.getAdapter().getCount());
		View row = NoticeScreensTest.child(talk, 0);
		// child lays the list out first, and performItemClick then fires the list's item listener
		// as a tap on position 0 would.
		talk.performItemClick(row, 0, 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob", ((com.talmeria.main.zmit2.chat.entity.User) chat.getSerializableExtra("friend")).getUser_id());
	}

	@Test
	public void contactsAreSortedAndOpenTheProfile() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		ClubChatActivity home = Robolectric.buildActivity(ClubChatActivity.class).setup().get();
		((SegmentButton) home.findViewById(R.id.segment_button)).check(1);
		// Index 1 selects the contacts side; idling lets the switch and the list fill run before
		// the list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView contacts = (ListView) home.findViewById(R.id.contract_list);
		assertEquals(1, contacts.getAdapter().getCount());
		View row = NoticeScreensTest.child(contacts, 0);
		// The catalog view shows the section letter above the contact.
		assertEquals("B", ((TextView) row.findViewById(R.id.catalog)).getText().toString());
		assertEquals("bob", ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString());
		// The contact opens from a click on the row view itself, not through the list's item
		// listener, and the idle lets that click start the profile.
		row.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("userName"));
	}
}
