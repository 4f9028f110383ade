/*
 * Tests the hiking club's pending-application list, signed in as alice. openFirstApplication goes
 * from the club detail's check-count row to ClubUndeterminedMemberList, waits for a row and
 * returns the first one; decide taps that row's manage button and returns the dialog it opens.
 * Accepting and refusing are verified in the server's hiking record through hiking(). The
 * application's status becomes Y or N, and grace joins the members only when accepted. The last
 * test adds a nameless application on the server before the list loads.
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubUndeterminedMemberListTest {

	private StandInServer server;
	private ListView list;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reads the server's own club record, so assertions see what the requests changed rather than
	 * what the screen shows.
	 */
	private ClubArea.Club hiking() {
		return ((ClubArea) server.state.areas.get("club")).club("hiking");
	}

	private View openFirstApplication() {
		Backend.signIn("alice", "alice123");
		ClubDetail detail = ClubMemberAtivityTest.detailOfHiking();
		detail.findViewById(R.id.rl_club_member_check_count).performClick();
		ClubUndeterminedMemberList pending = Robolectric.buildActivity(ClubUndeterminedMemberList.class,
				ClubTesting.waitForStarted(detail)).setup().get();
		list = (ListView) pending.findViewById(R.id.club_undetermined_member_list);
		ClubTesting.waitForRows(list, 1);
		// Built with a null convertView after the header offset, this is the first application
		// row; the list field is also kept for the tests' later waits.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** The accept/refuse dialog the row's button opens. */
	private Dialog decide(View row) {
		row.findViewById(R.id.club_undetermined_member_manage_img).performClick();
		// getLatestDialog is read right after the click, so the dialog must be shown during
		// performClick itself.
		return ShadowDialog.getLatestDialog();
	}

	/** The application with its message; accepting makes the applicant a member. */
	@Test
	public void acceptAnApplication() {
		View row = openFirstApplication();
		assertEquals("grace", ((TextView) row.findViewById(R.id.club_undetermined_member_name)).getText().toString());
		assertEquals("我也喜欢爬山",
				((TextView) row.findViewById(R.id.club_undetermined_member_application_text)).getText().toString());
		decide(row).findViewById(R.id.club_undetermined_access).performClick();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Accepting is awaited until no data rows remain, grace's single application
				// having left the list.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0;
			}
		});
		assertTrue(hiking().members.containsKey("grace"));
		assertEquals("Y", hiking().applications.get("grace").status);
	}

	/** Refusing leaves the applicant out. */
	@Test
	public void refuseAnApplication() {
		decide(openFirstApplication()).findViewById(R.id.club_undetermined_refuse).performClick();
		// Refusing is awaited on the server's status rather than on the list.
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return "N".equals(hiking().applications.get("grace").status);
			}
		});
		assertFalse(hiking().members.containsKey("grace"));
	}

	/** An application without a user name shows as a blank row instead of breaking the list. */
	@Test
	public void applicationWithoutANameShowsBlank() {
		// The empty key and empty user go in before openFirstApplication, so the list loads them
		// together with grace's application.
		hiking().applications.put("", new ClubArea.Request());
		hiking().applications.get("").user = "";
		openFirstApplication();
		ClubTesting.waitForRows(list, 2);
		// The nameless application is expected in the second data row, after grace's.
		View blank = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("", ((TextView) blank.findViewById(R.id.club_undetermined_member_name)).getText().toString());
	}
}
