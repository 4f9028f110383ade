/*
 * Tests the NEWS tab. openNewsTab goes through the home screen's tab to build NewsActivity. listOf
 * finds a channel's list through the fragments that AppApplication keeps by class name. rowOf,
 * waitForRow and waitForHeader poll that list until the loaded articles show. Tests change the
 * server's news area, or cut the network through the shadow ConnectivityManager, to check paging,
 * reload and offline caching. Other test classes in the package call these static helpers, so
 * changes to them reach those tests too.
 */
package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		Screens.settle();
		server.stop();
	}

	/** The NEWS tab shows each channel's articles under its header picture. */
	@Test
	public void newsTabShowsEachChannelWithItsHeaderPicture() {
		NewsActivity news = openNewsTab();
		PullListView hotchpotch = listOf(HotchpotchFragment.class);
		assertTrue(waitForRow(hotchpotch, "城市地铁新线今日开通"));
		// The header picture's title view is found inside the list view itself, so the header is
		// part of the list.
		TextView header = (TextView) hotchpotch.findViewById(R.id.tv_title);
		assertEquals("城市地铁新线今日开通", header.getText().toString());

		((RadioButton) news.findViewById(R.id.tab_military)).performClick();
		// The military tab is page index 1 of the pager.
		assertEquals(1, ((ViewPager) news.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(waitForRow(listOf(MilitaryNewsFragment.class), "海军舰艇编队完成远海训练"));
	}

	/** The titles are as wide as NewsActivity counts them, so choosing 美图 scrolls its title into view. */
	@Test
	public void choosingALaterTabScrollsItsTitleIntoView() {
		NewsActivity news = openNewsTab();
		final View beauty = news.findViewById(R.id.tab_news_beauty);
		final HorizontalScrollView strip = (HorizontalScrollView) news.findViewById(R.id.mit_hsv);
		beauty.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// True once the title lies wholly inside the strip's visible window. For example,
				// with a 480-pixel strip scrolled to 300, a title from 350 to 450 passes, and one
				// from 250 to 350 does not.
				return beauty.getLeft() >= strip.getScrollX()
						&& beauty.getRight() <= strip.getScrollX() + strip.getWidth();
			}
		}, 5000));
	}

	/** Pages come 38 articles long; reaching the end of the list loads the next page. */
	@Test
	public void reachingTheEndLoadsTheNextPage() {
		NewsArea news = (NewsArea) server.state.areas.get("news");
		for (int i = 1; i <= 40; i++) {
			// Channel 365 feeds the 综合 list. The last argument grows by one per article, so 快讯40
			// carries the largest value.
			news.publish(365, "快讯" + i, "新闻中心", "本地日报", "快讯正文", 1718100000L + i);
		}
		openNewsTab();
		PullListView list = listOf(HotchpotchFragment.class);
		assertTrue(waitForRow(list, "快讯40"));
		// Forty new articles fill more than one 38-article page, so the seeded 图书馆延长开放时间 stays
		// absent until the next page loads.
		assertEquals(-1, rowOf(list, "图书馆延长开放时间"));
		Screens.dragToEnd(list);
		assertTrue(waitForRow(list, "图书馆延长开放时间"));
		// With 快讯40 first, 快讯40 down to 快讯3 make up the 38 rows of page one. So 快讯3 must sit above
		// the seeded article that only arrives on the next page.
		assertTrue(rowOf(list, "快讯3") < rowOf(list, "城市地铁新线今日开通"));
	}

	/** Pulling the list down reloads the channel: a newly published article shows on top. */
	@Test
	public void pullingDownShowsNewArticles() {
		openNewsTab();
		PullListView list = listOf(HotchpotchFragment.class);
		assertTrue(waitForRow(list, "城市地铁新线今日开通"));
		((NewsArea) server.state.areas.get("news")).publish(365, "突发：暴雨预警", "新闻中心", "气象台", "今晚有暴雨。", 0);
		Screens.pullDown(list);
		assertTrue(waitForRow(list, "突发：暴雨预警"));
		assertTrue(rowOf(list, "突发：暴雨预警") < rowOf(list, "城市地铁新线今日开通"));
	}

	/** Without a network the channels show the articles and header picture cached by the last load. */
	@Test
	public void offlineTheChannelShowsTheCachedArticles() {
		openNewsTab();
		// Both channels load once online first, which fills the cache that the offline part reads.
		assertTrue(waitForRow(listOf(HotchpotchFragment.class), "图书馆延长开放时间"));
		assertTrue(waitForHeader(listOf(SportsNewsFragment.class), "联赛第十轮战罢"));
		server.stop();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, on top of the stopped server.
		shadowOf(network).setActiveNetworkInfo(null);
		openNewsTab();
		PullListView list = listOf(HotchpotchFragment.class);
		assertTrue(waitForRow(list, "图书馆延长开放时间"));
		// The cached rows keep the order they had online.
		assertTrue(rowOf(list, "城市地铁新线今日开通") < rowOf(list, "图书馆延长开放时间"));
		assertTrue(waitForHeader(listOf(SportsNewsFragment.class), "联赛第十轮战罢"));
	}

	/** Pulling a channel down without a network says that the network is missing. */
	@Test
	public void pullingDownOfflineSaysTheNetworkIsMissing() {
		NewsActivity news = openNewsTab();
		((RadioButton) news.findViewById(R.id.tab_sports)).performClick();
		PullListView list = listOf(SportsNewsFragment.class);
		assertTrue(waitForHeader(list, "联赛第十轮战罢"));
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The header has already shown, so the later toast can only come from the pull-down with
		// no network.
		shadowOf(network).setActiveNetworkInfo(null);
		Screens.pullDown(list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "网络不给力，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
	}

	static NewsActivity openNewsTab() {
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.home_tab_news)).performClick();
		// NewsActivity is built from the content intent of the tab that the click selected, the
		// same intent the tab host would launch.
		Intent tab = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(NewsActivity.class, tab).setup().get();
	}

	static PullListView listOf(Class<? extends Fragment> channel) {
		// Fragments are looked up by class name in the application's map, so the channel must
		// already exist from an opened NEWS tab. A missing entry, or a fragment without a view,
		// fails with a NullPointerException.
		Fragment fragment = AppApplication.getFragmentlist().get(channel.getName());
		return (PullListView) fragment.getView().findViewById(R.id.lv_list);
	}

	static boolean waitForRow(final PullListView list, final String title) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Polls rowOf until the title appears, giving up after UiWait's 10000 limit.
				return rowOf(list, title) >= 0;
			}
		}, 10000);
	}

	/** Waits for the channel's header picture to show with this title under it. */
	static boolean waitForHeader(final PullListView list, final String title) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				View pager = list.findViewById(R.id.vp);
				// The pager is null until the header exists. The title compared is the tv_title in
				// the pager's parent, matched as exact text.
				return pager != null && title.equals(((TextView) ((View) pager.getParent())
						.findViewById(R.id.tv_title)).getText().toString());
			}
		}, 10000);
	}

	/** Position in the list (headers included) of the article with this title, or -1. */
	static int rowOf(PullListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives -1. Items that are not ArticleBean, such as headers, are skipped
		// but still counted, so the index matches list positions.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ArticleBean && title.equals(((ArticleBean) item).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}
