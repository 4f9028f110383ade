/*
 * Signs alice in through Backend.signIn and bob directly in server.state, then opens OnlineUser
 * and waits for its list to hold three rows on page 1/1. It checks that row 2 is bob, follows the
 * click on that row into Person, and checks the nickname and the minutes-online text against the
 * time passed since bob signed in.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.jiaye.Person;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The online users list, as MainIndex's header opens it, to a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUserTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheUsersWithALiveSessionAndOpensAProfile() {
		Backend.signIn("alice", "alice123");
		// Taken in whole seconds just before bob signs in, so it bounds the minutes Person may
		// report.
		long since = System.currentTimeMillis() / 1000;
		server.state.signIn(server.state.users.get("bob"));
		final OnlineUser a = Robolectric.buildActivity(OnlineUser.class, new Intent()).setup().get();
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Only the count and row 2 are checked; rows 0 and 1 are not looked at.
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		}, 10000));
		assertEquals("1/1", ((TextView) a.findViewById(R.id.tShowPage)).getText().toString());
		// getView with no convert view builds the row afresh, so its id text can be read without
		// laying out the list.
		TextView id = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.id);
		assertEquals("bob", id.getText().toString());

		// Position 2 and id 2 go to the item click listener; no row view is passed.
		list.performItemClick(null, 2, 2);
		Intent person = shadowOf(a).getNextStartedActivity();
		assertEquals(Person.class.getName(), person.getComponent().getClassName());
		assertEquals("bob", person.getStringExtra("username"));
		final Person p = Robolectric.buildActivity(Person.class, person).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ((TextView) p.findViewById(R.id.shenfen)).getText().toString().contains("昵称：[Bob]");
			}
		}, 10000));
		// the minutes since bob signed in: none on a quick run, more on a slow one
		String online = ((TextView) p.findViewById(R.id.neirong)).getText().toString();
		// The regex allows only digits inside the fixed text, and replaceAll keeps just those
		// digits. For example, after 130 s the bound is 130 / 60 = 2, so 0, 1 or 2 minutes passes
		// and 3 fails.
		assertTrue(online, online.matches("\\[目前在站上已在线\\d+分钟\\]") && Long.parseLong(
				online.replaceAll("\\D", "")) <= (System.currentTimeMillis() / 1000 - since) / 60);
	}
}
