package com.talmeria.main.zmit2.jiaye;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.scrollToEnd;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.confirm;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.listShows;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.started;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.ClubHome;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.server.ForumArea;
import com.talmeria.server.FriendsArea;
import com.talmeria.server.StandInServer;
import com.talmeria.server.UserCentreArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My discussion area, friends and blacklist, recently viewed. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreListsTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		signInAlice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitGone(final ListView list, final String text) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list, text);
			}
		}, 10000));
	}

	@Test
	public void discussionAreaOpensAndRemovesBoardsAndClubs() throws Throwable {
		new LogicProxy().favorite("7", "21", "", "足球", "足球");
		server.state.signIn(server.state.users.get("bob"));
		MycollectionTaolunArea area = Robolectric.buildActivity(MycollectionTaolunArea.class)
				.setup().get();
		ListView list = (ListView) area.findViewById(R.id.listview_yimin);
		row(list, "足球  Football").performClick();
		Intent board = started(area);
		assertEquals(BoardArticleListIndexActivity.class.getName(),
				board.getComponent().getClassName());
		assertEquals(21, board.getIntExtra("boardID", 0));
		// a club counts its members online: bob
		assertTrue(UserCentreScreens.shows(row(list, "摄影俱乐部  photo"), "在线人数:1"));
		row(list, "摄影俱乐部  photo").performClick();
		assertEquals(ClubHome.class.getName(), started(area).getComponent().getClassName());

		row(list, "足球  Football").performLongClick();
		confirm();
		waitGone(list, "足球");
		row(list, "摄影俱乐部  photo").performLongClick();
		confirm();
		waitGone(list, "摄影俱乐部");
		assertTrue(((ForumArea) server.state.areas.get("forum")).favourites("alice").isEmpty());
		assertTrue(((UserCentreArea) server.state.areas.get("usercentre")).clubFavourites.isEmpty());
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	/** My discussion area, with her club and as many more boards, once its first page shows. */
	private PullListView discussionAreaWith(int boards) {
		ForumArea forum = (ForumArea) server.state.areas.get("forum");
		for (int i = 0; i < boards; i++) {
			ForumArea.Favourite board = new ForumArea.Favourite();
			board.id = 9000 + i;
			board.user = "alice";
			board.type = "7";
			board.boardId = "21";
			forum.favourites.add(board);
		}
		MycollectionTaolunArea area = Robolectric.buildActivity(MycollectionTaolunArea.class)
				.setup().get();
		PullListView list = (PullListView) area.findViewById(R.id.listview_yimin);
		waitRows(list, 50);
		return list;
	}

	private static void waitRows(final ListView list, final int count) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return rows(list) == count;
			}
		}, 10000));
	}

	/** Her club and 59 boards: the end of the first page loads the next, and the screen stays free. */
	@Test
	public void theDiscussionAreaLoadsItsNextPageOffTheScreen() {
		PullListView list = discussionAreaWith(59);
		long start = System.currentTimeMillis();
		// the server is slow with the next page
		synchronized (server.state.areas.get("forum")) {
			scrollToEnd(list);
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
		waitRows(list, 60);
	}

	/** A tap on the footer after the second page came in loads the third. */
	@Test
	public void aTapOnTheDiscussionAreaFooterLoadsTheNextPage() {
		PullListView list = discussionAreaWith(110);
		scrollToEnd(list);
		waitRows(list, 100);
		list.footerView.performClick();
		waitRows(list, 111);
	}

	/** Opened once her session has timed out: the loading dialog goes with the answer. */
	@Test
	public void aTimedOutDiscussionAreaClosesItsLoadingDialog() {
		server.state.signOut(server.state.users.get("alice"));
		Robolectric.buildActivity(MycollectionTaolunArea.class).setup();
		waitToast("用户未登录或超时");
		final android.app.AlertDialog loading = org.robolectric.shadows.ShadowAlertDialog
				.getLatestAlertDialog();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		}, 5000));
	}

	/** Her session had timed out; once she logs in again, the refresh that follows shows her list. */
	@Test
	public void theDiscussionAreaRefreshesAfterLoggingInAgain() {
		server.state.signOut(server.state.users.get("alice"));
		MycollectionTaolunArea area = Robolectric.buildActivity(MycollectionTaolunArea.class)
				.setup().get();
		waitToast("用户未登录或超时");
		signInAlice();
		// what the login screen sends when it closes after a login
		area.sendBroadcast(new Intent("cn.abel.action.broadcast").putExtra("fanhui", 103)
				.putExtra("aaaa", 1));
		row((ListView) area.findViewById(R.id.listview_yimin), "摄影俱乐部  photo");
	}

	/** The next page met a timed-out session; after logging in again the footer loads it. */
	@Test
	public void aPageThatTimedOutLoadsAfterLoggingInAgain() {
		PullListView list = discussionAreaWith(59);
		server.state.signOut(server.state.users.get("alice"));
		scrollToEnd(list);
		waitToast("用户未登录或超时");
		signInAlice();
		list.footerView.performClick();
		waitRows(list, 60);
	}

	@Test
	public void friendsAndBlacklistAreListedAndEmptied() throws Throwable {
		LogicProxy app = new LogicProxy();
		FriendsArea friends = (FriendsArea) server.state.areas.get("friends");
		app.sendBlackList("alice", "bob");

		NewMyFriendActivity screen = Robolectric.buildActivity(NewMyFriendActivity.class).setup()
				.get();
		// the blacklist first
		ListView black = (ListView) screen.findViewById(R.id.mit_my_friend_listview);
		assertEquals("离线", ((TextView) row(black, "bob").findViewById(R.id.tvFriendMsg)).getText().toString());
		row(black, "bob").performLongClick();
		confirm();
		waitGone(black, "bob");
		assertTrue(friends.blacklistOf("alice").isEmpty());

		// bob accepts alice's friend request
		app.requestAddFriendsApply("alice", "bob", "一起爬山");
		friends.answer(friends.requestsTo("bob").get(0), true);
		screen.findViewById(R.id.hot).performClick();
		shadowIdle();
		ListView mine = (ListView) screen.findViewById(R.id.mit_my_friend_listview);
		row(mine, "bob").performLongClick();
		confirm();
		waitGone(mine, "bob");
		assertTrue(friends.friendsOf("alice").isEmpty());
	}

	@Test
	public void aReadArticleIsInTheHistoryUntilCleared() {
		ForumArea forum = (ForumArea) server.state.areas.get("forum");
		ForumArea.Post read = null;
		for (ForumArea.Post p : forum.posts) {
			if (p.title.equals("周末踢球约吗")) {
				read = p;
			}
		}
		// reading it, as a forum list opens it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PostContentActivity.class);
		open.putExtra("boardId", String.valueOf(read.boardId));
		open.putExtra("groupId", String.valueOf(read.groupId));
		open.putExtra("articleId", String.valueOf(read.id));
		open.putExtra("title", read.title);
		open.putExtra("flag", 1);
		final PostContentActivity article = Robolectric.buildActivity(PostContentActivity.class,
				open).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return historySize() > 0;
			}
		}, 10000));
		// the history may hold an earlier test's row (the database helper outlives a test), so
		// the thread itself is waited for too
		await(article, "周六下午，老地方。");

		MyRecentlyViewedActivity history = Robolectric.buildActivity(
				MyRecentlyViewedActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.recently_viewed_list);
		row(list, "周末踢球约吗").performClick();
		Intent again = started(history);
		assertEquals(PostContentActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(String.valueOf(read.id), again.getStringExtra("articleId"));

		history.findViewById(R.id.recently_viewed_head_clear).performClick();
		// its confirming button is the negative one
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog
				.getLatestAlertDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowIdle();
		assertEquals(0, historySize());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** A history row of a content type no screen shows (3, immigration) opens nothing. */
	@Test
	public void aHistoryRowOfAnotherTypeOpensNothing() {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("title", "签证办理指南");
		values.put("boards_name", "移民");
		values.put("browsing_time", System.currentTimeMillis());
		values.put("content_type", 3);
		com.talmeria.main.AppApplication.getApp().getDBUtil().insertArticleContentDate(values);
		MyRecentlyViewedActivity history = Robolectric.buildActivity(
				MyRecentlyViewedActivity.class).setup().get();
		// as on a device, a start that names no screen fails
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row((ListView) history.findViewById(R.id.recently_viewed_list), "签证办理指南").performClick();
		shadowIdle();
		assertEquals(null, org.robolectric.Shadows.shadowOf(history).getNextStartedActivity());
	}

	private static int historySize() {
		android.database.Cursor c = com.talmeria.main.AppApplication.getApp().getDBUtil()
				.selectArticle("select * from article_content_date;", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void shadowIdle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
