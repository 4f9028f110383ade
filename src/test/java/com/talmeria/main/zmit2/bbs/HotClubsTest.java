/*
 * Drives the forum screen's hot-recommended tab down to a club row and checks where the tap leads:
 * a member reaches the club home screen, and a non-member gets a dialog whose message ends up in
 * the server's club record. Each test resets the static login state and starts a fresh server
 * before it, and stops the server after it, so no sign-in or data carries over between tests. In
 * every test, signing in happens before tapHotClub, because whether the tap opens the club or the
 * application dialog depends on who is logged in.
 */
package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** The live way into a club: FORUM → 热门推荐 → 当前热门俱乐部. */
@RunWith(RobolectricTestRunner.class)
public class HotClubsTest {

	private StandInServer server;
	private BbsActivity bbs;

	@Before
	public void setUp() {
		// Static state keeps its values across tests unless it is reset, so each test clears it to
		// begin logged out with no cached app data.
		StaticString.appData.clear();
		StaticString.isLogin = false;
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void tapHotClub(String name) {
		// A new activity is built on each call and kept in bbs, so a test can later read the
		// screen it starts through nextStarted.
		bbs = Robolectric.buildActivity(BbsActivity.class).setup().get();
		((RadioButton) bbs.findViewById(R.id.tab_hotRecommended)).performClick();
		// The tab's content is the fragment the app registers in AppApplication's list under its
		// class name; searching its root view instead of the whole activity scopes every text wait
		// to this tab.
		View hot = AppApplication.getFragmentlist().get(HotRecommendedFragment.class.getName()).getView();
		assertNotNull(await(hot, "当前热门版面"));
		((ExpandableListView) hot.findViewById(R.id.elv_list)).setSelectedGroup(1);
		// The expandable list's group at index 1 is selected before the club name is awaited;
		// row() then climbs from the matched text to the list's direct child, and that row is the
		// view that gets clicked.
		row(await(hot, name)).performClick();
	}

	/** A member taps a private club; its detail (1103) opens the club home. */
	@Test
	public void memberOpensAClub() {
		Backend.signIn("bob", "bob12345");
		tapHotClub("摄影俱乐部");
		Intent home = nextStarted(bbs);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		assertEquals("photo", ((Club) home.getSerializableExtra("club")).getEName());
	}

	/** A club still opens when no board is hot. */
	@Test
	public void clubOpensWhenNoBoardIsHot() {
		// Empties bm on every board of the server's forum area before the app loads anything,
		// which gives the test's no-hot-board case while the clubs stay listed.
		for (ForumArea.Board board : ((ForumArea) server.state.areas.get("forum")).boards.values()) {
			board.bm.clear();
		}
		Backend.signIn("bob", "bob12345");
		tapHotClub("摄影俱乐部");
		assertEquals(ClubHome.class.getName(), nextStarted(bbs).getComponent().getClassName());
	}

	/** A non-member applies with a message (1117 then 1104). */
	@Test
	public void nonMemberAppliesWithAMessage() {
		Backend.signIn("alice", "alice123");
		tapHotClub("摄影俱乐部");
		final AlertDialog[] dialog = new AlertDialog[1];
		// The dialog appears only after the server's answers come back, so the latest dialog is
		// polled; a showing dialog without R.id.editText is not the application dialog and does
		// not count.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
				return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(R.id.editText) != null;
			}
		}, 10000));
		((EditText) dialog[0].findViewById(R.id.editText)).setText("周末常去拍照");
		// The positive button sends the typed text as the application message.
		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Reads the server's own record of the photo club, so the check does not rely on any app
		// screen.
		final ClubArea.Club photo = ((ClubArea) server.state.areas.get("club")).club("photo");
		// The request completes some time after the click, so the server side is polled for up to
		// 10 s until alice's entry exists.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return photo.applications.containsKey("alice");
			}
		}, 10000));
		assertEquals("周末常去拍照", photo.applications.get("alice").text);
	}
}
