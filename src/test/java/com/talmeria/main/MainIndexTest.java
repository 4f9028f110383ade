package com.talmeria.main;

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

import com.talmeria.Backend;
import com.talmeria.comm.ShowContent;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** The old home page: pinned articles and hot boards. */
@RunWith(RobolectricTestRunner.class)
public class MainIndexTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.setMaintime(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsPinnedArticlesAndHotBoards() {
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		assertNotNull(await(main, "置顶文章"));
		View pinned = row(await(main, "1.移民申请经验分享"));
		main.getExpandableListView().performItemClick(pinned,
				main.getExpandableListView().getPositionForView(pinned), 0);
		Intent read = nextStarted(main);
		assertEquals(ShowContent.class.getName(), read.getComponent().getClassName());
	}
}
