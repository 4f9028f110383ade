/*
 * Covers club invitation notices from the server's clubs area through to the app's ClubManager
 * list and ChatMsgClubInviteActivity. Each test goes through invite, which logs alice in, posts a
 * 1100 request from bob's own session and waits for the notice row with id -3 to reach the local
 * conversation list. The tests then do one of three things. They accept through the invitation
 * screen, meet an invitation already refused on the server, or lose the network before accepting.
 * Each then checks the row's button and labels, the toasts and the server's club membership.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;

/** Club notices (type 33) as the clubs area sends them, listed and answered in the app. */
@RunWith(RobolectricTestRunner.class)
public class ClubNoticeTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** alice logs in and bob invites her to the club; its notice row arrives. */
	private void invite(String club) throws Exception {
		assertTrue(host.login("alice", "alice123"));
		// club is spliced into the JSON text as it stands, so it must be a plain key such as photo
		// or chess.
		ChatHost.post(ChatHost.session("bob", "bob12345"),
				"{\"reqType\":\"1100\",\"clubName\":\"" + club + "\",\"invitee\":\"alice\"}");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				// The row with id -3 is the one the assertions below expect to carry type 33 and
				// one unread.
				return NoticeScreensTest.row("-3") != null;
			}
		}, 10000));
	}

	@Test
	public void anInvitationIsListedOpenedAndAccepted() throws Exception {
		// bob, who runs the photo club, invites alice from his phone
		invite("photo");
		assertEquals("33", NoticeScreensTest.row("-3").getLastMsgType());
		assertEquals("1", NoticeScreensTest.row("-3").getUnreadCount());

		// The controller is kept so the screen can be paused and resumed later, which reloads the
		// list.
		ActivityController<ClubManager> screen = Robolectric.buildActivity(ClubManager.class).setup();
		ClubManager notices = screen.get();
		final ListView list = (ListView) notices.findViewById(R.id.plvMyFriend);
		assertEquals(1, list.getAdapter().getCount());
		View row = NoticeScreensTest.child(list, 0);
		assertEquals("bob", ((TextView) row.findViewById(R.id.tvFriendName)).getText().toString());
		// The list shows the club's display name, not the key photo that was passed to invite.
		assertEquals("摄影俱乐部", ((TextView) row.findViewById(R.id.tvClubname)).getText().toString());
		// The handle button is visible while the invitation is still open.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnMyUserHandle).getVisibility());
		row.performClick();
		Intent open = shadowOf(notices).getNextStartedActivity();
		assertEquals(ChatMsgClubInviteActivity.class.getName(), open.getComponent().getClassName());
		// The activity is built from the started intent, so the invite screen gets the notice's
		// extras.
		final ChatMsgClubInviteActivity invitation = Robolectric.buildActivity(ChatMsgClubInviteActivity.class, open)
				.setup().get();
		assertEquals("bob邀请您加入俱乐部摄影俱乐部",
				((TextView) invitation.findViewById(R.id.tv_applyinfo)).getText().toString());
		invitation.findViewById(R.id.tv_agree).performClick();
		final ClubArea clubs = (ClubArea) host.server.state.areas.get("club");
		// The test takes the screen's finishing as the end of the accept, and only then checks the
		// server's member map.
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return invitation.isFinishing();
			}
		}, 10000));
		assertTrue(clubs.club("photo").members.containsKey("alice"));

		// back on the list the notice reads as settled
		screen.pause().resume();
		// The row view is fetched again after the resume rather than reused from before.
		row = NoticeScreensTest.child(list, 0);
		// Once settled, the handle button is gone and the followed label shows in its place.
		assertEquals(View.GONE, row.findViewById(R.id.btnMyUserHandle).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvFollowed).getVisibility());
	}

	@Test
	public void anInvitationSettledElsewhereReadsAsHandled() throws Exception {
		invite("chess");
		// alice refused it on her other phone meanwhile
		ClubArea clubs = (ClubArea) host.server.state.areas.get("club");
		// Marks the chess club's first invitation refused directly in the server state, without
		// telling the app.
		clubs.club("chess").invitations.get(0).status = "N";

		ClubManager notices = Robolectric.buildActivity(ClubManager.class).setup().get();
		final ListView list = (ListView) notices.findViewById(R.id.plvMyFriend);
		// Tapping the row's handle button answers the invitation in place, without the invite
		// screen; the server's reply decides which toast appears.
		NoticeScreensTest.child(list, 0).findViewById(R.id.btnMyUserHandle).performClick();
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return "已经处理过".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		View row = NoticeScreensTest.child(list, 0);
		// The row takes the refused label from the server's answer and hides the handle button.
		assertEquals("已拒绝", ((TextView) row.findViewById(R.id.tvFollowed)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.btnMyUserHandle).getVisibility());
		// The refusal also means alice was never added to the club.
		assertTrue(!clubs.club("chess").members.containsKey("alice"));
	}

	@Test
	public void acceptingWithoutNetworkSaysSo() throws Exception {
		invite("photo");
		ClubManager notices = Robolectric.buildActivity(ClubManager.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.plvMyFriend);
		// the network is gone: nothing answers at the server's address
		StaticString.setHost("http://127.0.0.1:1");
		NoticeScreensTest.child(list, 0).findViewById(R.id.btnMyUserHandle).performClick();
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return "网络连接异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}
}
