package com.talmeria.main.zmit2.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.model.StaticString;

/** CHAT-1: the chat connection a login starts, and how it ends or comes back. */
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
