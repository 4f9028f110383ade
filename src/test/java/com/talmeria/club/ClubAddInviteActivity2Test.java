/*
 * Drives the club invitation screens in Robolectric and checks what ends up in the server's club
 * and chat areas. A new server is started before each test and stopped after it, so each test
 * begins from whatever state ClubTesting.start sets up. openInvite follows the owner's path from
 * the club page to the member list and then to the invite screen. Each screen is built from the
 * intent the previous one started, so a change to any of those extras breaks this test.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.activity.ChatMsgClubInviteActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.ChatArea;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

import de.pecheur.chips.ChipEditTextView;

/** Inviting users and answering an invitation. */
@RunWith(RobolectricTestRunner.class)
public class ClubAddInviteActivity2Test {

	/**
	 * Set by startServer and stopped by stopServer. Its state.areas map holds the club and chat
	 * data that the assertions read.
	 */
	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Looks the photo club up again on each call, so each assertion reads the club's state after
	 * the app's requests.
	 */
	private ClubArea.Club photo() {
		return ((ClubArea) server.state.areas.get("club")).club("photo");
	}

	/** bob, owner of the private photo club, opens its members and presses 邀请. */
	private ClubAddInviteActivity2 openInvite() {
		// bob signs in before the club page is built, so the page's requests go out as the owner.
		Backend.signIn("bob", "bob12345");
		Club club = new Club();
		club.setId("502");
		club.setEName("photo");
		club.setCnName("摄影俱乐部");
		Intent intent = new Intent();
		intent.putExtra("club", club);
		intent.putExtra("name", "摄影俱乐部");
		intent.putExtra("fromActivity", "ClubHome");
		final ClubDetail detail = Robolectric.buildActivity(ClubDetail.class, intent).setup().get();
		// The member check count row turning visible is the sign that the page has loaded.
		// Clicking the member row before then could act on an empty page.
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return detail.findViewById(R.id.rl_club_member_check_count).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.rl_club_member_count).performClick();
		// waitForStarted hands back the intent that ClubDetail launched, so ClubMemberAtivity gets
		// exactly the extras the app passed.
		ClubMemberAtivity members = Robolectric.buildActivity(ClubMemberAtivity.class,
				ClubTesting.waitForStarted(detail)).setup().get();
		// tv_right is the 邀请 button. The owner of this private club must see it.
		assertEquals(View.VISIBLE, members.findViewById(R.id.tv_right).getVisibility());
		members.findViewById(R.id.tv_right).performClick();
		Intent invite = ClubTesting.waitForStarted(members);
		// The invite screen is keyed by the club's English name, which is photo here.
		assertEquals("photo", invite.getStringExtra("clubEName"));
		return Robolectric.buildActivity(ClubAddInviteActivity2.class, invite).setup().get();
	}

	/** Bob invites alice; alice accepts from the invitation notice. */
	@Test
	public void inviteThenAccept() {
		final ClubAddInviteActivity2 invite = openInvite();
		((ChipEditTextView) invite.findViewById(R.id.cetv_content)).append("alice");
		// The name is appended into the chip field before submitting, as if typed.
		invite.findViewById(R.id.btn_submit).performClick();
		ClubTesting.waitForToast("邀请成功");
		// Exactly one invitation must exist, so a double submit would fail here.
		assertEquals(1, photo().invitations.size());
		ClubArea.Request invitation = photo().invitations.get(0);
		assertEquals("alice", invitation.user);
		// the invitation goes to alice as a club notice over the chat connection
		org.json.JSONObject published = ((ChatArea) server.state.areas.get("chat")).published.get(0);
		assertEquals("alice", published.optString("user"));
		// m_ex names the kind of notice. i must equal the invitation id, which is the same id
		// passed below as msgid.
		assertEquals("club_invite_apply", published.optJSONObject("json").optString("m_ex"));
		assertEquals(String.valueOf(invitation.id), published.optJSONObject("json").optString("i"));

		// the notice screen opens with what the club notice list passes (ClubManagerAdapter)
		Backend.signIn("alice", "alice123");
		Intent notice = new Intent();
		notice.putExtra("username", "bob");
		notice.putExtra("applyinfo", invitation.text);
		notice.putExtra("msgid", String.valueOf(invitation.id));
		notice.putExtra("clubnameen", "photo");
		notice.putExtra("url", "");
		notice.putExtra("f_user", "bob");
		ChatMsgClubInviteActivity answer = Robolectric.buildActivity(ChatMsgClubInviteActivity.class, notice).setup().get();
		answer.findViewById(R.id.tv_agree).performClick();
		ClubTesting.waitForToast("加入俱乐部成功");
		// Accepting both adds alice to the members and sets the invitation's status to Y.
		assertTrue(photo().members.containsKey("alice"));
		assertEquals("Y", invitation.status);
	}

	/** Inviting a user who does not exist is refused with the reason. */
	@Test
	public void unknownUserIsRefused() {
		ClubAddInviteActivity2 invite = openInvite();
		((ChipEditTextView) invite.findViewById(R.id.cetv_content)).append("nobody");
		invite.findViewById(R.id.btn_submit).performClick();
		// The refusal toast inlines the unknown name, and no invitation is stored.
		ClubTesting.waitForToast("用户nobody不存在");
		assertEquals(0, photo().invitations.size());
	}

	/** The older one-name invitation screen, opened with the extra its caller passes. */
	@Test
	public void oneNameInvitation() {
		Backend.signIn("bob", "bob12345");
		Intent intent = new Intent();
		intent.putExtra("clubEName", "photo");
		// This older screen is built directly with only clubEName, the one extra its caller
		// passes.
		ClubAddInviteActivity invite = Robolectric.buildActivity(ClubAddInviteActivity.class, intent).setup().get();
		((EditText) invite.findViewById(R.id.add_club_member_input)).setText("alice");
		invite.findViewById(R.id.add_club_member_submit).performClick();
		ClubTesting.waitForToast("邀请成功");
		// The first invitation on the club must name alice.
		assertEquals("alice", photo().invitations.get(0).user);
	}
}
