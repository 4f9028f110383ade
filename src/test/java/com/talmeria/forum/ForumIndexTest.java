/*
 * Opens the old ForumIndex grid, taps a cell and checks that BoardSectionListNew opens with that
 * cell's section and lists its boards, against a server that is started before the test and
 * stopped after it.
 */
package com.talmeria.forum;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;

import com.talmeria.Backend;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

/** The old forum grid: a cell opens its section's boards. */
@RunWith(RobolectricTestRunner.class)
public class ForumIndexTest {

	/**
	 * Started before each test and stopped after it.
	 */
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
	public void cellOpensTheSectionsBoards() {
		ForumIndex forum = Robolectric.buildActivity(ForumIndex.class).setup().get();
		// Awaiting a cell's text means the grid has loaded before it is tapped.
		assertNotNull(await(forum, "华人世界"));
		((GridView) forum.findViewById(R.id.forumMain)).performItemClick(null, 3, 3);
		// The tap at position 3, with a null view and id 3, must start the section screen with
		// sectionId 2.
		Intent section = nextStarted(forum);
		assertEquals(BoardSectionListNew.class.getName(), section.getComponent().getClassName());
		assertEquals(2, section.getIntExtra("sectionId", -1));

		// The section screen is built from the captured intent and must list the boards 华人 and 美食.
		BoardSectionListNew boards = Robolectric.buildActivity(BoardSectionListNew.class, section)
				.setup().get();
		assertNotNull(await(boards, "华人"));
		assertNotNull(await(boards, "美食"));
	}
}
