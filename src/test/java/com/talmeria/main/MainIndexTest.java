/*
 * Loads the old MainIndex home from a server started by Backend.start. It checks that the
 * pinned-articles group and an article in it appear, and that clicking the article starts
 * ShowContent. It then makes one list child fail to load, waits for the refresh button, and checks
 * that refreshing rebuilds the list with the same number of headers and footers.
 */
package com.talmeria.main;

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

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.ShowContent;
import com.talmeria.mainChina.R;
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
		// performItemClick needs the flat list position, which getPositionForView finds for the
		// row's view.
		main.getExpandableListView().performItemClick(pinned,
				main.getExpandableListView().getPositionForView(pinned), 0);
		Intent read = nextStarted(main);
		assertEquals(ShowContent.class.getName(), read.getComponent().getClassName());
	}

	@Test
	public void theRefreshButtonAfterAFailedClubOpenReloadsWithOneHeaderAndFooter() {
		final MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		assertNotNull(await(main, "1.移民申请经验分享"));
		final ExpandableListView list = main.getExpandableListView();
		// Kept to compare by reference: a different adapter object later shows the list was
		// rebuilt.
		final ExpandableListAdapter shown = main.getExpandableListAdapter();
		String host = StaticString.BASE_URL;
		// The current host is saved first, then requests go to a local port with nothing
		// listening, so the next load fails.
		StaticString.setHost("http://127.0.0.1:1");
		// The child handler is called directly for group 2, child 0; with the host changed, the
		// load it starts fails and the refresh button appears.
		main.onChildClick(list, null, 2, 0, 0);
		final View refresh = main.findViewById(R.id.refresh);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return refresh.getVisibility() == View.VISIBLE;
			}
		}, 10000));
		// The real host is put back before the click so the reload can succeed.
		StaticString.setHost(host);
		refresh.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return main.getExpandableListAdapter() != shown;
			}
		}, 10000));
		// the pull header and the online counts; the contact footer
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
	}
}
