/*
 * Tests the club hub ZmitNewClubIndex as reached from MoreIndexActivity, and again after
 * recreation. The first test waits for the hot-club strip of four clubs and the article list to
 * load, and checks the strip's order and first child. It then narrows the strip to the art group
 * through the popup opened from the selection view. Finally it touches the category section and
 * checks the sixteen-cell grid and the search icon. The second test recreates the activity and
 * counts the children of clubIndexContent.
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
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.commom.HorizontalListView;
import com.talmeria.main.zmit2.more.MoreIndexActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZmitNewClubIndexTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The hub shows recommended club articles, the hot-club strip and the category grid. */
	@Test
	public void hubShowsArticlesHotClubsAndCategories() {
		MoreIndexActivity more = Robolectric.buildActivity(MoreIndexActivity.class).setup().get();
		more.findViewById(R.id.more_club).performClick();
		Intent intent = ClubTesting.waitForStarted(more);
		final ZmitNewClubIndex hub = Robolectric.buildActivity(ZmitNewClubIndex.class, intent).setup().get();
		final ListView articles = (ListView) hub.findViewById(R.id.clubRecommendationList);
		final HorizontalListView[] strip = new HorizontalListView[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				strip[0] = (HorizontalListView) hub.findViewById(R.id.hot_club_listview);
				// The two lists load separately, so one wait covers both: four hot clubs, and more
				// than two article rows counting any header and footer rows.
				return strip[0] != null && strip[0].getAdapter() != null && strip[0].getAdapter().getCount() == 4
						&& articles.getAdapter() != null && articles.getAdapter().getCount() > 2;
			}
		}, 10000));
		final HorizontalListView hot = strip[0];
		// the most members first: the hiking club has four
		assertEquals("登山俱乐部", ((Club) hot.getAdapter().getItem(0)).getCnName());
		// The adapter count and the child views differ: the strip lays out its children after its
		// adapter fills, so four children are awaited separately before reading child 0.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return hot.getChildCount() == 4;
			}
		}, 10000));
		assertEquals("登山俱乐部", ((TextView) hot.getChildAt(0).findViewById(R.id.hot_club_text)).getText().toString());

		// the group drop-down narrows the hub to one category
		hub.findViewById(R.id.selection).performClick();
		// The drop-down is a PopupWindow, found through the application's shadow rather than among
		// the hub's views.
		android.widget.PopupWindow groups = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		groups.getContentView().findViewById(R.id.club_selection_art).performClick();
		assertEquals("艺术", ((TextView) hub.findViewById(R.id.selection)).getText().toString());
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Choosing the art group reloads the strip, and the wait holds once only one club,
				// the photo club, is left.
				return hot.getAdapter().getCount() == 1;
			}
		}, 10000));
		assertEquals("摄影俱乐部", ((Club) hot.getAdapter().getItem(0)).getCnName());

		// A key-down touch, not a click, switches the hub to the category section; the grid is
		// looked up only after this switch.
		hub.findViewById(R.id.club_select_section_classification).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return hub.findViewById(R.id.clubClassification) != null;
			}
		}, 10000));
		GridView grid = (GridView) hub.findViewById(R.id.clubClassification);
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.searchClub).getVisibility());
	}

	/** After a rotation the hub shows one tab, not the restored one beside a new one. */
	@Test
	public void recreatedHubShowsOneTab() {
		ActivityController<ZmitNewClubIndex> hub = Robolectric.buildActivity(ZmitNewClubIndex.class).setup();
		final ListView articles = (ListView) hub.get().findViewById(R.id.clubRecommendationList);
		ClubTesting.waitForRows(articles, 1);
		// recreate tears the activity down and rebuilds it from its saved state, as a rotation
		// would.
		hub.recreate();
		ClubTesting.waitForRows((ListView) hub.get().findViewById(R.id.clubRecommendationList), 1);
		// One child in clubIndexContent means the tab content was attached once, not once restored
		// and once more on create.
		assertEquals(1, ((ViewGroup) hub.get().findViewById(R.id.clubIndexContent)).getChildCount());
	}
}
