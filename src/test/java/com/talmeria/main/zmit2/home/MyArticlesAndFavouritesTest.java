/*
 * Exercises the my-articles screen and the favourites screen: opening rows, deleting by long press
 * and confirm, recovering after the server ends the session, retrying a failed page load, and
 * leaving while requests are still out. Both screens host a ViewPager of fragments, so page()
 * finds the fragment that FragmentPagerAdapter tagged for a position and waits for its list view.
 * Alice is signed in before each test, and the forum, club and news areas of the server are read
 * back to confirm deletions and favourites. Row lookup, confirm dialogs, offline mode and settling
 * come from the forum and user-centre test helpers.
 */
package com.talmeria.main.zmit2.home;

import static com.talmeria.main.zmit2.bbs.ForumViews.offline;
import static com.talmeria.main.zmit2.bbs.ForumViews.scrollToEnd;
import static com.talmeria.main.zmit2.bbs.ForumViews.settle;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.confirm;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.listShows;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.ForumArea;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My articles and my favourites, as the user centre opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyArticlesAndFavouritesTest {

	private StandInServer server;
	private ForumArea forum;

	@Before
	public void setUp() {
		server = Backend.start();
		forum = (ForumArea) server.state.areas.get("forum");
		signInAlice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The list on the pager's page (a FragmentPagerAdapter tags each page's fragment). */
	static ListView page(final FragmentActivity host, final int position) {
		// A one-element array carries the found list out of the anonymous Condition.
		final ListView[] list = new ListView[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				Fragment f = host.getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.pager + ":" + position);
				if (f != null && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.listview_yimin);
				}
				return list[0] != null;
			}
		}, 10000));
		return list[0];
	}

	/** Waits until no loading dialog (LoadingData, or TipsFactory's LoadingDialog) shows. */
	private static boolean loadingCloses() {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof LoadingData && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		}, 10000);
	}

	private ForumArea.Post post(String title) {
		for (ForumArea.Post p : forum.posts) {
			// Requiring id == groupId picks the thread's opening post and skips replies with the
			// same title; null when no such post remains, which is how a deletion is confirmed.
			if (p.title.equals(title) && p.id == p.groupId) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void myBoardPostsOpenAndAreDeleted() {
		NewMyArticleActivity mine = Robolectric.buildActivity(NewMyArticleActivity.class).setup().get();
		final ListView list = page(mine, 0);
		row(list, "Android 开发入门").performClick();
		Intent open = started(mine);
		assertEquals(PostContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(post("Android 开发入门").id), open.getStringExtra("articleId"));
		// Board posts open with flag 1; club favourites further down open with flag 2.
		assertEquals(1, open.getIntExtra("flag", 0));

		row(list, "Android 开发入门").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list, "Android 开发入门");
			}
		}, 10000));
		assertNull(post("Android 开发入门"));
	}

	@Test
	public void anEndedSessionClosesTheLoadingAndARefreshAfterSigningInAgainListsMyPosts() {
		// The session ends on the server while the app still holds its login, so the first list
		// load fails; the loading dialog must close, and a refresh after signing in again must
		// reload the list.
		server.state.signOut(server.state.users.get("alice"));
		NewMyArticleActivity mine = Robolectric.buildActivity(NewMyArticleActivity.class).setup().get();
		final ListView list = page(mine, 0);
		assertTrue(loadingCloses());
		signInAlice();
		((ZmitMyNewArticleFragment) mine.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":0")).onRefresh();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return listShows(list, "Android 开发入门");
			}
		}, 10000));
	}

	/** My articles, with the load of her second page failed once. */
	private PullListView mineAfterAFailedSecondPage() throws Throwable {
		final PullListView list = (PullListView) page(Robolectric.buildActivity(
				NewMyArticleActivity.class).setup().get(), 0);
		// Waiting for the newest post means the first page has loaded before the host is switched.
		row(list, "第110条");
		String host = StaticString.BASE_URL;
		// Points the app at an address the load cannot reach, so the bottom load for the second
		// page fails; the host is restored once isBottomLoading clears, so the next attempt can
		// succeed.
		StaticString.setHost("http://127.0.0.1:1");
		scrollToEnd(list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !list.isBottomLoading;
			}
		}, 10000));
		StaticString.setHost(host);
		return list;
	}

	/** Her second page, and not the third, follows the first. */
	private static void secondPageFollows(final PullListView list) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Header and footer rows are excluded; more than 50 items means a further page was
				// appended after the first fifty.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 50;
			}
		}, 10000));
		// Listed newest first, index 0 is 第110条, so index 50 holds 第60条 only when the page that
		// failed is the one that arrives next.
		assertEquals("第60条", ((ArticleBean) list.getItemAtPosition(list.getHeaderViewsCount() + 50))
				.getTitle());
	}

	/** Her second page failed to come; the next scroll to the end, or a tap on the footer, brings it. */
	@Test
	public void aFailedSecondPageOfMyPostsComesWithTheNextScroll() throws Throwable {
		ForumArea.Post first = post("Android 开发入门");
		// Alice posts 110 more articles to the same board, so her list spans several pages.
		for (int i = 1; i <= 110; i++) {
			new LogicProxy().postArticlesBoardId(first.boardId, 0, "第" + i + "条", "", "x", "");
		}
		PullListView list = mineAfterAFailedSecondPage();
		scrollToEnd(list);
		secondPageFollows(list);
		// A second fresh screen repeats the failure so the footer tap can be checked as the other
		// retry path.
		list = mineAfterAFailedSecondPage();
		list.footerView.performClick();
		secondPageFollows(list);
	}

	/** Her session has ended and the server is slow: leaving before its answers come is quiet. */
	@Test
	public void leavingMyPostsBeforeTheAnswersComeIsQuiet() {
		server.state.signOut(server.state.users.get("alice"));
		ActivityController<NewMyArticleActivity> mine;
		// The screen is built, its second page awaited and the screen destroyed while this thread
		// holds server.state's monitor; settle then lets outstanding work finish, and the test
		// passes only if nothing fails against the destroyed screen.
		synchronized (server.state) {
			mine = Robolectric.buildActivity(NewMyArticleActivity.class).setup();
			page(mine.get(), 1);
			mine.pause().stop().destroy();
		}
		settle(2000);
		assertTrue(mine.get().isDestroyed());
	}

	@Test
	public void myClubPostsAreTheSecondTab() {
		final NewMyArticleActivity mine = Robolectric.buildActivity(NewMyArticleActivity.class)
				.setup().get();
		// tab_hotRecommended moves the pager to position 1, the club posts page.
		mine.findViewById(R.id.tab_hotRecommended).performClick();
		final ListView list = page(mine, 1);
		row(list, "俱乐部守则").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list, "俱乐部守则");
			}
		}, 10000));
		ClubArea clubs = (ClubArea) server.state.areas.get("club");
		assertTrue(clubs.threadsBy("alice").isEmpty());
	}

	@Test
	public void favouritePostsAreListedOpenedAndRemoved() throws Throwable {
		LogicProxy app = new LogicProxy();
		ForumArea.Post football = post("周末踢球约吗");
		app.favorite("1", String.valueOf(football.boardId), String.valueOf(football.id),
				football.title, football.title);
		ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		ClubArea.Post rules = hiking.posts.get(0);
		app.favorite("2", String.valueOf(hiking.id), String.valueOf(rules.id), rules.title, rules.title);

		NewMyCollectionActivity favourites = Robolectric.buildActivity(
				NewMyCollectionActivity.class).setup().get();
		// tab_BBSpicks shows position 3 and tab_classifiedDiscussionArea position 4, the board and
		// club favourites.
		favourites.findViewById(R.id.tab_BBSpicks).performClick();
		final ListView boards = page(favourites, 3);
		row(boards, "周末踢球约吗").performClick();
		Intent open = started(favourites);
		assertEquals(String.valueOf(football.id), open.getStringExtra("articleId"));

		favourites.findViewById(R.id.tab_classifiedDiscussionArea).performClick();
		ListView clubPosts = page(favourites, 4);
		row(clubPosts, "俱乐部守则").performClick();
		open = started(favourites);
		assertEquals("hiking", open.getStringExtra("boardNameEn"));
		assertEquals(2, open.getIntExtra("flag", 0));

		// The board list found earlier is reused; two favourites were added, so after removing the
		// board one exactly one stays recorded for alice.
		row(boards, "周末踢球约吗").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(boards, "周末踢球约吗");
			}
		}, 10000));
		assertEquals(1, forum.favourites("alice").size());
	}

	@Test
	public void favouriteNewsIsTheFirstTab() throws Throwable {
		int article = ((NewsArea) server.state.areas.get("news")).articleIds(365).get(0);
		new LogicProxy().favorite("11", "365", String.valueOf(article), "收藏的新闻", "收藏的新闻");
		NewMyCollectionActivity favourites = Robolectric.buildActivity(
				NewMyCollectionActivity.class).setup().get();
		View item = row(page(favourites, 0), "收藏的新闻");
		String date = ((TextView) item.findViewById(R.id.tv_reply_and_reading)).getText().toString();
		// The row's date must be in year-month-day form, for example 2020-01-31.
		assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));
		item.performClick();
		assertEquals(String.valueOf(article), started(favourites).getStringExtra("articleId"));
	}

	@Test
	public void anEndedSessionClosesTheLoadingAndARefreshAfterSigningInAgainListsFavouriteNews()
			throws Throwable {
		int article = ((NewsArea) server.state.areas.get("news")).articleIds(365).get(0);
		new LogicProxy().favorite("11", "365", String.valueOf(article), "收藏的新闻", "收藏的新闻");
		server.state.signOut(server.state.users.get("alice"));
		NewMyCollectionActivity favourites = Robolectric.buildActivity(
				NewMyCollectionActivity.class).setup().get();
		final ListView list = page(favourites, 0);
		assertTrue(loadingCloses());
		signInAlice();
		((ZmitMycollectionFragment) favourites.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":0")).onRefresh();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return listShows(list, "收藏的新闻");
			}
		}, 10000));
	}

	/** Offline, the pictures and jokes tabs give up after 10 s; leaving before that is quiet. */
	@Test
	public void leavingTheFavouritesWhileOfflineIsQuiet() {
		offline();
		ActivityController<NewMyCollectionActivity> favourites = Robolectric.buildActivity(
				NewMyCollectionActivity.class).setup();
		// The short settle lets the tabs start their loads before the screen is destroyed.
		settle(500);
		favourites.pause().stop().destroy();
		// Settling 11 seconds outlasts the 10-second give-up, so the late failure callbacks run
		// after destruction; the test passes only if they do so without error.
		settle(11000);
		assertTrue(favourites.get().isDestroyed());
	}
}
