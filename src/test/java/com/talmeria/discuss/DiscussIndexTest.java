/*
 * Opens the old DiscussIndex against a fresh server and checks that a section shows its boards and
 * a pick, then that a pick opens ShowContent and a board name opens ArticleList, both with board
 * 101.
 */
package com.talmeria.discuss;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.talmeria.Backend;
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.ShowContent;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** The old 论坛集萃: sections with two boards each and their picks. */
@RunWith(RobolectricTestRunner.class)
public class DiscussIndexTest {

	/**
	 * Started before each test and stopped after it.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		// Set to 0 before each test, so every test starts with the same value.
		StaticString.setDiscisstime(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sectionsShowBoardsAndPicks() {
		DiscussIndex discuss = Robolectric.buildActivity(DiscussIndex.class).setup().get();
		// The section title shows first; the board and the pick are then awaited one at a time.
		assertNotNull(await(discuss, "新闻中心"));
		assertNotNull("first two boards of the section", await(discuss, "中国新闻"));
		assertNotNull("a pick", await(discuss, "1.国际新闻讨论"));

		ExpandableListView list = discuss.getExpandableListView();
		View pick = row(await(discuss, "1.国际新闻讨论"));
		// The position comes from the expandable list, so the group rows above the pick are
		// counted.
		list.performItemClick(pick, list.getPositionForView(pick), 0);
		Intent read = nextStarted(discuss);
		assertEquals(ShowContent.class.getName(), read.getComponent().getClassName());
		// A pick opens the reader with the board as the first item of an integer list.
		assertEquals(101, (int) read.getIntegerArrayListExtra("boardID").get(0));

		await(discuss, "国际新闻").performClick();
		Intent board = nextStarted(discuss);
		assertEquals(ArticleList.class.getName(), board.getComponent().getClassName());
		// A board name opens the board list with the same board as a plain int extra.
		assertEquals(101, board.getIntExtra("boardID", 0));
	}
}
