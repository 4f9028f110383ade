/*
 * Tests the category club list ClubSectionList, which open builds directly from the clubType, name
 * and titlebar extras, and the older ClubIndex grid that starts it. firstClubShown waits for a
 * data row beyond the header and footer views and returns the first club. The tests tap that club
 * to check who may enter: anyone may open the sports category's hiking club, but only a member may
 * open the art category's photo club. The last test cuts the host after the list has loaded, so
 * only the club check made on tap fails.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubSectionListTest {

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
	 * group is the numeric clubType the screen reads; the tests pair 3 with 体育 and 15 with 艺术, and
	 * 3 with 体育 is also what ClubIndex sends for its third cell.
	 */
	private ClubSectionList open(int group, String label) {
		Intent intent = new Intent();
		intent.putExtra("clubType", group);
		intent.putExtra("name", "俱乐部");
		intent.putExtra("titlebar", label);
		return Robolectric.buildActivity(ClubSectionList.class, intent).setup().get();
	}

	private Club firstClubShown(final ClubSectionList list) {
		final ListView rows = (ListView) list.findViewById(R.id.plvClub);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// More rows than header plus footer means at least one club; a load that stays
				// empty makes until return false, and the assert fails after ten seconds.
				return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		}, 10000));
		// The item at index getHeaderViewsCount() is the first club row.
		return (Club) rows.getAdapter().getItem(rows.getHeaderViewsCount());
	}

	/** A category lists its clubs; a public club opens for anyone (1126). */
	@Test
	public void categoryListsItsClubsAndOpensAPublicOne() {
		final ClubSectionList list = open(3, "体育");
		Club club = firstClubShown(list);
		assertEquals("hiking", club.getEName());

		ListView rows = (ListView) list.findViewById(R.id.plvClub);
		android.view.View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		// The click goes to the inner listview_item_club view of a row built by getView, not
		// through the ListView's item click.
		row.findViewById(R.id.listview_item_club).performClick();
		Intent home = ClubTesting.waitForStarted(list);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		assertEquals("hiking", ((Club) home.getSerializableExtra("club")).getEName());
	}

	/** A private club stays closed to a non-member; its member gets in. */
	@Test
	public void privateClubOpensOnlyForMembers() {
		Backend.signIn("alice", "alice123");
		ClubSectionList list = open(15, "艺术");
		assertEquals("photo", firstClubShown(list).getEName());
		ListView rows = (ListView) list.findViewById(R.id.plvClub);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
				.findViewById(R.id.listview_item_club).performClick();
		// alice is not a member of the photo club, so the screen refuses with this toast and
		// starts nothing.
		ClubTesting.waitForToast("私密俱乐部非成员不能进入");
		assertNull(shadowOf(list).getNextStartedActivity());

		// A new list is opened after switching to bob, and the same tap on photo now starts
		// ClubHome.
		Backend.signIn("bob", "bob12345");
		list = open(15, "艺术");
		firstClubShown(list);
		rows = (ListView) list.findViewById(R.id.plvClub);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
				.findViewById(R.id.listview_item_club).performClick();
		assertEquals(ClubHome.class.getName(), ClubTesting.waitForStarted(list).getComponent().getClassName());
	}

	/** The older club tab that the bottom bars open (no extras) shows the same categories. */
	@Test
	public void olderClubTabOpensACategory() {
		ClubIndex index = Robolectric.buildActivity(ClubIndex.class, new Intent()).setup().get();
		android.widget.GridView grid = (android.widget.GridView) index.findViewById(R.id.clubMain);
		assertEquals(16, grid.getAdapter().getCount());
		// Position 2, the third of the 16 cells, is the sports category; it must start the list
		// with clubType 3 and title 体育.
		grid.performItemClick(null, 2, 2);
		Intent list = ClubTesting.waitForStarted(index);
		assertEquals(ClubSectionList.class.getName(), list.getComponent().getClassName());
		assertEquals(3, list.getIntExtra("clubType", 0));
		assertEquals("体育", list.getStringExtra("titlebar"));
	}

	/** A club check that cannot reach the server closes its loading circle under the error. */
	@Test
	public void failedClubCheckClosesTheLoadingCircle() {
		ClubSectionList list = open(3, "体育");
		firstClubShown(list);
		// The host changes only after firstClubShown, so the list has loaded and the failure hits
		// the club check made on tap.
		StaticString.setHost("http://127.0.0.1:1");
		ListView rows = (ListView) list.findViewById(R.id.plvClub);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
				.findViewById(R.id.listview_item_club).performClick();
		assertEquals("获取数据或者网络连接失败", ClubTesting.messageOf(ClubTesting.waitForDialog()));
		// Every ProgressDialog shown so far must be closed once the error alert is up; other
		// dialogs may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}
}
