/*
 * Tests the board details screen and its favourite star. Details are built with the extras from
 * detail(). The star is tested twice. As a signed-in user it adds the board and then removes it,
 * and the removal needs the favourite's id to reach the screen after a reload. As a guest it sends
 * the user to login. After each test the static login flag is cleared and the backend stopped, so
 * the guest test does not inherit a sign-in.
 */
package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.text;
import static com.talmeria.main.zmit2.bbs.ForumViews.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** Board details and board favourites. */
@RunWith(RobolectricTestRunner.class)
public class BoardDetailTest {

	private StandInServer server;
	private ForumArea forum;

	@Before
	public void setUp() {
		server = Backend.start();
		// Kept so the tests can read alice's favourites straight from the server state.
		forum = (ForumArea) server.state.areas.get("forum");
	}

	@After
	public void tearDown() {
		// Backend.signIn sets the static login flag, and this reset keeps later tests signed out.
		StaticString.isLogin = false;
		server.stop();
	}

	/** The extras of the board list's title (BoardArticleListIndexActivity). */
	static Intent detail() {
		// boardId is a string here, matching what the board list passes to this screen.
		return new Intent().putExtra("boardNameEn", "Chinese").putExtra("boardId", "10")
				.putExtra("boardName", "华人");
	}

	/** Names, counts, online now/most, moderator and vice moderators, description. */
	@Test
	public void showsTheBoard() {
		BoardDetail detail = Robolectric.buildActivity(BoardDetail.class, detail()).setup().get();
		assertNotNull(await(detail, "全球华人的家园。"));
		assertNotNull(text(detail, "Chinese"));
		// Online now and most online are shown together as now/most: 25 now, 75 at most.
		assertNotNull("online now / most", text(detail, "25/75"));
		assertNotNull("moderator", text(detail, "alice"));
		assertNotNull("vice moderator", text(detail, "bob"));
		assertNotNull("themes", text(detail, "1"));
		assertNotNull("articles", text(detail, "3"));
	}

	/** The star adds the board to the user's favourites, a second tap removes it. */
	@Test
	public void starAddsAndRemovesTheFavouriteBoard() {
		Backend.signIn("alice", "alice123");
		final BoardDetail detail = Robolectric.buildActivity(BoardDetail.class, detail()).setup().get();
		await(detail, "全球华人的家园。");
		detail.findViewById(R.id.iv_fav).performClick();
		awaitToast("收藏成功！");
		// A board favourite is stored with type "7" and the board's id.
		assertEquals("7", forum.favourites("alice").get(0).type);
		assertEquals("10", forum.favourites("alice").get(0).boardId);

		// the page reloads after the star: the second tap removes the favourite it names
		final String added = String.valueOf(forum.favourites("alice").get(0).id);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// favId is private, so it is read by reflection. The second tap removes the
				// favourite by this id, and tapping before the reload has filled it in would name
				// a different favourite or none.
				return added.equals(ReflectionHelpers.getField(detail, "favId"));
			}
		}, 10000));
		detail.findViewById(R.id.iv_fav).performClick();
		awaitToast("取消收藏成功！");
		assertEquals(0, forum.favourites("alice").size());
	}

	/** A guest's star goes to the login screen. */
	@Test
	public void guestStarGoesToLogin() {
		BoardDetail detail = Robolectric.buildActivity(BoardDetail.class, detail()).setup().get();
		await(detail, "全球华人的家园。");
		detail.findViewById(R.id.iv_fav).performClick();
		// The guest's tap is checked at once, without a wait, so the login redirect happens
		// without a server call.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
