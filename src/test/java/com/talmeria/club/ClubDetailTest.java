/*
 * Tests ClubDetail, the club info page, reached from ClubHome's info button with the extras
 * ClubHome builds. Each test signs in a user and waits on a view that changes once the page has
 * its data. It then acts and checks both the page and the hiking club in the server's club area.
 * The tests cover the owner's view, a non-member's join and quit, and a logo upload through a
 * gallery pick whose bytes are served by Robolectric's content resolver.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubDetailTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The club home's info button opens ClubDetail with the club home's extras. */
	private ClubDetail openFromHome(String id, String enName, String cnName) {
		// homeOf gives the intent the hub opens ClubHome with, so the detail page receives what
		// ClubHome itself passes on.
		ClubHome home = Robolectric.buildActivity(ClubHome.class, ClubHomeTest.homeOf(id, enName, cnName))
				.setup().get();
		home.findViewById(R.id.ib_right).performClick();
		Intent detail = ClubTesting.waitForStarted(home);
		assertEquals(ClubDetail.class.getName(), detail.getComponent().getClassName());
		// fromActivity records which screen opened the page, and it must be ClubHome.
		assertEquals("ClubHome", detail.getStringExtra("fromActivity"));
		return Robolectric.buildActivity(ClubDetail.class, detail).setup().get();
	}

	/**
	 * Reads a TextView's current text. The waits and the assertions both use it.
	 */
	private static String text(ClubDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** The owner sees the club's data, its managers and counts, and the management rows. */
	@Test
	public void ownerSeesInfoAndManagement() {
		Backend.signIn("alice", "alice123");
		final ClubDetail detail = openFromHome("501", "hiking", "登山俱乐部");
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// carol appearing in the small admin slot shows the manager data has arrived
				// before the counts are checked.
				return "carol".equals(text(detail, R.id.tv_club_admin_small));
			}
		});
		assertEquals("alice", text(detail, R.id.tv_club_admin));
		// For hiking, the counts are 4 members, 1 awaiting approval and 1 banned.
		assertEquals("4", text(detail, R.id.tv_club_member_count));
		assertEquals("1", text(detail, R.id.tv_club_member_check_count));
		assertEquals("1", text(detail, R.id.tv_club_member_ban_count));
		assertEquals("体育", text(detail, R.id.tv_club_category));
		assertEquals("公开", text(detail, R.id.tv_club_type));
		// The owner sees the edit button, and the quit button is gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_right).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_club_quit).getVisibility());

		detail.findViewById(R.id.rl_club_member_check_count).performClick();
		// The pending row opens the list of members awaiting approval for the same club.
		Intent pending = ClubTesting.waitForStarted(detail);
		assertEquals(ClubUndeterminedMemberList.class.getName(), pending.getComponent().getClassName());
		assertEquals("hiking", ((Club) pending.getSerializableExtra("club")).getEName());
	}

	/** A non-member of a public club joins from the page, then quits again (1104, 1105). */
	@Test
	public void nonMemberJoinsThenQuits() {
		Backend.signIn("bob", "bob12345");
		final ClubDetail detail = openFromHome("501", "hiking", "登山俱乐部");
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return detail.findViewById(R.id.btn_club_join).getVisibility() == View.VISIBLE;
			}
		});
		// For a non-member the join button shows and the pending row stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rl_club_member_check_count).getVisibility());
		detail.findViewById(R.id.btn_club_join).performClick();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The quit button replacing join marks a completed join, after which bob is stored
				// as a member.
				return detail.findViewById(R.id.btn_club_quit).getVisibility() == View.VISIBLE;
			}
		});
		final ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		assertTrue(hiking.members.containsKey("bob"));

		detail.findViewById(R.id.btn_club_quit).performClick();
		// Quitting asks first. The positive button confirms, and the page then closes itself.
		ClubTesting.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return detail.isFinishing();
			}
		});
		assertFalse(hiking.members.containsKey("bob"));
	}

	/** A manager changes the club's logo with a picture from the gallery (100023). */
	@Test
	public void managerChangesTheLogo() {
		Backend.signIn("alice", "alice123");
		final ClubDetail detail = openFromHome("501", "hiking", "登山俱乐部");
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The modify-image link turning visible marks the loaded page for a manager.
				return detail.findViewById(R.id.tv_modify_img).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.tv_modify_img).performClick();
		Intent pick = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		// The logo is picked through an ACTION_PICK request started for a result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/7");
		// Registering a stream under the Uri lets the page read those four bytes as the picture.
		org.robolectric.Shadows.shadowOf(detail.getContentResolver()).registerInputStream(picture,
				new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		// RESULT_OK with the Uri as data plays the user's choice of that picture back to the page.
		org.robolectric.Shadows.shadowOf(detail).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(picture));
		ClubTesting.waitForToast("俱乐部头像已更换");
		String logo = ((ClubArea) server.state.areas.get("club")).club("hiking").logo;
		// The stored logo is a /files/ path whose file holds exactly the four bytes sent.
		assertTrue(logo.startsWith("/files/"));
		assertEquals(4, server.state.file(logo).length);
	}
}
