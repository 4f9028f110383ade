/*
 * Covers the older user home ZmitJiayeIndex and the screens reached from it: its counts and entry
 * buttons, the blacklist view of ZmitMyFriend, that list's handling of an ended session and of its
 * broadcast receiver, and the ZmitUserInfo profile. A local server runs per test with alice signed
 * in through signInAlice, and the friends area is read back to confirm removals. waitText, answer,
 * next and started from UserCentreScreens do the polling, dialog handling and lookup of started
 * screens.
 */
package com.talmeria.main.zmit2.home;

import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.answer;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.confirm;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.listShows;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.next;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.started;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.text;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.LoadingDialog;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.server.FriendsArea;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older user home of this package (ZmitJiayeIndex) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		signInAlice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theHomeShowsBadgesAndOpensItsEntries() {
		ZmitJiayeIndex home = Robolectric.buildActivity(ZmitJiayeIndex.class).setup().get();
		// one unread mail
		waitText(home, R.id.mit_id_jiaye_my_email_num, "1");
		assertEquals("alice", text(home, R.id.mit_id_jiaye_nick_username));
		assertEquals("1", text(home, R.id.mit_id_jiaye_my_club_num));
		home.findViewById(R.id.mit_id_home_my_email_button).performClick();
		assertEquals(ZmitMyEmail.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.mit_id_home_my_blackNUM_button).performClick();
		Intent black = started(home);
		assertEquals(ZmitMyFriend.class.getName(), black.getComponent().getClassName());
		// Item 5 opens ZmitMyFriend as the blacklist; item 4, used in the tests below, opens the
		// friend list.
		assertEquals(5, black.getIntExtra("item", 0));
	}

	@Test
	public void theOldBlacklistRemovesAUser() throws Throwable {
		// Puts bob on alice's blacklist through the app's own request before the list is opened,
		// so the list has a row to remove.
		new LogicProxy().sendBlackList("alice", "bob");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZmitMyFriend.class);
		i.putExtra("item", 5);
		ZmitMyFriend black = Robolectric.buildActivity(ZmitMyFriend.class, i).setup().get();
		final ListView list = (ListView) black.findViewById(R.id.mit_my_friend_listview);
		row(list, "bob").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list, "bob");
			}
		}, 10000));
		// The server's blacklist for alice must be empty, not just the row gone from the screen.
		assertTrue(((FriendsArea) server.state.areas.get("friends")).blacklistOf("alice").isEmpty());
	}

	/** A friend list whose first load finds the session ended opens the login. */
	@Test
	public void anEndedSessionOpensTheLoginFromTheFriendList() {
		// The session is ended on the server only, so the list's first load is what discovers it.
		server.state.signOut(server.state.users.get("alice"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZmitMyFriend.class);
		i.putExtra("item", 4);
		ZmitMyFriend friends = Robolectric.buildActivity(ZmitMyFriend.class, i).setup().get();
		assertEquals(LoginActivity.class.getName(), started(friends).getComponent().getClassName());
	}

	/** A closed friend list no longer listens for the login's broadcast. */
	@Test
	public void aClosedFriendListStopsListening() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZmitMyFriend.class);
		i.putExtra("item", 4);
		// Destroyed straight after setup; afterwards no receiver may remain for the action the
		// login broadcasts.
		Robolectric.buildActivity(ZmitMyFriend.class, i).setup().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("cn.abel.action.broadcast")));
	}

	private static Intent profileOf(String userName) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZmitUserInfo.class);
		i.putExtra("userName", userName);
		i.putExtra("userIconUrl", "");
		i.putExtra("num_userid", "x");
		return i;
	}

	@Test
	public void aProfileMenuWritesAMail() {
		ZmitUserInfo bob = Robolectric.buildActivity(ZmitUserInfo.class, profileOf("bob")).setup().get();
		waitText(bob, R.id.mit_id_userinfo_luntan_nickname, "Bob");
		bob.findViewById(R.id.mit_id_title_right).performClick();
		// The menu is a PopupWindow, reached through the application shadow's latest popup rather
		// than through the activity's views.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.mit_id_send_email).performClick();
		ZmitSendEmail write = next(bob, ZmitSendEmail.class);
		// The recipient field is filled with the user name "bob", not the nickname "Bob" shown on
		// the profile.
		assertEquals("bob", text(write, R.id.zmit_id_friendsID));
	}

	@Test
	public void anUnknownProfileClosesItsLoadingDialog() {
		Robolectric.buildActivity(ZmitUserInfo.class, profileOf("nobody")).setup();
		// answer dismisses the unknown-user message; after that no LoadingDialog may still be
		// showing.
		answer("该用户不存在");
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof LoadingDialog && shown.isShowing());
		}
	}
}
