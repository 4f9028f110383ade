/*
 * Tests ClubHome, a club's thread list, in Robolectric against a server started before each test.
 * It also supplies homeOf, the opening intent that the other club tests reuse. The tests check
 * thread order and row contents, the header built from the club's data, the bottom bar's link to
 * MainIndex, and the refusal of a private club to a non-member.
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
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.main.MainIndex;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubHomeTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The club home as the hub opens it: the Club from 1103 and its names. */
	static Intent homeOf(String id, String enName, String cnName) {
		Club club = new Club();
		club.setId(id);
		club.setEName(enName);
		club.setCnName(cnName);
		Intent intent = new Intent();
		intent.putExtra("club", club);
		intent.putExtra("name", enName);
		intent.putExtra("titlebar", cnName);
		intent.putExtra("postAticleFlag", true);
		return intent;
	}

	/** The club's threads, the pinned one first, with replies/reads and author. */
	@Test
	public void listsThreadsPinnedFirst() {
		// No sign-in is done here, yet the threads of the hiking club still load.
		ClubHome home = Robolectric.buildActivity(ClubHome.class, homeOf("501", "hiking", "登山俱乐部")).setup().get();
		assertEquals("登山俱乐部", ((TextView) home.findViewById(R.id.tv_middle_title)).getText().toString());
		ListView list = (ListView) home.findViewById(R.id.plvArticle);
		ClubTesting.waitForRows(list, 2);
		// Data rows start after the header views, so positions are offset by the header count.
		int first = list.getHeaderViewsCount();
		Article pinned = (Article) list.getAdapter().getItem(first);
		assertEquals("俱乐部守则", pinned.getTitle());
		// getTop of 1 marks the pinned thread, which must come first.
		assertEquals(1, pinned.getTop());
		View row = list.getAdapter().getView(first + 1, null, list);
		// endsWith allows text placed before the thread title in the row.
		assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().endsWith("周六香山活动报名"));
		// Replies and reads show as replies/reads, here 1 and 5.
		assertEquals("1/5", ((TextView) row.findViewById(R.id.tv_reply_and_read)).getText().toString());
		assertEquals("carol", ((TextView) row.findViewById(R.id.tv_writer)).getText().toString());
	}

	/** Once the club's data is in, the header shows its name and manager. */
	@Test
	public void headerShowsTheClub() {
		ClubHome home = Robolectric.buildActivity(ClubHome.class, homeOf("501", "hiking", "登山俱乐部")).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.plvArticle);
		ClubTesting.waitForRows(list, 2);
		// The club header row is read at adapter position 1, counting header views.
		View top = list.getAdapter().getView(1, null, list);
		// The name shows as the Chinese name followed by the English name in brackets.
		assertEquals("登山俱乐部(hiking)", ((TextView) top.findViewById(R.id.tvName)).getText().toString());
		assertEquals("管理员：alice", ((TextView) top.findViewById(R.id.tvAdmin)).getText().toString());
	}

	/** The old bottom bar's 首页 leads to the old home screen. */
	@Test
	public void bottomBarOpensTheOldHome() {
		ClubHome home = Robolectric.buildActivity(ClubHome.class, homeOf("501", "hiking", "登山俱乐部")).setup().get();
		// main_space is the bottom bar's 首页 entry.
		home.findViewById(R.id.main_space).performClick();
		assertEquals(MainIndex.class.getName(), ClubTesting.waitForStarted(home).getComponent().getClassName());
	}

	/** A private club's list is refused to a non-member, who is told why. */
	@Test
	public void privateClubRefusesANonMember() {
		Backend.signIn("alice", "alice123");
		// alice is signed in but is not a member of photo, so the list is refused with a dialog.
		ClubHome home = Robolectric.buildActivity(ClubHome.class, homeOf("502", "photo", "摄影俱乐部")).setup().get();
		assertEquals("私密俱乐部，只有成员才能浏览", ClubTesting.messageOf(ClubTesting.waitForDialog()));
	}
}
