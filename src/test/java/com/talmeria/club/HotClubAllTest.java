/*
 * Tests HotClubAll, which open builds from two Club objects passed in the clubs extra, so the list
 * itself needs no server read. tap builds a row and clicks its listview_item_club view. Opening
 * row 0 starts ClubHome for hiking. Tapping row 1 as alice leads to the application dialog, and
 * the server records the typed text for photo.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotClubAllTest {

	private StandInServer server;
	private HotClubAll all;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Only the id, both names and approval state 1 are filled in; every other field keeps the
	 * value a new Club starts with.
	 */
	private static Club club(String id, String en, String cn) {
		Club c = new Club();
		c.setId(id);
		c.setEName(en);
		c.setCnName(cn);
		c.setClubApprovalState("1");
		return c;
	}

	/** The list as the hub's "more" link passes it: the hot clubs read from 1120. */
	private void open() {
		ArrayList<Club> clubs = new ArrayList<Club>();
		clubs.add(club("501", "hiking", "登山俱乐部"));
		clubs.add(club("502", "photo", "摄影俱乐部"));
		Intent intent = new Intent();
		// The ArrayList of Club objects goes in as a serializable extra, as the screen reads it.
		intent.putExtra("clubs", clubs);
		all = Robolectric.buildActivity(HotClubAll.class, intent).setup().get();
	}

	private void tap(int position) {
		ListView list = (ListView) all.findViewById(R.id.hot_club_all);
		list.getAdapter().getView(position, null, list).findViewById(R.id.listview_item_club).performClick();
	}

	/** All hot clubs; a public one opens. */
	@Test
	public void listsHotClubsAndOpensOne() {
		open();
		ListView list = (ListView) all.findViewById(R.id.hot_club_all);
		// Two clubs in, two rows out: this adapter adds no header rows, so positions 0 and 1 are
		// the clubs themselves.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("摄影俱乐部", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvName))
				.getText().toString());
		tap(0);
		Intent home = ClubTesting.waitForStarted(all);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		assertEquals("hiking", ((Club) home.getSerializableExtra("club")).getEName());
	}

	/** Applying from the list sends the message typed into the dialog. */
	@Test
	public void applySendsTheTypedMessage() {
		Backend.signIn("alice", "alice123");
		open();
		tap(1);
		AlertDialog dialog = ClubTesting.waitForDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("想学人像摄影");
		// press idles the main looper so the positive button's listener sends the application
		// before the toast wait starts.
		ClubTesting.press(dialog, DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitForToast("申请加入俱乐部成功，审核中，请稍后再浏览！");
		assertEquals("想学人像摄影",
				((ClubArea) server.state.areas.get("club")).club("photo").applications.get("alice").text);
	}
}
