/*
 * Tests the joke screen opened from the 搞笑 channel. openJoke taps the row, takes the started
 * intent and builds NewsJokeContent from it. The tests read the joke's XListView, whose adapter
 * wraps the comment adapter in a HeaderViewListAdapter, so row indexes count the headers.
 * Comments, likes and favourites are checked against the server's news area. Likes are also
 * checked after a forced redraw and after a reload.
 */
package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class NewsJokeContentTest {

	private StandInServer server;

	@Before
	public void startServer() {
		Screens.guest();
		server = Backend.start();
	}

	@After
	public void stopServer() {
		Screens.settle();
		server.stop();
		Screens.guest();
	}

	private NewsArea news() {
		return (NewsArea) server.state.areas.get("news");
	}

	/** Opens a joke as a tap on its row in 搞笑 does. */
	private NewsJokeContent openJoke(String text) {
		PullListView list = BaseNewsFragmentTest.show(8);
		assertTrue(Screens.waitForRow(list, text));
		// Called before the tap, so the next call returns the joke screen's intent.
		Screens.started();
		Screens.row(list, Screens.rowWith(list, text)).performClick();
		Intent open = Screens.started();
		return Robolectric.buildActivity(NewsJokeContent.class, open).setup().get();
	}

	/** The joke shows its text above its comments, the most liked first. */
	@Test
	public void jokeShowsItsTextAndComments() {
		NewsJokeContent joke = openJoke("老师：你为什么上课迟到？");
		XListView list = (XListView) joke.findViewById(R.id.xv_xlistView);
		assertTrue(Screens.waitForRow(list, "老梗了。"));
		// The joke text comes before the 热门评论 heading, and 哈哈哈 sits on the same row as that
		// heading.
		assertTrue(Screens.rowWith(list, "老师：你为什么上课迟到？学生：") < Screens.rowWith(list, "热门评论"));
		assertEquals(Screens.rowWith(list, "热门评论"), Screens.rowWith(list, "哈哈哈"));
		// The joke's row also shows its comment count, 2.
		assertTrue(Screens.rows(list).get(Screens.rowWith(list, "老师：你为什么上课迟到？")).contains("2"));
		// the count shows once, in the header the code updates: the bottom bar holds no stale 0
		View bar = (View) joke.findViewById(R.id.tv_posting).getParent();
		assertEquals(Arrays.asList("写评论…"), Screens.texts(bar));
	}

	/** A comment on a joke is stored and shows in the list. */
	@Test
	public void signedInReaderCommentsOnTheJoke() {
		Backend.signIn("bob", "bob12345");
		NewsJokeContent joke = openJoke("跑着去，快。");
		XListView list = (XListView) joke.findViewById(R.id.xv_xlistView);
		assertTrue(Screens.waitForRow(list, "跑着去，快。"));
		joke.findViewById(R.id.tv_posting).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText("哈哈，有道理");
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(Screens.waitForRow(list, "哈哈，有道理"));
		// Index 2 of channel 601's article ids is this joke, and bob's comment must be the first
		// the server returns for it.
		assertEquals("bob: 哈哈，有道理", news().comments(news().articleIds(601).get(2)).get(0));
	}

	/** On a joke, the star adds it to favourites and a second tap removes it. */
	@Test
	public void starAddsAndRemovesTheJoke() {
		Backend.signIn("alice", "alice123");
		NewsJokeContent joke = openJoke("朋友说要减肥");
		assertTrue(Screens.waitForRow((XListView) joke.findViewById(R.id.xv_xlistView), "朋友说要减肥"));
		joke.findViewById(R.id.ib_joke_collect).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The favourite is stored under the joke's title 减肥, not under the list text
				// 朋友说要减肥.
				return news().favouriteTitles("alice").contains("减肥");
			}
		}, 10000));
		final android.widget.ImageView star = (android.widget.ImageView) joke.findViewById(R.id.ib_joke_collect);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The filled star, pic_joke_fav, must show before the second tap, which then
				// removes the favourite.
				return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.pic_joke_fav;
			}
		}, 10000));
		star.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().favouriteTitles("alice").isEmpty();
			}
		}, 10000));
	}

	/** 顶 on a comment keeps its count when the list redraws, and a reload shows the server's. */
	@Test
	public void likedCommentKeepsItsCount() throws Throwable {
		NewsJokeContent joke = openJoke("老师：你为什么上课迟到？");
		final XListView list = (XListView) joke.findViewById(R.id.xv_xlistView);
		assertTrue(Screens.waitForRow(list, "老梗了。"));
		int at = Screens.rowWith(list, "老梗了。");
		// The index from rowWith is reused below to read the same comment from the adapter.
		Screens.row(list, at).findViewById(R.id.ll_ib_ding).performClick();
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		assertTrue(likesShown(list, "1"));
		// another reader's like, then a reload
		new LogicProxy().requestDingNun(601, ((NewsBean) list.getAdapter().getItem(at)).getArticleId());
		// The joke's id comes from its groupId extra. The server must then count 2 likes on 老梗了。:
		// the tapped one and the one from this request.
		final int id = Integer.parseInt(joke.getIntent().getStringExtra("groupId"));
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().likes(id, "老梗了。") == 2;
			}
		}, 10000));
		// onRefresh reloads the comments from the server, so the row must now show the server's 2.
		joke.onRefresh();
		assertTrue(likesShown(list, "2"));
	}

	private static boolean likesShown(final XListView list, final String count) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The row is looked up again on each poll, because a redraw can rebind the row
				// views.
				View row = Screens.row(list, Screens.rowWith(list, "老梗了。"));
				return count.equals(((TextView) row.findViewById(R.id.tv_ding_num)).getText().toString());
			}
		}, 10000);
	}

	/** A guest's star leads to the login screen. */
	@Test
	public void guestStarLeadsToLogin() {
		NewsJokeContent joke = openJoke("朋友说要减肥");
		joke.findViewById(R.id.ib_joke_collect).performClick();
		// Asserted without waiting, so the guest's star must start the login screen at once.
		assertEquals(com.talmeria.main.LoginActivity.class.getName(),
				shadowOf(joke).getNextStartedActivity().getComponent().getClassName());
	}

	/** The joke's share button offers its title and link. */
	@Test
	public void shareOffersTheTitleAndLink() {
		NewsJokeContent joke = openJoke("朋友说要减肥");
		assertTrue(Screens.waitForRow((XListView) joke.findViewById(R.id.xv_xlistView), "朋友说要减肥"));
		joke.findViewById(R.id.ib_joke_share).performClick();
		// The shared title is 减肥, while the list and the body show 朋友说要减肥.
		assertEquals("减肥 " + StaticString.BASE_URL + "/wap/forum/article.php?board=Jokes&gid="
				+ joke.getIntent().getStringExtra("groupId"), Screens.sharedText());
	}

	/** 我的 -> 最近浏览 reopens the joke, and its share offers the title without its [XHPT] tag. */
	@Test
	public void jokeFromRecentlyViewedSharesItsTitle() {
		NewsJokeContent joke = openJoke("朋友说要减肥");
		assertTrue(Screens.waitForRow((XListView) joke.findViewById(R.id.xv_xlistView), "朋友说要减肥"));
		// The viewed entry is found by its title, 减肥.
		Intent again = Screens.reopenNewestViewed("减肥");
		assertEquals(NewsJokeContent.class.getName(), again.getComponent().getClassName());
		NewsJokeContent reopened = Robolectric.buildActivity(NewsJokeContent.class, again).setup().get();
		assertTrue(Screens.waitForRow((XListView) reopened.findViewById(R.id.xv_xlistView), "朋友说要减肥"));
		reopened.findViewById(R.id.ib_joke_share).performClick();
		// The link uses the groupId from the reopened intent, so recently viewed must keep the
		// joke's id.
		assertEquals("减肥 " + StaticString.BASE_URL + "/wap/forum/article.php?board=Jokes&gid="
				+ again.getStringExtra("groupId"), Screens.sharedText());
	}
}
