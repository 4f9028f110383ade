/*
 * Checks one-to-one chat between the app, logged in as alice, and bob's phone on the broker. The
 * tests cover a sent text reaching bob and his reply showing, a message to a friend who removed
 * alice being held back with a toast, and a resend failing while the server is down. Each test
 * gets a new ChatHost, stopped afterwards, so connections, the message service and global login
 * state do not leak between tests. chatWith and rows are package-level so that ChatMediaTest
 * reuses them.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.mainChina.R;

/** One-to-one chat between alice (the app) and bob (his phone), through the broker. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The chat with a contact, opened as the conversation list opens it. */
	static ChatActivity chatWith(String name) {
		// The chat screen takes its partner from the "friend" extra, read from the local contact
		// store; every caller here logs in first, which is when the app loads its contacts.
		Intent intent = new Intent();
		intent.putExtra("friend", UserDao.getUser(name));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	static int rows(ChatActivity chat) {
		// The adapter's count includes header and footer views, so both are subtracted to count
		// only message rows; for example, one header, two messages and no footer give 3 − 1 − 0 =
		// 2.
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		return list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	@Test
	public void textGoesToTheFriendAndTheReplyShows() throws Exception {
		// bob asks and alice accepts before alice logs in, so the contacts she loads already list
		// bob.
		host.friends("bob", "bob12345", "alice");
		assertTrue(host.login("alice", "alice123"));
		final ChatHost.Phone bob = host.phone("bob");
		final ChatActivity chat = chatWith("bob");
		((EditText) chat.findViewById(R.id.et_msg)).setText("晚上一起吃饭吗？");
		chat.findViewById(R.id.send).performClick();
		// host.until is used instead of a plain UiWait: each poll hands services the app has just
		// started to MsgService, and the message goes out through that service.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return bob.received.size() == 1;
			}
		}, 10000));
		Msg got = bob.received.get(0);
		assertEquals("晚上一起吃饭吗？", got.getContent());
		assertEquals("alice", got.getFrom());
		// The input box is emptied once the text goes out.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());

		bob.sendText("alice", "好啊");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				// Two rows: alice's sent text and bob's reply.
				return rows(chat) == 2;
			}
		}, 10000));
		// The reply is also the last entry in the message cache, not only a drawn row.
		assertEquals("好啊", MsgManager.getInstance().getAllMsgCache().getLast().getContent());
	}

	@Test
	public void aFriendWhoDroppedMeGetsNothingAndTheMessageWaits() throws Exception {
		host.friends("bob", "bob12345", "alice");
		// bob takes alice off his list: alice still lists him, but not both ways (is_each "0")
		ChatHost.post(ChatHost.session("bob", "bob12345"), "{\"reqType\":\"08032\",\"numFriendsId\":\"alice\"}");
		assertTrue(host.login("alice", "alice123"));
		ChatActivity chat = chatWith("bob");
		((EditText) chat.findViewById(R.id.et_msg)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				// showedToast matches any toast shown so far, not just the latest; the text
				// includes its trailing space.
				return ShadowToast.showedToast("你被删了 ");
			}
		}, 5000));
		Msg kept = MsgManager.getInstance().getAllMsgCache().getLast();
		// The message stays in the cache marked not sent, instead of being dropped.
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND, kept.getSendStatus());
	}

	@Test
	public void aMessageSentAgainWhileTheChatServerIsDownIsMarkedNotSentAgain() throws Exception {
		host.friends("bob", "bob12345", "alice");
		assertTrue(host.login("alice", "alice123"));
		ChatActivity chat = chatWith("bob");
		// the server goes away, and the app loses its chat connection: a text waits, not sent
		host.server.stop();
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return !AppApplication.getApp().isMqttConnect();
			}
		}, 10000));
		((EditText) chat.findViewById(R.id.et_msg)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		// The first position after the headers holds the only message, the text just entered.
		final Msg waiting = (Msg) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND, waiting.getSendStatus());

		// sent again from its menu: it can't go out, and shows as not sent once more
		NoticeScreensTest.child(list, list.getHeaderViewsCount()).findViewById(R.id.chat_text).performLongClick();
		// The long press opens the message's menu, and clickOnItem(2) picks its third entry, which
		// resends the message.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		// Idling the main looper runs the menu's handler, so the status reads sending right away,
		// before the attempt fails in the background.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_SENDING, waiting.getSendStatus());
		// The status goes back to not sent only once the attempt has failed, so the wait allows up
		// to 15 s.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return waiting.getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_NOT_SEND;
			}
		}, 15000));
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND,
				MsgManager.getInstance().getAllMsgCache().getLast().getSendStatus());
		// The row is fetched again after the status change, and its not-sent marker must be
		// visible.
		assertEquals(View.VISIBLE, NoticeScreensTest.child(list, list.getHeaderViewsCount())
				.findViewById(R.id.chat_notsend_logo).getVisibility());
	}
}
