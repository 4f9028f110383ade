/*
 * Exercises club search reached through the hub. find opens ZmitNewClubIndex, touches its category
 * section and taps the search icon, then builds ClubSearch from the started intent. It types a
 * key, presses Enter and waits until the result list has rows. Both tests read results through the
 * shared list field and tap the first row with tapFirst: one expects the club home to start, the
 * other a join confirmation whose acceptance the server records.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubSearchTest {

	private StandInServer server;
	private ClubSearch search;
	private ListView list;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The hub's search icon opens the search; typing a name and Enter lists the clubs found. */
	private void find(String text) {
		ZmitNewClubIndex hub = Robolectric.buildActivity(ZmitNewClubIndex.class).setup().get();
		// The touch on the category section comes first; ZmitNewClubIndexTest checks that the
		// search icon is visible once this section has been touched.
		hub.findViewById(R.id.club_select_section_classification).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		hub.findViewById(R.id.searchClub).performClick();
		Intent intent = ClubTesting.waitForStarted(hub);
		search = Robolectric.buildActivity(ClubSearch.class, intent).setup().get();
		EditText key = (EditText) search.findViewById(R.id.etClubKey);
		key.setText(text);
		// Enter on the key field, not a button, submits the search; only a key-down event is sent.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		list = (ListView) search.findViewById(R.id.plvClub);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Polled until the adapter exists and holds at least one club, so an empty result
				// times the test out after ten seconds.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	private void tapFirst() {
		// Clicks position 0 with a freshly built row view; this list's items are read with no
		// header offset, as getItem(0) above shows.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** A member finds the club by its Chinese name and enters it. */
	@Test
	public void memberFindsAndEnters() {
		Backend.signIn("bob", "bob12345");
		find("摄影");
		assertEquals("photo", ((Club) list.getAdapter().getItem(0)).getEName());
		tapFirst();
		Intent home = ClubTesting.waitForStarted(search);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
	}

	/** A non-member of a public club is offered to join it and joins at once (1126 then 1104). */
	@Test
	public void nonMemberJoinsAPublicClub() {
		Backend.signIn("bob", "bob12345");
		find("hik");
		tapFirst();
		AlertDialog confirm = ClubTesting.waitForDialog();
		// press idles the main looper so the confirmation's listener sends the join before the
		// toast wait starts.
		ClubTesting.press(confirm, DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitForToast("加入俱乐部成功");
		assertEquals(true, ((ClubArea) server.state.areas.get("club")).club("hiking").members.containsKey("bob"));
	}
}
