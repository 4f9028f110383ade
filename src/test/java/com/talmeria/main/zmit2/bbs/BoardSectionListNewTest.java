/*
 * Tests the section board list. A section lists its boards. A group board in that list opens the
 * same screen again, showing its sub-boards, and a plain board opens its article list. Both are
 * followed by rebuilding the next screen from the recorded intent. A second test stops the server
 * before building the screen and checks that the loading dialog is dismissed once the request
 * fails.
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
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.server.StandInServer;

/** The boards of a section, and the boards of a group board. */
@RunWith(RobolectricTestRunner.class)
public class BoardSectionListNewTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sectionListsItsBoardsAndAGroupItsSubBoards() {
		// as the 分类讨论区 tile 体育健身 opens it
		Intent tile = new Intent().putExtra("sectionId", 3).putExtra("name", "分类讨论区")
				.putExtra("nextTitle", "体育健身").putExtra("boardId", 0);
		// These extras match what the sports and fitness tile passes: section 3 and board 0,
		// meaning the whole section.
		BoardSectionListNew section = Robolectric.buildActivity(BoardSectionListNew.class, tile)
				.setup().get();
		assertNotNull(await(section, "健身"));
		// The group row opens another BoardSectionListNew whose boardId, 20, is the group board's.
		// Its sub-boards are listed there.
		row(await(section, "体育")).performClick();
		Intent group = nextStarted(section);
		assertEquals(BoardSectionListNew.class.getName(), group.getComponent().getClassName());
		assertEquals(20, group.getIntExtra("boardId", 0));

		BoardSectionListNew sports = Robolectric.buildActivity(BoardSectionListNew.class, group)
				.setup().get();
		assertNotNull(await(sports, "篮球"));
		// A leaf board opens its article list with its id, 21, and English name.
		row(await(sports, "足球")).performClick();
		Intent board = nextStarted(sports);
		assertEquals(BoardArticleListIndexActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(21, board.getIntExtra("boardID", 0));
		assertEquals("Football", board.getStringExtra("boardNameEn"));
	}

	@Test
	public void unreachableServerClosesTheLoadingDialog() {
		// Stopped before the screen is built, so its first load fails.
		server.stop();
		Intent tile = new Intent().putExtra("sectionId", 3).putExtra("nextTitle", "体育健身");
		Robolectric.buildActivity(BoardSectionListNew.class, tile).setup();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The dialog shown for the load must be dismissed within 10 seconds even though
				// the request failed.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
	}
}
