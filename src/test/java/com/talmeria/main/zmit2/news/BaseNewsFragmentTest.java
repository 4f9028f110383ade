package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

/** The generic news list at positions 7 (美图) and 8 (搞笑), the NEWS tab's last two channels. */
@RunWith(RobolectricTestRunner.class)
public class BaseNewsFragmentTest {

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

	/** Opens the NEWS tab and taps the channel's title: 美图 (position 7) or 搞笑 (8). */
	static PullListView show(int position) {
		NewsActivity news = NewsActivityTest.openNewsTab();
		news.findViewById(position == 7 ? R.id.tab_news_beauty : R.id.tab_news_joke).performClick();
		assertEquals(position, ((ViewPager) news.findViewById(R.id.pager)).getCurrentItem());
		Fragment page = news.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return (PullListView) page.getView().findViewById(R.id.lv_list);
	}

	/** 美图 lists the picture posts with their first picture, count and comments. */
	@Test
	public void picturesListShowsEachPost() {
		PullListView list = show(7);
		assertTrue(Screens.waitForRow(list, "海边日落"));
		assertTrue(Screens.rows(list).get(Screens.rowWith(list, "海边日落"))
				.containsAll(Arrays.asList("3图", "1评论")));
		assertTrue(Screens.rowWith(list, "海边日落") < Screens.rowWith(list, "城市夜景"));
	}

	/** 搞笑 lists the jokes as text on one line each. */
	@Test
	public void jokesListShowsEachJoke() {
		PullListView list = show(8);
		assertTrue(Screens.waitForRow(list, "老师：你为什么上课迟到？学生："));
		assertTrue(Screens.waitForRow(list, "程序员最讨厌的两件事"));
	}

	/** Offline, 美图 and 搞笑 show the rows the last load cached, with their picture count. */
	@Test
	public void offlineBothListsShowTheCachedRows() {
		assertTrue(Screens.waitForRow(show(7), "海边日落"));
		assertTrue(Screens.waitForRow(show(8), "程序员最讨厌的两件事"));
		server.stop();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PullListView pictures = show(7);
		assertTrue(Screens.waitForRow(pictures, "海边日落"));
		assertTrue(Screens.rows(pictures).get(Screens.rowWith(pictures, "海边日落")).contains("3图"));
		assertTrue(Screens.waitForRow(show(8), "程序员最讨厌的两件事"));
	}

	/**
	 * Offline with nothing cached, 美图 shows its loading overlay; a tap on it once the network is
	 * back loads the list, and the overlay's ten-second failure message no longer follows.
	 */
	@Test
	public void retryThatLoadsLeavesNoFailureMessage() {
		final PullListView list = show(7);
		assertTrue(Screens.waitForRow(list, "海边日落"));
		AppApplication.getApp().getDBUtil().deleteArticle("article_list", "req_type = ?",
				new String[] { "2801" });
		Screens.retryLoadsWithoutFailureMessage(new Runnable() {
			public void run() {
				Screens.pullDown(list);
			}
		}, ((View) list.getParent()).findViewById(R.id.ll_loading));
	}

	/** A signed-in reader comments on a joke right from the list. */
	@Test
	public void commentOnAJokeFromTheList() {
		Backend.signIn("alice", "alice123");
		PullListView list = show(8);
		assertTrue(Screens.waitForRow(list, "程序员最讨厌的两件事"));
		Screens.row(list, Screens.rowWith(list, "程序员最讨厌的两件事")).findViewById(R.id.tv_posting)
				.performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText("太真实了");
		box.findViewById(R.id.iv_confirm).performClick();
		final int joke = news().articleIds(601).get(3);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().comments(joke).contains("alice: 太真实了");
			}
		}, 10000));
	}

	/** From the joke list, the star adds the joke to the reader's favourites. */
	@Test
	public void starAJokeFromTheList() {
		Backend.signIn("alice", "alice123");
		PullListView list = show(8);
		assertTrue(Screens.waitForRow(list, "朋友说要减肥"));
		Screens.row(list, Screens.rowWith(list, "朋友说要减肥")).findViewById(R.id.ib_joke_collect)
				.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().favouriteTitles("alice").size() == 1;
			}
		}, 10000));
	}

	/** A joke row's share offers the joke's title and link, as the joke screen's share does. */
	@Test
	public void shareAJokeFromTheList() {
		PullListView list = show(8);
		assertTrue(Screens.waitForRow(list, "朋友说要减肥"));
		Screens.started();
		Screens.row(list, Screens.rowWith(list, "朋友说要减肥")).findViewById(R.id.ib_joke_share)
				.performClick();
		assertEquals("减肥 " + StaticString.BASE_URL + "/wap/forum/article.php?board=Jokes&gid="
				+ news().articleIds(601).get(1), Screens.sharedText());
	}

	/** A tap on a picture post opens its gallery; a tap on a joke opens the joke. */
	@Test
	public void rowsOpenTheGalleryOrTheJoke() {
		PullListView pictures = show(7);
		assertTrue(Screens.waitForRow(pictures, "山间秋色"));
		Screens.started();
		Screens.row(pictures, Screens.rowWith(pictures, "山间秋色")).performClick();
		Intent gallery = Screens.started();
		assertEquals(BeautyPicsContent.class.getName(), gallery.getComponent().getClassName());
		assertEquals("山间秋色", gallery.getStringExtra("title"));

		PullListView jokes = show(8);
		assertTrue(Screens.waitForRow(jokes, "跑着去，快。"));
		Screens.row(jokes, Screens.rowWith(jokes, "跑着去，快。")).performClick();
		Intent joke = Screens.started();
		assertEquals(NewsJokeContent.class.getName(), joke.getComponent().getClassName());
		assertEquals("问路", joke.getStringExtra("title"));
	}
}
