package com.talmeria.main.zmit2.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.model.StaticString;

/** CHAT-1: the chat connection a login starts, and what it receives in the background. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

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

	private static User conversation(String name) {
		List<User> list = ChatUserListDao.query();
		for (User user : list) {
			if (name.equals(user.getUser_id())) {
				return user;
			}
		}
		return null;
	}

	@Test
	public void loginConnectsAndAMessageLandsInTheConversations() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		ChatHost.Phone bob = host.phone("bob");
		bob.sendText("alice", "你好，alice");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return conversation("bob") != null;
			}
		}, 10000));
		assertEquals("你好，alice", conversation("bob").getLastmsg());
		assertEquals("1", conversation("bob").getUnreadCount());
	}

	@Test
	public void aLoginElsewhereSignsThisAppOut() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		// alice logs in on another phone: a new session, and her client id takes the broker session over
		ChatHost.session("alice", "alice123");
		host.phone("alice");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return !StaticString.isLogin;
			}
		}, 15000));
		assertEquals("", StaticString.user_name);
	}

	@Test
	public void aLostConnectionWithTheSessionStillValidReconnects() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		// the broker drops the app's connection while alice's session is still hers (is_kick 0)
		host.chat.disconnect("alice");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return host.chat.connected("alice");
			}
		}, 15000));
		assertTrue(StaticString.isLogin);
	}
}
